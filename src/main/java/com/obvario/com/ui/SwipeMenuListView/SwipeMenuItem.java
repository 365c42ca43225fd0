package com.obvario.com.ui.SwipeMenuListView;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a row's swipe menu: background, width in pixels, title, title size (sp) and
 * colour.
 */
public class SwipeMenuItem {
	private Context context;
	Drawable background;
	int width;
	String title;
	int titleSize;
	int titleColor;

	public SwipeMenuItem(Context context) {
		this.context = context;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public void setBackground(int resId) {
		this.background = context.getResources().getDrawable(resId);
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setTitle(int resId) {
		this.title = context.getString(resId);
	}

	public void setTitleSize(int titleSize) {
		this.titleSize = titleSize;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}
}
