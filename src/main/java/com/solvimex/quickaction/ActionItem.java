/*
 * Holds one QuickAction entry: a fixed id plus a title, icon and sticky flag that can change.
 * QuickAction reads them when it builds or refreshes the entry's view and when the entry is
 * clicked.
 */
package com.solvimex.quickaction;

import android.graphics.drawable.Drawable;

/**
 * One item of a QuickAction: an id, a title and an icon
 */
public class ActionItem {

	private final int actionId;
	private String title;
	private Drawable icon;
	/**
	 * False by default, so a new item closes the popup when clicked.
	 */
	private boolean sticky;

	public ActionItem(final int actionId, final String title, final Drawable icon) {
		this.actionId = actionId;
		this.title = title;
		this.icon = icon;
	}

	public int getActionId() {
		return actionId;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Shown once the QuickAction refreshes this item
	 */
	public void setTitle(final String title) {
		this.title = title;
	}

	public Drawable getIcon() {
		return icon;
	}

	/**
	 * Shown once the QuickAction refreshes this item
	 */
	public void setIcon(final Drawable icon) {
		this.icon = icon;
	}

	public boolean isSticky() {
		return sticky;
	}

	/**
	 * A sticky item leaves the QuickAction open when clicked
	 */
	public void setSticky(final boolean sticky) {
		this.sticky = sticky;
	}
}
