/*
 * Checks the login dialog shown on a first start. It stays open until both username and password
 * are filled in, then stores them and marks the activity ready. A later start shows no dialog.
 */
package com.valsano.perfectplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {
    @Test
    public void loginOnFirstStartOnly() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.login_username)).setText("anna");
        dialog.findViewById(R.id.btnSave1).performClick();
        // With the password empty, the save click is refused: the dialog stays, no username is
        // stored and the activity isn't ready.
        assertTrue(dialog.isShowing());
        assertFalse(MainActivity.preferences.contains("mod_username"));
        assertFalse(activity.isReady());

        ((EditText) dialog.findViewById(R.id.login_password)).setText("secret");
        dialog.findViewById(R.id.btnSave1).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("anna", MainActivity.preferences.getString("mod_username", null));
        assertEquals("secret", MainActivity.preferences.getString("mod_password", null));
        assertTrue(activity.isReady());

        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(second.isReady());
        // Only one dialog has been shown in total, so the second start, with credentials already
        // stored, opened none.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
