/*
 * Holds the id, title and icon of one popup menu entry, set once in the constructor and only read
 * afterwards.
 */
package com.pelvania.MyCCTV;

import android.graphics.drawable.Drawable;

/**
 * One entry of a QuickAction popup menu.
 */
public class ActionItem {

	private int actionId;
	private String title;
	private Drawable icon;

	public ActionItem(int actionId, String title, Drawable icon) {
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

	public Drawable getIcon() {
		return icon;
	}
}
