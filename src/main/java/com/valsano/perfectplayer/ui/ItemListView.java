/*
 * Keeps a list of rows and a selected index, and draws them over the player in a box placed by
 * fractions of the host's size. Row 0 is the title and is never selected, so the index is -1 with
 * no entries and otherwise lies between 1 and the last row. The host passes keys to onKeyDown and
 * redraws when one is taken. onDraw paints the box, lets each row draw itself, and frames the
 * selected row.
 */
package com.valsano.perfectplayer.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.KeyEvent;

import com.valsano.perfectplayer.Icons;
import com.valsano.perfectplayer.PlayerHost;
import com.valsano.perfectplayer.ui.items.OptionItem;
import com.valsano.perfectplayer.ui.items.SwitchItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of rows drawn over the player: the first row is the title, the rows after it are the
 * entries that can be selected. Position and size are fractions of the host.
 */
public class ItemListView {
    public final ArrayList<ListItem> items = new ArrayList<>();

    private final PlayerHost host;
    private final float x;
    private final float y;
    private final float width;
    private final float height;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * -1 until there is an entry; addItem moves it to 1 once a second row exists.
     */
    private int selectedIndex = -1;

    public ItemListView(PlayerHost host, float x, float y, float width, float height) {
        this.host = host;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void addItem(ListItem item) {
        items.add(item);
        // Adding the title leaves size 1 and index -1; adding the first entry makes size 2 and
        // index 1; later adds leave the index unchanged.
        if (selectedIndex < 1 && items.size() > 1) {
            selectedIndex = 1;
        }
    }

    /** Puts the entries under the title, the item added last. */
    public void setItems(List<? extends ListItem> entries) {
        // The last row added is kept as the title. The list must not be empty, or get throws.
        ListItem title = items.get(items.size() - 1);
        items.clear();
        items.add(title);
        items.addAll(entries);
        selectedIndex = entries.isEmpty() ? -1 : 1;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /** The selected entry, or null. */
    public ListItem getSelectedItem() {
        return selectedIndex >= 1 && selectedIndex < items.size() ? items.get(selectedIndex) : null;
    }

    public boolean isVisible() {
        return host.menu == this;
    }

    /** Up and down move the selection, left and right change the selected option or switch. */
    public boolean onKeyDown(int keyCode) {
        ListItem item = getSelectedItem();
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            int index = selectedIndex + (keyCode == KeyEvent.KEYCODE_DPAD_UP ? -1 : 1);
            // Up from row 1 would give 0, the title, and down from the last row gives size, so
            // both leave the selection as it is. With nothing selected nothing moves, yet the key
            // still counts as taken.
            if (item != null && index >= 1 && index < items.size()) {
                selectedIndex = index;
            }
            return true;
        }
        if (keyCode != KeyEvent.KEYCODE_DPAD_LEFT && keyCode != KeyEvent.KEYCODE_DPAD_RIGHT) {
            return false;
        }
        int step = keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? -1 : 1;
        if (item instanceof OptionItem) {
            OptionItem optionItem = (OptionItem) item;
            // Clamped, not wrapped: right on the last of three options stays at 2, and left on the
            // first stays at 0.
            optionItem.selectedIndex = Math.max(0, Math.min(optionItem.options.length - 1, optionItem.selectedIndex + step));
            return true;
        }
        // Left and right both flip a switch.
        if (item instanceof SwitchItem) {
            ((SwitchItem) item).setChecked(!((SwitchItem) item).isChecked(), true);
            return true;
        }
        return false;
    }

    /** Draws the rows that fit and returns the area drawn: left, top, right, bottom. */
    public int[] onDraw(Canvas c) {
        // Each fraction is multiplied by the host's size: x 0.3 on a 1920 px wide host gives left
        // 576, and width 0.4 then gives right 576 + 768 = 1344.
        int left = Math.round(x * host.getWidth());
        int top = Math.round(y * host.getHeight());
        int right = left + Math.round(width * host.getWidth());
        int bottom = top + Math.round(height * host.getHeight());
        // A row is a fourteenth of the host's height, about 77 px at 1080, and the text is 0.6 of
        // that, about 46 px; an OptionItem may span several rows.
        float rowHeight = host.getHeight() / 14f;
        paint.setTextSize(rowHeight * 0.6f);
        c.save();
        // The clip keeps rows inside the box, and restore removes it before the host draws
        // anything else.
        c.clipRect(left, top, right, bottom);
        paint.setColor(0xE0000000);
        c.drawRect(left, top, right, bottom, paint);
        float rowTop = top;
        // The loop stops once a row would start at or below the bottom; a row that starts inside
        // but ends below is cut off by the clip.
        for (int i = 0; i < items.size() && rowTop < bottom; i++) {
            float rowBottom = rowTop + items.get(i).draw(c, paint, left, rowTop, right - left, rowHeight);
            if (i == selectedIndex) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(rowHeight / 16);
                paint.setColor(Icons.titleColor);
                // The frame spans the row's full returned height, so an item of several lines is
                // framed as a whole.
                c.drawRect(left, rowTop, right, rowBottom, paint);
                paint.setStyle(Paint.Style.FILL);
            }
            rowTop = rowBottom;
        }
        c.restore();
        return new int[]{left, top, right, bottom};
    }
}
