/*
 * Lets a grid cell switch between focused and unfocused looks.
 */
package com.dorrevik.widget;

public interface LotteryNineItemListener {
	public void setFocus(boolean focus);
}
