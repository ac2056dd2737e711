/*
 * Supplies wheel item text by index, the item count and a maximum length.
 */
package com.quaranix.android.widget;

public interface WheelAdapter {
	
	public String getItem(int index);
	
	public int getItemsCount();
	
	public int getMaximumLength();
}
