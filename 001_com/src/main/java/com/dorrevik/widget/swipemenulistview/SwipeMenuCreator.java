/*
 * Callback that fills a SwipeMenu for the list item at a position.
 */
package com.dorrevik.widget.swipemenulistview;

public interface SwipeMenuCreator {
	void create(SwipeMenu menu, int position);
}
