/*
 * Draws a row's text left-aligned or centred. When scrolling is on and the text is too wide, it
 * slides the text on a timer, which the host's redraw on each frame keeps moving.
 */
package com.valsano.perfectplayer.ui.items;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;

import com.valsano.perfectplayer.ui.ListItem;

/** A row of text that carries the action taken when it is chosen. */
public class TextItem extends ListItem {
    /** 0 left, 1 centre. */
    public int textAlign;

    private boolean scrolling = false;
    private int startDelay;
    private int endDelay;
    private long scrollStart;

    /** A text too long for its row scrolls to its end after startDelay ms and back after endDelay ms. */
    public void setScrolling(boolean scrolling, int startDelay, int endDelay) {
        this.scrolling = scrolling;
        this.startDelay = startDelay;
        this.endDelay = endDelay;
        this.scrollStart = SystemClock.uptimeMillis();
    }

    @Override
    protected void drawText(Canvas c, Paint p, float left, float right, float baseline) {
        // A negative overflow is spare width; centring shifts the text right by half of it.
        float overflow = p.measureText(text) - (right - left);
        if (overflow <= 0) {
            c.drawText(text, textAlign == 1 ? left - overflow / 2 : left, baseline, p);
            return;
        }
        float offset = 0;
        if (scrolling) {
            // The text moves three text heights a second, so 46 px text moves 0.138 px a ms.
            float speed = p.getTextSize() * 3 / 1000;  // px a ms
            long cycle = startDelay + (long) (overflow / speed) + endDelay;
            // With overflow 138 px and both delays 1000 ms, a cycle is 1000 + 1000 + 1000 = 3000
            // ms. t runs from -1000 to 2000, so the offset holds at 0, then reaches 138 at t =
            // 1000 and holds there. It then jumps back to 0 when the next cycle starts.
            long t = (SystemClock.uptimeMillis() - scrollStart) % cycle - startDelay;
            offset = Math.max(0, Math.min(overflow, t * speed));
        }
        c.drawText(text, left - offset, baseline, p);
    }
}
