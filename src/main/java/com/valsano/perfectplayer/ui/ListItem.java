/*
 * Draws one row and returns its height so that ItemListView can stack rows. Subclasses override
 * draw and call drawRow with their own text end and height, and may override drawText. wrap and
 * baseline are shared helpers for rows of several lines.
 */
package com.valsano.perfectplayer.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;

/** One row of an ItemListView: icon and text, drawn on its background colour. */
public class ListItem {
    public String text;
    public int textColor;
    public int backgroundColor;
    public Bitmap icon;
    public int action;

    /** Draws the row from top in the given width and returns its height. */
    protected float draw(Canvas c, Paint p, float left, float top, float width, float rowHeight) {
        // The base row ends its text at the right edge and is exactly one row high.
        return drawRow(c, p, left, top, left + width, left + width, rowHeight, rowHeight);
    }

    /** Draws background, icon and text with the text ending at textRight. */
    protected final float drawRow(Canvas c, Paint p, float left, float top, float right, float textRight, float rowHeight, float height) {
        // A background of 0, which is fully transparent, paints nothing, so the box's dark fill
        // shows through.
        if (backgroundColor != 0) {
            p.setColor(backgroundColor);
            c.drawRect(left, top, right, top + height, p);
        }
        float textLeft = left + rowHeight * 0.2f;
        if (icon != null) {
            // The icon is 0.7 row heights square, from 0.15 to 0.85 of the row, and starts 0.2 row
            // heights in; the text then starts one full row height further right.
            c.drawBitmap(icon, null, new RectF(textLeft, top + rowHeight * 0.15f, textLeft + rowHeight * 0.7f, top + rowHeight * 0.85f), p);
            textLeft += rowHeight;
        }
        if (text != null) {
            p.setColor(textColor);
            c.save();
            // The clip keeps the text from running past textRight into a subclass's column; text
            // uses only the first rowHeight, even when height is larger.
            c.clipRect(textLeft, top, textRight, top + rowHeight);
            drawText(c, p, textLeft, textRight, baseline(p, top, rowHeight));
            c.restore();
        }
        return height;
    }

    protected void drawText(Canvas c, Paint p, float left, float right, float baseline) {
        c.drawText(text, left, baseline, p);
    }

    protected static float baseline(Paint p, float top, float rowHeight) {
        Paint.FontMetrics m = p.getFontMetrics();
        // Centres the text vertically, with ascent negative: for a 77 px row with ascent -40 and
        // descent 10, the baseline is top + (77 + 40 - 10) / 2 = top + 53.5.
        return top + (rowHeight - m.ascent - m.descent) / 2;
    }

    /** Breaks the text into lines that fit the width. */
    protected static ArrayList<String> wrap(Paint p, String s, float width) {
        ArrayList<String> lines = new ArrayList<>();
        while (s != null && !s.isEmpty() && width > 0) {
            // Each line gets at least one character, so a width narrower than one character still
            // moves on; a width of 0 or less returns no lines.
            int n = Math.max(1, p.breakText(s, true, width, null));
            lines.add(s.substring(0, n));
            s = s.substring(n);
        }
        return lines;
    }
}
