/*
 * Exercises the channel and info menus drawn on the player host, both through key events on a
 * running activity and by calling the menu builders directly. Every test starts logged in with a
 * VIEW intent for one stream, so a current channel exists. The helpers press keys, render the host
 * to a bitmap and list the item texts.
 */
package com.valsano.perfectplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.KeyEvent;

import com.valsano.perfectplayer.menus.ChannelMenu;
import com.valsano.perfectplayer.menus.InfoMenu;
import com.valsano.perfectplayer.model.Channel;
import com.valsano.perfectplayer.pin.PinSession;
import com.valsano.perfectplayer.ui.ListItem;
import com.valsano.perfectplayer.ui.items.OptionItem;
import com.valsano.perfectplayer.ui.items.SwitchItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenusTest extends AppTestBase {
    /**
     * Its last path segment is the channel name that the menus show in their title row.
     */
    private static final String URL = "http://streams.example/live/news.m3u8";

    private MainActivity activity;

    @Before
    public void setUp() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
        activity = startLoggedIn(intent);
    }

    private void press(int keyCode) {
        // Only ACTION_DOWN is sent; no test dispatches the matching key up.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    /**
     * Renders the host at its current size, so that two states can be compared pixel by pixel with
     * sameAs.
     */
    private Bitmap screen() {
        Bitmap bitmap = Bitmap.createBitmap(activity.playerHost.getWidth(), activity.playerHost.getHeight(), Bitmap.Config.ARGB_8888);
        activity.playerHost.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static ArrayList<String> texts(ChannelMenu menu) {
        ArrayList<String> texts = new ArrayList<>();
        for (ListItem item : menu.items) {
            texts.add(item.text);
        }
        return texts;
    }

    private Channel channel(String name, String url) {
        Channel channel = new Channel();
        channel.name = name;
        channel.url = url;
        return channel;
    }

    private ChannelMenu menu() {
        return new ChannelMenu(activity.playerHost, 0.3f, 0.1f, 0.4f, 0.8f);
    }

    @Test
    public void menuKeyOpensChannelMenuAndChoosesAction() {
        // The first text is the title row. One step down and a centre press close the menu and
        // leave the chosen row's action code, 24, in menuAction.
        press(KeyEvent.KEYCODE_MENU);
        ChannelMenu menu = (ChannelMenu) activity.playerHost.menu;
        assertEquals("[news.m3u8, Open, History, Properties, Rating, Adaptive sorting, Add to favourites, Hide channel]", texts(menu).toString());
        screen();
        assertEquals(1, menu.getSelectedType());
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertNull(activity.playerHost.menu);
        assertEquals(24, activity.menuAction);
    }

    @Test
    public void infoKeyShowsLinesThatExpandAndCollapse() {
        press(KeyEvent.KEYCODE_INFO);
        InfoMenu menu = (InfoMenu) activity.playerHost.menu;
        assertEquals(3, menu.items.size());
        assertEquals(URL, ((OptionItem) menu.items.get(2)).values[0]);
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        Bitmap collapsed = screen();
        // DPAD_RIGHT expands the selected second row and changes the pixels; DPAD_LEFT collapses
        // it back to an identical bitmap.
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertFalse(collapsed.sameAs(screen()));
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(collapsed.sameAs(screen()));
        press(KeyEvent.KEYCODE_BACK);
        assertNull(activity.playerHost.menu);
    }

    @Test
    public void channelMenuBranches() throws Exception {
        Channel group = channel("Sports", null);
        group.isGroup = true;
        group.isHidden = true;
        ChannelMenu menu = menu();
        // The return value counts the rows after the title: five texts give four. The later checks
        // compare it with the item count minus one in the same way.
        assertEquals(4, menu.buildChannelMenu(group, false, true, false, 0, 0, false, false, null, false));
        // A hidden group gets Show group, and it lacks the History, Rating, favourite and hide
        // rows that a normal channel has.
        assertEquals("[Sports, Open, Properties, Adaptive sorting, Show group]", texts(menu).toString());

        Channel favourite = channel("Film", "http://streams.example/film");
        favourite.isFavorite = true;
        favourite.timeShift = 15;
        menu = menu();
        // With isFavorite and a time shift set, the favourite row becomes Remove from favourites
        // and Show archive appears. Row 3 is an option row with action 21, showing "0" as
        // selected.
        menu.buildChannelMenu(favourite, false, true, false, 1, 2, false, false, null, false);
        assertTrue(texts(menu).contains("Remove from favourites"));
        assertTrue(texts(menu).contains("Show archive"));
        OptionItem shift = (OptionItem) menu.items.get(3);
        assertEquals(21, shift.action);
        assertEquals("0", shift.options[shift.selectedIndex]);

        PinSession session = new PinSession();
        session.id = favourite.url;
        // A session keyed by the channel URL that expires a minute ahead offers Resume session;
        // one that expired a millisecond ago does not.
        session.expiry = System.currentTimeMillis() + 60000;
        menu = menu();
        menu.buildChannelMenu(favourite, false, true, false, 1, 1, true, false, session, false);
        assertTrue(texts(menu).contains("Resume session"));
        session.expiry = System.currentTimeMillis() - 1;
        menu = menu();
        int count = menu.buildChannelMenu(favourite, false, true, false, 1, 1, true, false, session, false);
        assertFalse(texts(menu).contains("Resume session"));
        assertFalse(((SwitchItem) menu.items.get(6)).isChecked());
        assertEquals(menu.items.size() - 1, count);
        menu = menu();
        count = menu.buildChannelMenu(favourite, false, true, false, 0, 3, false, false, null, false);
        assertEquals(menu.items.size() - 1, count);

        // The customs file is written into filesDir before the next build, and that build shows
        // the stored rating of 2 as the selected option.
        try (FileOutputStream out = new FileOutputStream(new File(activity.getFilesDir(), "channelsCustoms.xml"))) {
            out.write(("<channels><channel key=\"" + favourite.url + "\" rating=\"2\"/></channels>").getBytes());
        }
        menu = menu();
        menu.buildChannelMenu(favourite, false, true, false, 0, 0, false, false, null, false);
        OptionItem rating = (OptionItem) menu.items.get(3);
        assertEquals("2 stars", rating.options[rating.selectedIndex]);
        menu.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN);
        menu.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN);
        // Two steps down reach a row whose type reads -1, and DPAD_RIGHT then moves the rating
        // from 2 to 3 stars.
        assertEquals(-1, menu.getSelectedType());
        menu.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("3 stars", rating.options[rating.selectedIndex]);
    }

    @Test
    public void searchAndQueryMenus() {
        ChannelMenu menu = menu();
        // An empty second part builds nothing. "title" and "news" build two rows, and the query is
        // their concatenation. An empty first part also builds nothing and keeps the earlier
        // query.
        assertEquals(0, menu.buildSearchMenu("title", ""));
        assertTrue(menu.items.isEmpty());
        assertEquals(2, menu.buildSearchMenu("title", "news"));
        assertEquals("titlenews", menu.getQuery());
        assertEquals(0, menu.buildSearchMenu("", "sport"));
        assertEquals("titlenews", menu.getQuery());

        menu = menu();
        assertEquals(4, menu.buildQueryMenu(null, "http://q.example", false, false, true, 2, true, false, false));
        // With a null channel the title row reads Channel, and the fifth row, Sleep, offers On
        // exit as its second option.
        assertEquals("[Channel, Open, Hide channels list, Rating, Sleep]", texts(menu).toString());
        assertEquals("On exit", ((OptionItem) menu.items.get(4)).options[1]);
    }

    @Test
    public void pinSessionAndCurrentChannel() {
        Channel news = channel("news.m3u8", URL);
        PinSession session = new PinSession();
        session.id = URL;
        session.expiry = 1000;
        ChannelMenu menu = menu();
        menu.buildChannelMenu(news, false, true, false, 0, 0, false, false, session, false);
        PinSession same = new PinSession();
        same.id = URL;
        same.expiry = 1000;
        // A session matches only with the same id and expiry as the one given at build; a
        // different expiry or null fails.
        assertTrue(menu.matchesPinSession(same));
        same.expiry = 2000;
        assertFalse(menu.matchesPinSession(same));
        assertFalse(menu.matchesPinSession(null));
        // Channels match by URL, not by name, and after a search build the menu no longer matches
        // even its own channel.
        assertTrue(menu.isCurrentChannel(channel("news.m3u8", URL)));
        assertFalse(menu.isCurrentChannel(channel("news.m3u8", "http://other.example")));
        menu.buildSearchMenu("a", "b");
        assertFalse(menu.isCurrentChannel(news));
    }
}
