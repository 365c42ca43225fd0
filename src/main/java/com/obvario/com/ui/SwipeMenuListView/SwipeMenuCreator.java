package com.obvario.com.ui.SwipeMenuListView;

/**
 * Fills the menu of one row; called each time SwipeMenuListView builds a row.
 */
public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
