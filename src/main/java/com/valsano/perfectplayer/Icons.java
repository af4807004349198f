/*
 * Holds the menu colours as static ints that callers can read and change, and loads icons from the
 * assets on first request. Each decoded bitmap is cached by its number.
 */
package com.valsano.perfectplayer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.SparseArray;

import java.io.InputStream;

/** The menus' colours and icons; icon N is assets/icons/N.png. */
public class Icons {
    public static int textColor = 0xFFFFFFFF;
    public static int titleColor = 0xFFFFD54F;
    public static int titleBackgroundColor = 0xFF263238;
    public static int disabledTextColor = 0xFF808080;

    private static final SparseArray<Bitmap> icons = new SparseArray<>();

    public static Bitmap get(int id) {
        Bitmap icon = icons.get(id);
        // A failed load is not cached, so the next call for that id tries the asset again; this
        // call returns null.
        if (icon == null) {
            try (InputStream in = MainActivity.appContext.getAssets().open("icons/" + id + ".png")) {
                icon = BitmapFactory.decodeStream(in);
                icons.put(id, icon);
            } catch (Exception ex) {
                Log.w("f", "No icon " + id, ex);
            }
        }
        return icon;
    }
}
