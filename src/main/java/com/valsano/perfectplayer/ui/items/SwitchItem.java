/*
 * Draws a row whose text stops before a switch at its right end, coloured by the checked state;
 * ItemListView flips the switch on left or right.
 */
package com.valsano.perfectplayer.ui.items;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.valsano.perfectplayer.ui.ListItem;

/** A row with an on / off switch at its end. */
public class SwitchItem extends ListItem {
    private boolean checked = false;

    /** The switch is drawn in its new state at once, animate or not. */
    public void setChecked(boolean checked, boolean animate) {
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    protected float draw(Canvas c, Paint p, float left, float top, float width, float rowHeight) {
        // The track is 1.4 row heights long and ends 0.2 row heights from the right edge: for a 77
        // px row, about 108 px long, ending about 15 px in.
        float trackRight = left + width - rowHeight * 0.2f;
        float trackLeft = trackRight - rowHeight * 1.4f;
        drawRow(c, p, left, top, left + width, trackLeft, rowHeight, rowHeight);
        float cy = top + rowHeight / 2;
        // The track's half-height is 0.3 of the row and the knob's radius is 0.8 of that, so the
        // knob sits inside the track.
        float r = rowHeight * 0.3f;
        // on: green track, knob at the end; off: grey track, knob at the start
        p.setColor(checked ? 0xFF2E7D32 : 0xFF616161);
        c.drawRoundRect(trackLeft, cy - r, trackRight, cy + r, r, r, p);
        p.setColor(checked ? 0xFFA5D6A7 : 0xFFBDBDBD);
        c.drawCircle(checked ? trackRight - r : trackLeft + r, cy, r * 0.8f, p);
        // Always exactly one row high.
        return rowHeight;
    }
}
