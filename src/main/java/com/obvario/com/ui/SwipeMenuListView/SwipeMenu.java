package com.obvario.com.ui.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu items of one row, in the order they are added; that order is the index passed to
 * OnMenuItemClickListener.
 */
public class SwipeMenu {
	List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}
}
