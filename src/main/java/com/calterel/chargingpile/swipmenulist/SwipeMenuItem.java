/*
 * Describes one menu button: an icon, a background drawable and a width in pixels.
 */
package com.calterel.chargingpile.swipmenulist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * One button of a SwipeMenu: icon, background and width in px.
 */
public class SwipeMenuItem {

	private Context mContext;
	private Drawable icon;
	private Drawable background;
	private int width;

	public SwipeMenuItem(Context context) {
		mContext = context;
	}

	public void setIcon(int resId) {
		// The resource is resolved right away through the stored context, so mContext must be
		// valid when this is called.
		icon = ContextCompat.getDrawable(mContext, resId);
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public Drawable getBackground() {
		return background;
	}

	public void setWidth(int width) {
		// The width is used as the button's layout width and summed into the row's menu width. It
		// defaults to 0.
		this.width = width;
	}

	public int getWidth() {
		return width;
	}

}
