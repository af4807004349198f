/*
 * Splits a row into three columns: the row's text on the left, then the selected option, then the
 * selected value, each wrapped to its column's width. The row grows by whole rows to fit the most
 * lines shown. Options are limited to optionsMaxLines, and values to valuesMaxLines unless expand
 * has been called. ItemListView changes selectedIndex when left or right is pressed.
 */
package com.valsano.perfectplayer.ui.items;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.valsano.perfectplayer.ui.ListItem;

import java.util.List;

/**
 * A row with a choice among options, shown in a column at its end, and optional values (one per
 * option) in a column after it.
 */
public class OptionItem extends ListItem {
    public String[] options;
    public int optionsColor;
    public int optionsMaxLines = 1;
    public int selectedIndex = 0;
    public String[] values;
    public float valuesWidth = 0f;
    public int valuesColor;
    public int valuesMaxLines = 1;

    /**
     * A fraction of the row width; with valuesWidth at 0, the options column runs to the row's
     * end.
     */
    private float optionsWidth = 0.4f;
    private boolean expanded = false;

    public void setOptionsWidth(float optionsWidth) {
        this.optionsWidth = optionsWidth;
    }

    /** Shows the values on all their lines. */
    public void expand() {
        expanded = true;
    }

    /** Shows the values on valuesMaxLines lines. */
    public void collapse() {
        expanded = false;
    }

    @Override
    protected float draw(Canvas c, Paint p, float left, float top, float width, float rowHeight) {
        // The columns are measured from the right: with width 1000, valuesWidth 0.3 and
        // optionsWidth 0.4, values start at 700 and options at 300, so the row's text ends at 300.
        float valuesLeft = left + width * (1 - valuesWidth);
        float optionsLeft = valuesLeft - width * optionsWidth;
        List<String> optionLines = wrap(p, selected(options), valuesLeft - optionsLeft);
        List<String> valueLines = wrap(p, selected(values), left + width - valuesLeft);
        // Options are always cut to optionsMaxLines; expanded affects only the values.
        optionLines = optionLines.subList(0, Math.min(optionsMaxLines, optionLines.size()));
        if (!expanded) {
            valueLines = valueLines.subList(0, Math.min(valuesMaxLines, valueLines.size()));
        }
        // The height is a whole number of rows, never below one: two option lines and three value
        // lines give 3 rows.
        float height = rowHeight * Math.max(1, Math.max(optionLines.size(), valueLines.size()));
        drawRow(c, p, left, top, left + width, optionsLeft, rowHeight, height);
        p.setColor(optionsColor);
        drawLines(c, p, optionLines, optionsLeft, top, rowHeight);
        p.setColor(valuesColor);
        drawLines(c, p, valueLines, valuesLeft, top, rowHeight);
        return height;
    }

    private String selected(String[] strings) {
        // The same index picks from both arrays; a missing array, or an index past its end, gives
        // null and so no lines.
        return strings != null && selectedIndex >= 0 && selectedIndex < strings.length ? strings[selectedIndex] : null;
    }

    private static void drawLines(Canvas c, Paint p, List<String> lines, float left, float top, float rowHeight) {
        for (int i = 0; i < lines.size(); i++) {
            c.drawText(lines.get(i), left, baseline(p, top + i * rowHeight, rowHeight), p);
        }
    }
}
