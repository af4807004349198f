/*
 * A full-screen view that paints black and draws the ItemListView set by show on top. The activity
 * routes keys here, and this view passes them to the menu, redrawing whenever the menu takes one.
 */
package com.valsano.perfectplayer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;

import com.valsano.perfectplayer.ui.ItemListView;

/** The player screen: black, with the menu that is shown drawn over it. */
public class PlayerHost extends View {
    /** The menu shown, or null. */
    public ItemListView menu = null;

    public PlayerHost(Context context) {
        super(context);
    }

    public void show(ItemListView menu) {
        this.menu = menu;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.BLACK);
        if (menu != null) {
            menu.onDraw(canvas);
            // the fade and a scrolling title move on with each frame
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A key the menu does not take falls through to View's default handling.
        if (menu != null && menu.onKeyDown(keyCode)) {
            invalidate();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
