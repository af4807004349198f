/*
 * Sets the app up and routes its keys. onCreate stores the activity, context and preferences in
 * static fields that other classes read. It then shows a PlayerHost as the whole screen, takes a
 * VIEW intent as the channel, and either runs the login dialog task or starts AppState. onKeyDown
 * opens the channel, info and settings screens. While a menu is shown, onKeyDown closes it,
 * records the chosen action, or passes the key to the host.
 */
package com.valsano.perfectplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.valsano.perfectplayer.menus.ChannelMenu;
import com.valsano.perfectplayer.menus.InfoMenu;
import com.valsano.perfectplayer.model.Channel;
import com.valsano.perfectplayer.settings.SettingsFragment;
import com.valsano.perfectplayer.ui.ItemListView;

import java.util.HashMap;

/** The player screen, with its menus; the app starts here. */
public class MainActivity extends Activity {
    public static MainActivity activity;
    public static Context appContext;
    public static SharedPreferences preferences;

    /** How often each URL was opened since the start. */
    public final HashMap<String, Integer> openCounts = new HashMap<>();
    /** The channel being played, or null. */
    public Channel channel = null;
    /** The action last chosen in the channel menu; carrying it out belongs to the player. */
    int menuAction = 0;
    /**
     * Set to true by AppState.start and read through isReady.
     */
    boolean ready = false;
    PlayerHost playerHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These statics are set first because AppState and Icons read appContext and activity from
        // them.
        activity = this;
        appContext = getApplicationContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        playerHost = new PlayerHost(this);
        setContentView(playerHost);
        // A stream passed in the launch intent is taken before the login step, so channel is
        // already set when a menu is first built.
        open(getIntent());
        AppState appState = new AppState();
        // With the preference unset the default true applies, so the login task runs.
        if (preferences.getBoolean("mod_show_login", true)) {
            new LoginDialogTask(appState).run();
        } else {
            appState.start();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        open(intent);
    }

    /** Takes the stream URL of a VIEW intent as the channel to play. */
    private void open(Intent intent) {
        Uri uri = intent.getData();
        // Any other action, or a VIEW with no data, leaves the current channel as it was.
        if (!Intent.ACTION_VIEW.equals(intent.getAction()) || uri == null) {
            return;
        }
        channel = new Channel();
        channel.url = uri.toString();
        // The name is the URL's last path segment: a URL ending in /live/news.ts gives news.ts. It
        // is null for a URL without path segments.
        channel.name = uri.getLastPathSegment();
        Integer count = openCounts.get(channel.url);
        // The first open stores 1 and each repeat of the same URL adds one, so three opens leave
        // 3.
        openCounts.put(channel.url, count == null ? 1 : count + 1);
    }

    /** True once the app has started. */
    public boolean isReady() {
        return ready;
    }

    public static boolean isPreviewSupported() {
        return appContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        ItemListView menu = playerHost.menu;
        // The menu, info and settings keys work even while another menu is shown; the new
        // ChannelMenu or InfoMenu replaces it.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            ChannelMenu channelMenu = new ChannelMenu(playerHost, 0.3f, 0.1f, 0.4f, 0.8f);
            channelMenu.buildChannelMenu(channel, false, true, false, 0, 0, false, false, null, false);
            playerHost.show(channelMenu);
        } else if (keyCode == KeyEvent.KEYCODE_INFO) {
            InfoMenu infoMenu = new InfoMenu(playerHost, 0.2f, 0.6f, 0.6f, 0.3f);
            if (channel != null) {
                infoMenu.addInfoLine(channel.name);
                infoMenu.addInfoLine(channel.url);
            }
            playerHost.show(infoMenu);
        } else if (keyCode == KeyEvent.KEYCODE_SETTINGS) {
            getFragmentManager().beginTransaction().add(android.R.id.content, new SettingsFragment()).addToBackStack(null).commit();
        } else if (menu == null) {
            return super.onKeyDown(keyCode, event);
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            if (menu instanceof ChannelMenu) {
                // Only a ChannelMenu records its selected type; the key then closes whatever menu
                // is shown.
                menuAction = ((ChannelMenu) menu).getSelectedType();
            }
            playerHost.show(null);
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            playerHost.show(null);
        } else if (menu instanceof InfoMenu && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            ((InfoMenu) menu).expandSelected();
            playerHost.invalidate();
        } else if (menu instanceof InfoMenu && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            ((InfoMenu) menu).collapseSelected();
            playerHost.invalidate();
        } else {
            // Other keys, such as up and down, go to the host, which hands them to the menu.
            return playerHost.onKeyDown(keyCode, event);
        }
        // Every branch that reaches this line has handled the key.
        return true;
    }
}
