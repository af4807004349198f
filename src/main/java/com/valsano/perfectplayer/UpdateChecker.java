/*
 * Checks whether a newer release is announced in a properties file fetched over the network and,
 * if so, schedules a dialog offering the release link. checkVersion downloads and parses the file,
 * applies an age check and a reminder throttle, records the notification in the shared
 * preferences, and only then calls showUpdateDialog. That dialog reads versionName and versionUrl,
 * which are set just before the call. Every failure while reading or parsing the file is logged
 * and ends the check without a dialog.
 */
package com.valsano.perfectplayer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;
import android.util.Log;

import com.valsano.perfectplayer.util.ArchiveUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Properties;

public class UpdateChecker {
    private static final String TAG = "UpdateChecker";
    private boolean forceUpdate = false;
    private String versionName = null;
    private String versionUrl = null;

    /**
     * Each call uses a new instance, so versionName and versionUrl are never shared between
     * checks.
     */
    public static void checkForUpdate() {
        new UpdateChecker().checkVersion();
    }

    private void checkVersion() {
        this.versionName = null;
        this.versionUrl = null;
        // Nothing happens when the download reports failure. On success the file is read back from
        // app-private storage under the same name.
        if (ArchiveUtils.downloadFile(MainActivity.appContext.getFilesDir().getAbsolutePath() + File.separator + "ppaLastVer.info", "https://updates.example/files/ppaLastVer.info", 4000, 4000)) {
            Properties properties = new Properties();
            try (InputStream in = MainActivity.appContext.openFileInput("ppaLastVer.info")) {
                properties.load(in);
                // A missing VersionCode makes parseInt throw NumberFormatException, which the
                // generic catch below logs.
                int versionCode = Integer.parseInt(properties.getProperty("VersionCode"));
                if (versionCode <= 460) {
                    return;
                }
                // now is used by the age test, the weekly reminder test and the stored timestamp.
                // A missing or malformed VersionDate throws and ends the check in a catch below.
                long now = System.currentTimeMillis();
                // Only announce versions released at least three days ago
                if (now - new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(properties.getProperty("VersionDate")).getTime() < 259200000) {
                    return;
                }
                // Example: if version 470 was already notified 5 days ago, it is skipped; after 8
                // days, or for any other code, the dialog is shown again. With the defaults of 0,
                // a first check always passes this test.
                int versionCodeLastNotified = MainActivity.preferences.getInt("pref_key_new_version_code_notified", 0);
                long dateLastNotified = MainActivity.preferences.getLong("pref_key_new_version_last_notified", 0);
                // Remind about the same version at most once a week
                if (versionCode == versionCodeLastNotified && now - dateLastNotified < DateUtils.WEEK_IN_MILLIS) {
                    return;
                }
                this.versionName = properties.getProperty("VersionName", "");
                this.versionUrl = properties.getProperty("VersionURL");
                // The notification is recorded before the dialog is posted, so the weekly throttle
                // applies even if the dialog never appears.
                SharedPreferences.Editor editor = MainActivity.preferences.edit();
                editor.putInt("pref_key_new_version_code_notified", versionCode);
                editor.putLong("pref_key_new_version_last_notified", now);
                editor.apply();
                showUpdateDialog();
            } catch (IOException ioe) {
                Log.w(TAG, "File 'ppaLastVer.info not found'", ioe);
            } catch (Exception e2) {
                Log.w(TAG, "Exception", e2);
            }
        }
    }

    private void showUpdateDialog() {
        // Posting to the main looper builds the dialog on the UI thread, whatever thread ran the
        // check, 30000 ms (30 seconds) later.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.activity);
                builder.setTitle(MainActivity.appContext.getString(2131362102));
                builder.setMessage(MainActivity.appContext.getString(2131362103) + "\nPerfect Player " + versionName);
                builder.setPositiveButton(MainActivity.appContext.getString(2131362102), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Without a VersionURL the button only closes the dialog.
                        if (versionUrl != null) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(versionUrl));
                            MainActivity.activity.startActivity(intent);
                        }
                        if (forceUpdate) {
                            MainActivity.activity.finish();
                            return;
                        }
                        dialog.cancel();
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (forceUpdate) {
                            MainActivity.activity.finish();
                            return;
                        }
                        dialog.cancel();
                    }
                });
                if (forceUpdate) {
                    builder.setCancelable(false);
                }
                builder.create().show();
            }
        }, 30000);
    }
}
