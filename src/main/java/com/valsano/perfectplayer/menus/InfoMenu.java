/*
 * Shows a titled list of single-line info rows, each an OptionItem whose label column has zero
 * width and whose value column holds the text. The constructor adds the title, addInfoLine appends
 * rows, and collapseSelected and expandSelected resize only the selected row, and only when that
 * row is an OptionItem.
 */
package com.valsano.perfectplayer.menus;

import android.text.TextUtils;

import com.valsano.perfectplayer.MainActivity;
import com.valsano.perfectplayer.PlayerHost;
import com.valsano.perfectplayer.Icons;
import com.valsano.perfectplayer.ui.ItemListView;
import com.valsano.perfectplayer.ui.items.OptionItem;
import com.valsano.perfectplayer.ui.items.TextItem;

public class InfoMenu extends ItemListView {
	public InfoMenu(PlayerHost playerHost, float x, float y, float width, float height) {
		super(playerHost, x, y, width, height);
		// The title is added once at construction, so it always stays above every info line.
		final TextItem textItem = new TextItem();
		textItem.text = MainActivity.appContext.getString(2131361994);
		textItem.textColor = Icons.titleColor;
		textItem.backgroundColor = Icons.titleBackgroundColor;
		textItem.textAlign = 1;
		addItem(textItem);
	}

	/**
	 * Add text line to this InfoMenu.
	 */
	public void addInfoLine(String infoText) {
		// Null or empty text adds no row.
		if (TextUtils.isEmpty(infoText)) {
			return;
		}
		final OptionItem optionItem = new OptionItem();
		optionItem.backgroundColor = Icons.titleBackgroundColor;
		optionItem.options = new String[]{MainActivity.appContext.getString(2131361994)};
		optionItem.values = new String[]{infoText};
		optionItem.optionsColor = Icons.textColor;
		optionItem.optionsMaxLines = 1;
		// A label width of 0 with a value width of 0.65 leaves only the value column visible, each
		// clipped to one line.
		optionItem.setOptionsWidth(0f);
		optionItem.valuesWidth = 0.65f;
		optionItem.valuesColor = Icons.textColor;
		optionItem.valuesMaxLines = 1;
		addItem(optionItem);
	}

	public void collapseSelected() {
		// The bounds check keeps a negative or stale selection index from reaching items.get.
		if (getSelectedIndex() >= 0 && getSelectedIndex() < items.size()) {
			if (items.get(getSelectedIndex()) instanceof OptionItem) {
				((OptionItem)items.get(getSelectedIndex())).collapse();
			}
		}
	}

	public void expandSelected() {
		if (getSelectedIndex() >= 0 && getSelectedIndex() < items.size()) {
			if (items.get(getSelectedIndex()) instanceof OptionItem) {
				((OptionItem)items.get(getSelectedIndex())).expand();
			}
		}
	}
}
