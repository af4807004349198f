/*
 * Shows a login dialog that cannot be cancelled. Once both fields hold text, it stores the
 * credentials in the shared preferences, turns off the login prompt flag, starts the given
 * AppState and closes the dialog.
 */
package com.valsano.perfectplayer;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

class LoginDialogTask implements Runnable {
    final AppState appState;

    LoginDialogTask(AppState appState) {
        this.appState = appState;
    }

    @Override
    public void run() {
        final Dialog dialog = new Dialog(MainActivity.activity);
        dialog.setCancelable(false);
        dialog.setContentView(2131296283);
        dialog.show();
        Button button = dialog.findViewById(R.id.btnSave1);
        final EditText usernameField = dialog.findViewById(R.id.login_username);
        final EditText passwordField = dialog.findViewById(R.id.login_password);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = usernameField.getText().toString();
                String password = passwordField.getText().toString();
                SharedPreferences.Editor editor = MainActivity.preferences.edit();
                // Both fields must be non-empty, or the click does nothing. Since the dialog
                // cannot be cancelled, it stays open until valid input is given.
                boolean loginSuccess = username.length() > 0 && password.length() > 0;
                if (loginSuccess) {
                    editor.putBoolean("mod_show_login", false);
                    editor.putString("mod_username", username);
                    editor.putString("mod_password", password);
                    // commit writes synchronously, so the values are stored before
                    // appState.start() runs.
                    editor.commit();
                    appState.start();
                    dialog.dismiss();
                }
            }
        });
    }
}
