/*
 * Builds the dimmed menu list in three modes: channel or group actions, a search entry's rating,
 * and a query URL's actions. Each build method first resets the shared fields _channel,
 * _pinSession and _query, so getChannel, getQuery, isCurrentChannel and matchesPinSession always
 * describe the most recently built menu. A build adds a centered scrolling title, tallies a row
 * count from its flags, fills a list of text, switch and option items tagged with numeric actions,
 * passes it to setItems and returns the count. Each build also restarts the fade that onDraw uses
 * to darken the background before the inherited drawing.
 */
package com.valsano.perfectplayer.menus;

import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;

import com.valsano.perfectplayer.MainActivity;
import com.valsano.perfectplayer.PlayerHost;
import com.valsano.perfectplayer.Icons;
import com.valsano.perfectplayer.pin.PinChecker;
import com.valsano.perfectplayer.pin.PinSession;
import com.valsano.perfectplayer.ui.ItemListView;
import com.valsano.perfectplayer.ui.ListItem;
import com.valsano.perfectplayer.ui.items.OptionItem;
import com.valsano.perfectplayer.ui.items.SwitchItem;
import com.valsano.perfectplayer.ui.items.TextItem;
import com.valsano.perfectplayer.info.ChannelKeys;
import com.valsano.perfectplayer.info.ChannelInfoStore;
import com.valsano.perfectplayer.model.Channel;
import com.valsano.perfectplayer.model.ChannelUtils;
import com.valsano.perfectplayer.stats.ChannelStats;

import java.util.ArrayList;

public class ChannelMenu extends ItemListView {
	/** Time in ms (1/1000 of a second) to fade on start. */
	private static final int FADE_TIME = 400;

	/**
	 * Fade start in ms since the epoch. A positive value means the fade is still running, 0 means
	 * it has finished and the dim is drawn at full strength, and a negative value stops onDraw
	 * from drawing the dim.
	 */
	private long _fadeStartTime = 0L;
	/**
	 * Set only by buildChannelMenu; the search and query builds clear it, which is how getChannel
	 * tells the modes apart.
	 */
	private Channel _channel = null;  // currently opened channel
	private PinSession _pinSession = null;  // current PIN session
	/**
	 * Rating-store key of the search or query menu: queryTitle plus query for a search, the URL
	 * for a query, and null in channel mode.
	 */
	private String _query = null;

	public ChannelMenu(PlayerHost playerHost, float x, float y, float width, float height) {
		super(playerHost, x, y, width, height);
	}

	/**
	 * Returns a six-option rating selector preset from ChannelInfoStore, or preset to option 0
	 * when the query is null or nothing is stored under it; callers set the action afterwards.
	 */
	private OptionItem buildRatingItem(String query) {
		OptionItem ratingItem = new OptionItem();
		ratingItem.text = MainActivity.appContext.getString(2131362052);
		ratingItem.textColor = Icons.textColor;
		ratingItem.icon = Icons.get(2016);
		ratingItem.options = new String[]{
							MainActivity.appContext.getString(2131362076),
							MainActivity.appContext.getString(2131361801),
							MainActivity.appContext.getString(2131361804),
							MainActivity.appContext.getString(2131361802),
							MainActivity.appContext.getString(2131361805),
							MainActivity.appContext.getString(2131361803),
						};
		ratingItem.optionsColor = Icons.textColor;
		final ChannelInfoStore.ChannelInfo info;
		final String rating;
		// The assignment inside the condition looks up the store only for a non-null query, so a
		// null query never reaches ChannelInfoStore.find.
		if (query != null && (info = ChannelInfoStore.find(query)) != null) {
			rating = info.rating;
		} else {
			rating = null;
		}
		// The stored rating is compared as localized text, so a match depends on the saved string
		// equalling the current resource. Unmatched or null ratings fall through to option 0.
		if (MainActivity.appContext.getString(2131361806).equals(rating)) {
			ratingItem.selectedIndex = 1;
		} else if (MainActivity.appContext.getString(2131361809).equals(rating)) {
			ratingItem.selectedIndex = 2;
		} else if (MainActivity.appContext.getString(2131361807).equals(rating)) {
			ratingItem.selectedIndex = 3;
		} else if (MainActivity.appContext.getString(2131361810).equals(rating)) {
			ratingItem.selectedIndex = 4;
		} else if (MainActivity.appContext.getString(2131361808).equals(rating)) {
			ratingItem.selectedIndex = 5;
		} else {
			ratingItem.selectedIndex = 0;
		}
		return ratingItem;
	}

	/**
	 * Builds the menu for a channel or a group, or for no channel when channel is null. Rows
	 * depend on sleepTime, freeChannelInfoAppId, the PIN settings and the channel's flags. Stores
	 * channel and pinSession for later matching.
	 */
	public int buildChannelMenu(Channel channel, boolean channelsEnabled, boolean isFullscreenMode, boolean sleepOnExit, int sleepTime, int freeChannelInfoAppId, boolean entryPinEnabled, boolean fivePinsEnabled, PinSession pinSession, boolean pinEulaAccepted) {
		this._channel = channel;
		this._pinSession = pinSession;
		this._query = null;
		// Title
		{
			TextItem textItem = new TextItem();
			textItem.textColor = Icons.titleColor;
			textItem.textAlign = 1;
			textItem.backgroundColor = Icons.titleBackgroundColor;
			// A null channel or an empty name shows the default title text.
			if (channel == null || TextUtils.isEmpty(channel.name)) {
				textItem.text = MainActivity.appContext.getString(2131361978);
			} else {
				textItem.text = channel.name;
			}
			textItem.setScrolling(true, 2000, 2000);
			addItem(textItem);
		}
		// Count the menu items.
		int itemsCount;
		boolean resumeByPin;
		// This counting pass repeats the conditions of the building pass below. Its sum sizes the
		// list and is returned, so any row added or removed there needs a matching change here.
		if (sleepTime != 1 && sleepTime != 2) {
			itemsCount = 2;
			resumeByPin = false;
		} else {
			if (freeChannelInfoAppId == 6 && !pinEulaAccepted) {
				itemsCount = 2;
			} else {
				itemsCount = 3;
			}
			// The resume row appears only when the session is still unexpired; for example, an
			// expiry of 1000 ms in the past fails the check, and resumeByPin stays false.
			if (freeChannelInfoAppId == 1
					&& entryPinEnabled && pinSession != null && pinSession.expiry > System.currentTimeMillis()
			) {
				itemsCount++;
				resumeByPin = true;
			} else {
				if (freeChannelInfoAppId == 2 || freeChannelInfoAppId == 3 || freeChannelInfoAppId == 4) {
					itemsCount++;
				}
				resumeByPin = false;
			}
		}
		if (freeChannelInfoAppId == 1) {
			itemsCount += 2;
		}
		if (fivePinsEnabled) {
			itemsCount++;
		}
		boolean hasContent = false;
		if (channel != null) {
			// hasContent is computed once here and reused in the build pass, so the statistics
			// count is read only once per build.
			if (freeChannelInfoAppId != 6 && ChannelStats.getCount(channel) != 0) {
				hasContent = true;
			}
			if (hasContent) {
				itemsCount++;
			}
			itemsCount++;
			if (!channel.isGroup) {
				itemsCount++;
				itemsCount++;
				itemsCount++;
				if (!sleepOnExit && freeChannelInfoAppId == 5) {
					itemsCount++;
				}
			} else {
				if (channel.name != null) {
					itemsCount++;
					if (freeChannelInfoAppId == 5) {
						itemsCount++;
					}
				}
			}
		}
		if (channelsEnabled) {
			itemsCount++;
		}
		// Create menu list.
		ArrayList<ListItem> listItems = new ArrayList<ListItem>(itemsCount);
		{
			TextItem textItem = new TextItem();
			textItem.icon = Icons.get(2001);
			textItem.text = MainActivity.appContext.getString(2131361971);
			textItem.textColor = Icons.textColor;
			textItem.action = 1;
			listItems.add(textItem);
		}
		// Build pass: the rows under this condition match the branch of the counting pass that did
		// not keep itemsCount at 2.
		if (sleepTime == 1 || sleepTime == 2) {
			SwitchItem logosItem;
			// With value 6, a row appears only after the PIN EULA is accepted, and the logos
			// switch is never built.
			if (freeChannelInfoAppId == 6) {
				if (pinEulaAccepted) {
					TextItem textItem = new TextItem();
					textItem.action = 25;
					textItem.text = MainActivity.appContext.getString(2131362096);
					textItem.textColor = Icons.textColor;
					textItem.icon = Icons.get(2027);
					listItems.add(textItem);
				}
				logosItem = null;
			} else {
				TextItem textItem = new TextItem();
				StringBuilder buffer = new StringBuilder();
				// The prefix text and the action (3 or 2) both follow entryPinEnabled, so handlers
				// receive a different action for each label.
				if (entryPinEnabled) {
					buffer.append(MainActivity.appContext.getString(2131361967));
					buffer.append(' ');
					textItem.action = 3;
				} else {
					buffer.append(MainActivity.appContext.getString(2131361976));
					buffer.append(' ');
					textItem.action = 2;
				}
				if (freeChannelInfoAppId == 1) {
					buffer.append(MainActivity.appContext.getString(2131361964));
					textItem.icon = Icons.get(2002);
					logosItem = null;
				} else if (freeChannelInfoAppId == 2) {
					buffer.append(MainActivity.appContext.getString(2131361965));
					textItem.icon = Icons.get(2002);
					logosItem = null;
				} else if (freeChannelInfoAppId == 3 || freeChannelInfoAppId == 4) {
					buffer.append(MainActivity.appContext.getString(2131361970));
					textItem.icon = Icons.get(2003);
					logosItem = new SwitchItem();
					logosItem.text = MainActivity.appContext.getString(2131362033);
					logosItem.textColor = Icons.textColor;
					logosItem.action = 18;
					logosItem.setChecked(MainActivity.preferences.getBoolean("pref_key_local_logos_assign_mode", false), false);
				} else {
					if (freeChannelInfoAppId == 5) {
						buffer.append(MainActivity.appContext.getString(2131361947).toLowerCase());
						textItem.icon = Icons.get(2004);
					}
					logosItem = null;
				}
				textItem.text = buffer.toString();
				textItem.textColor = Icons.textColor;
				listItems.add(textItem);
			}
			if (freeChannelInfoAppId == 2) {
				OptionItem optionItem = new OptionItem();
				optionItem.text = MainActivity.appContext.getString(2131362079).replace(":", "");
				optionItem.textColor = Icons.textColor;
				optionItem.icon = Icons.get(2005);
				final String[] strings = new String[21];
				// Builds 21 labels from -10 to +10: i = -10 gives "-10" at index 0, i = 0 gives
				// "0" at index 10, and i = 3 gives "+3" at index 13.
				for (int i = -10; i < 11; i++) {
					strings[i + 10] = i > 0 ? "+" + i : Integer.toString(i);
				}
				optionItem.options = strings;
				optionItem.optionsColor = Icons.textColor;
				int offset = ChannelUtils.getTimeShift(channel);
				// A shift outside the -10..10 range would index past the array, so it is shown as
				// 0, which is index 10.
				if (offset < -10 || offset > 10) {
					offset = 0;
				}
				optionItem.selectedIndex = offset + 10;
				optionItem.setOptionsWidth(0.7F);
				optionItem.action = 21;
				listItems.add(optionItem);
			}
			if (logosItem != null) {
				listItems.add(logosItem);
			}
			if (resumeByPin) {
				TextItem textItem = new TextItem();
				textItem.icon = Icons.get(2006);
				// The label reflects whether the stored session's PIN already matches this
				// channel.
				textItem.text = MainActivity.appContext.getString(PinChecker.matches(pinSession, channel) ? 2131361963 : 2131361975);
				textItem.textColor = Icons.textColor;
				textItem.action = 16;
				listItems.add(textItem);
			}
		}
		if (channel != null) {
			if (hasContent) {
				TextItem textItem = new TextItem();
				textItem.icon = Icons.get(2007);
				textItem.text = MainActivity.appContext.getString(2131361962);
				textItem.textColor = Icons.textColor;
				textItem.action = 24;
				listItems.add(textItem);
			}
			TextItem textItem = new TextItem();
			textItem.icon = Icons.get(2008);
			textItem.text = MainActivity.appContext.getString(2131361973);
			textItem.textColor = Icons.textColor;
			textItem.action = 17;
			listItems.add(textItem);
		}
		// Groups get no rating row. A channel's rating is looked up under the key from
		// ChannelKeys.getKey.
		if (channel != null && !channel.isGroup) {
			OptionItem ratingItem = buildRatingItem(ChannelKeys.getKey(channel));
			ratingItem.action = 19;
			listItems.add(ratingItem);
		}
		if (freeChannelInfoAppId == 1) {
			OptionItem optionItem = new OptionItem();
			optionItem.text = MainActivity.appContext.getString(2131361981);
			optionItem.textColor = Icons.textColor;
			optionItem.icon = Icons.get(2009);
			optionItem.options = new String[]{
										MainActivity.appContext.getString(2131361983),
										MainActivity.appContext.getString(2131361982),
										MainActivity.appContext.getString(2131361984),
									};
			optionItem.optionsColor = Icons.textColor;
			// A sleepTime of 3 selects option 2 and a sleepTime of 2 selects option 1. Any other
			// value keeps OptionItem's default selection.
			if (sleepTime == 3) {
				optionItem.selectedIndex = 2;
			}
			if (sleepTime == 2) {
				optionItem.selectedIndex = 1;
			}
			optionItem.action = 13;
			listItems.add(optionItem);
		}
		if (freeChannelInfoAppId == 1) {
			final boolean previewSupported = MainActivity.isPreviewSupported();
			SwitchItem switchItem = new SwitchItem();
			switchItem.text = MainActivity.appContext.getString(2131362095);
			// When preview is unsupported, the switch is grayed and shown unchecked, whatever the
			// saved preference is.
			switchItem.textColor = previewSupported ? Icons.textColor : Icons.disabledTextColor;
			switchItem.action = 27;
			switchItem.setChecked(previewSupported && MainActivity.preferences.getBoolean("pref_key_preview", false), false);
			listItems.add(switchItem);
		}
		SwitchItem switchItem = new SwitchItem();
		// With value 6, the switch controls sort-by-name under action 26 instead of adaptive
		// sorting under action 15, reading a different preference key.
		if (freeChannelInfoAppId != 6) {
			switchItem.text = MainActivity.appContext.getString(2131361959);
			switchItem.textColor = Icons.textColor;
			switchItem.action = 15;
			switchItem.setChecked(MainActivity.preferences.getBoolean("pref_key_channels_list_adaptive_sorting", false), false);
		} else {
			switchItem.text = MainActivity.appContext.getString(2131361977);
			switchItem.textColor = Icons.textColor;
			switchItem.action = 26;
			switchItem.setChecked(MainActivity.preferences.getBoolean("pref_key_channels_list_sort_by_name", false), false);
		}
		listItems.add(switchItem);
		if (channel != null) {
			if (!channel.isGroup) {
				TextItem textItem = new TextItem();
				textItem.icon = Icons.get(2010);
				textItem.text = MainActivity.appContext.getString(channel.isFavorite ? 2131361972 : 2131361960);
				textItem.textColor = Icons.textColor;
				textItem.action = 4;
				listItems.add(textItem);
			}
			// Named groups and plain channels get the hide row; its label depends on both the
			// group flag and the hidden state.
			if (!channel.isGroup || channel.name != null) {
				TextItem textItem = new TextItem();
				textItem.icon = Icons.get(2011);
				if (channel.isGroup) {
					textItem.text = MainActivity.appContext.getString(channel.isHidden ? 2131361980 : 2131361969);
				} else {
					textItem.text = MainActivity.appContext.getString(channel.isHidden ? 2131361979 : 2131361968);
				}
				textItem.textColor = Icons.textColor;
				textItem.action = 5;
				listItems.add(textItem);
			}
			// Shown only for value 5, for a plain channel when sleepOnExit is off or for a named
			// group. This is the same condition as the two value-5 increments in the counting
			// pass.
			if (((!channel.isGroup && !sleepOnExit) || (channel.isGroup && channel.name != null)) && freeChannelInfoAppId == 5) {
				TextItem textItem = new TextItem();
				textItem.icon = Icons.get(2032);
				final StringBuilder buffer = new StringBuilder();
				// The prefix depends on ChannelUtils.isActive, so the label shows which way the
				// action will toggle.
				if (ChannelUtils.isActive(channel)) {
					buffer.append(MainActivity.appContext.getString(2131361976));
				} else {
					buffer.append(MainActivity.appContext.getString(2131361967));
				}
				buffer.append(' ');
				buffer.append(MainActivity.appContext.getString(2131361966));
				textItem.text = buffer.toString();
				textItem.textColor = Icons.textColor;
				textItem.action = 6;
				listItems.add(textItem);
			}
		}
		if (channelsEnabled) {
			TextItem textItem = new TextItem();
			textItem.icon = Icons.get(2012);
			StringBuilder buffer = new StringBuilder(MainActivity.appContext.getString(2131361976)).append(' ');
			if (isFullscreenMode) {
				buffer.append(MainActivity.appContext.getString(2131362073));
			} else {
				buffer.append(MainActivity.appContext.getString(2131362081));
			}
			textItem.text = buffer.toString();
			textItem.textColor = Icons.textColor;
			textItem.action = 11;
			listItems.add(textItem);
		}
		if (fivePinsEnabled) {
			TextItem textItem = new TextItem();
			textItem.icon = Icons.get(2013);
			textItem.text = MainActivity.appContext.getString(2131361974);
			textItem.textColor = Icons.textColor;
			textItem.action = 7;
			listItems.add(textItem);
		}
		setItems(listItems);
		// Restarting the fade here makes each rebuild dim in again from transparent.
		_fadeStartTime = System.currentTimeMillis();
		return itemsCount;
	}

	/**
	 * Returns 0 and leaves all state and items untouched when either string is empty; otherwise it
	 * builds a two-row menu with a title showing query.
	 */
	public int buildSearchMenu(final String queryTitle, final String query) {
		if (TextUtils.isEmpty(queryTitle) || TextUtils.isEmpty(query)) {
			return 0;
		}
		this._channel = null;
		this._pinSession = null;
		// The title and query are concatenated to form the rating-store key, so the same query
		// under another title has a separate rating.
		this._query = queryTitle + query;
		// Title
		{
			TextItem textItem = new TextItem();
			textItem.textColor = Icons.titleColor;
			textItem.textAlign = 1;
			textItem.backgroundColor = Icons.titleBackgroundColor;
			textItem.text = query;
			textItem.setScrolling(true, 2000, 2000);
			addItem(textItem);
		}
		// Create menu list.
		final int itemsCount = 2;
		ArrayList<ListItem> listItems = new ArrayList<ListItem>(itemsCount);
		{
			TextItem textItem = new TextItem();
			textItem.icon = Icons.get(2001);
			textItem.text = MainActivity.appContext.getString(2131361971);
			textItem.textColor = Icons.textColor;
			textItem.action = 1;
			listItems.add(textItem);
		}
		// Action 20 marks a query rating, the same action used by buildQueryMenu, while action 19
		// is used for channel ratings.
		final OptionItem optionItem = buildRatingItem(this._query);
		optionItem.action = 20;
		listItems.add(optionItem);

		setItems(listItems);
		_fadeStartTime = System.currentTimeMillis();
		return itemsCount;
	}

	/**
	 * Build query menu.
	 * @param queryTitle     may be null; then the default title is shown
	 */
	public int buildQueryMenu(String queryTitle, String queryUrl, boolean isRemovable, boolean sleepOnExit, boolean isFullscreenMode, int sleepTime, boolean channelsEnabled, boolean passwordProtectionEnabled, boolean showIcon) {
		// Clears channel and PIN state so matchesPinSession and isCurrentChannel return false in
		// query mode; the URL becomes the query that getQuery returns.
		this._channel = null;
		this._pinSession = null;
		this._query = queryUrl;
		// Title
		{
			TextItem textItem = new TextItem();
			textItem.textColor = Icons.titleColor;
			textItem.textAlign = 1;
			textItem.backgroundColor = Icons.titleBackgroundColor;
			if (queryTitle == null) {
				textItem.text = MainActivity.appContext.getString(2131361978);
			} else {
				textItem.text = queryTitle;
			}
			textItem.setScrolling(true, 2000, 2000);
			addItem(textItem);
		}
		// The base count of 3 covers the always-present play, toggle and sleep rows; each flag
		// below adds the row it guards in the build.
		int itemsCount = 3;
		if (passwordProtectionEnabled) {
			itemsCount++;
		}
		if (!TextUtils.isEmpty(queryUrl)) {
			itemsCount++;
		}
		if (queryTitle != null) {
			itemsCount++;
		}
		if (sleepOnExit) {
			itemsCount++;
		}
		if (showIcon) {
			itemsCount++;
		}
		// Create menu list.
		final ArrayList<ListItem> listItems = new ArrayList<ListItem>(itemsCount);
		{
			TextItem textItem = new TextItem();
			textItem.icon = Icons.get(2001);
			textItem.text = MainActivity.appContext.getString(2131361971);
			textItem.textColor = Icons.textColor;
			textItem.action = 1;
			listItems.add(textItem);
		}
		{
			TextItem textItem = new TextItem();
			StringBuilder buffer = new StringBuilder();
			// The label prefix and the action (9 or 8) both follow channelsEnabled.
			if (channelsEnabled) {
				buffer.append(MainActivity.appContext.getString(2131361967));
				buffer.append(' ');
				textItem.action = 9;
			} else {
				buffer.append(MainActivity.appContext.getString(2131361976));
				buffer.append(' ');
				textItem.action = 8;
			}
			buffer.append(MainActivity.appContext.getString(2131361961));
			textItem.icon = Icons.get(2318);
			textItem.text = buffer.toString();
			textItem.textColor = Icons.textColor;
			listItems.add(textItem);
		}
		if (passwordProtectionEnabled) {
			TextItem textItem = new TextItem();
			textItem.icon = Icons.get(2008);
			textItem.text = MainActivity.appContext.getString(2131362097);
			textItem.textColor = Icons.textColor;
			textItem.action = 22;
			listItems.add(textItem);
		}
		// The rating row is only offered when there is a URL to store the rating under.
		if (!TextUtils.isEmpty(queryUrl)) {
			final OptionItem optionItem = buildRatingItem(queryUrl);
			optionItem.action = 20;
			listItems.add(optionItem);
		}
		OptionItem optionItem = new OptionItem();
		optionItem.text = MainActivity.appContext.getString(2131361981);
		optionItem.textColor = Icons.textColor;
		optionItem.icon = Icons.get(2009);
		optionItem.options = new String[]{
				MainActivity.appContext.getString(2131361983),
				MainActivity.appContext.getString(2131361984),
			};
		optionItem.optionsColor = Icons.textColor;
		// Two options only here, so a sleepTime of 2 selects index 1 and any other value keeps the
		// default.
		if (sleepTime == 2) {
			optionItem.selectedIndex = 1;
		}
		optionItem.action = 14;
		listItems.add(optionItem);
		if (queryTitle != null) {
			TextItem textItem = new TextItem();
			textItem.icon = Icons.get(2010);
			// isRemovable picks the label, and the row is only offered when a title exists.
			textItem.text = MainActivity.appContext.getString(isRemovable ? 2131361972 : 2131361960);
			textItem.textColor = Icons.textColor;
			textItem.action = 10;
			listItems.add(textItem);
		}
		if (sleepOnExit) {
			TextItem textItem = new TextItem();
			textItem.icon = Icons.get(2012);
			StringBuilder buffer = new StringBuilder(MainActivity.appContext.getString(2131361976)).append(' ');
			if (isFullscreenMode) {
				buffer.append(MainActivity.appContext.getString(2131362073));
			} else {
				buffer.append(MainActivity.appContext.getString(2131362081));
			}
			textItem.text = buffer.toString();
			textItem.textColor = Icons.textColor;
			textItem.action = 12;
			listItems.add(textItem);
		}
		if (showIcon) {
			TextItem textItem = new TextItem();
			textItem.icon = Icons.get(2015);
			textItem.text = MainActivity.appContext.getString(2131362099);
			textItem.textColor = Icons.textColor;
			textItem.action = 23;
			listItems.add(textItem);
		}
		setItems(listItems);
		_fadeStartTime = System.currentTimeMillis();
		return itemsCount;
	}

	/**
	 * Matches only when both sessions and both ids are non-null, the expiry times are equal and
	 * the ids are equal; an equal id with a renewed expiry does not match.
	 */
	public boolean matchesPinSession(PinSession pinSession) {
		return pinSession != null && this._pinSession != null && pinSession.id != null && this._pinSession.id != null && pinSession.expiry == this._pinSession.expiry && pinSession.id.equals(this._pinSession.id);
	}

	public boolean isCurrentChannel(Channel channel) {
		// Delegates to Channel.sameAs and returns false if either side is null, including in
		// search and query modes.
		return channel != null && this._channel != null && channel.sameAs(this._channel);
	}

	@Override
	public int[] onDraw(Canvas c) {
		// A negative start time disables the dim but still lets the list draw.
		if (isVisible() && _fadeStartTime >= 0) {
			float fadeOpacity = 1.0f;
			if (_fadeStartTime > 0) {
				// Elapsed time over FADE_TIME gives the opacity. For example, 200 ms after the
				// start gives 0.5 and an alpha of round(0.5 × 0.75 × 255) = 96, and the full value
				// is 191. A clock that has moved backwards clamps to 0.
				fadeOpacity = (System.currentTimeMillis() - _fadeStartTime) / (float)FADE_TIME;
				if (fadeOpacity < 0f) {
					fadeOpacity = 0f;
				} else if (fadeOpacity > 1f) {
					fadeOpacity = 1f;
					// Once the fade completes, zeroing the start skips the time math on later
					// frames.
					_fadeStartTime = 0;
				}
			}
			c.drawColor(Color.argb(Math.round(fadeOpacity * 0.75f * 255f), 0, 0, 0));  // dim background
		}
		return super.onDraw(c);
	}

	/**
	 * Returns channel associated with this ChannelMenu or null if menu not in channel mode.
	 */
	public Channel getChannel() {
		return this._channel;
	}

	/**
	 * Returns query associated with this ChannelMenu or null if menu not in query mode.
	 */
	public String getQuery() {
		return this._query;
	}

	/**
	 * Returns the action of the selected text item, 1 if nothing is selected, or -1 for other items.
	 */
	public int getSelectedType() {
		// Nothing selected yields 1, the same value as the first row's action; items that are not
		// TextItem yield -1 however their action is set.
		final ListItem item = getSelectedItem();
		if (item == null) {
			return 1;
		} else if (item instanceof TextItem) {
			return ((TextItem)item).action;
		} else {
			return -1;
		}
	}
}
