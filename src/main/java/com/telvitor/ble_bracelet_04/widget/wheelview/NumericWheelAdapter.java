package com.telvitor.ble_bracelet_04.widget.wheelview;

import android.content.Context;

/**
 * The numbers minValue..maxValue, one per item: item index i shows minValue + i.
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

	private int minValue;
	private int maxValue;

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		super(context, NO_RESOURCE, NO_RESOURCE);
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public int getItemsCount() {
		// Both ends are included: minValue 20 and maxValue 150 give 131 items, and index 52 shows
		// "72".
		return maxValue - minValue + 1;
	}

	@Override
	protected CharSequence getItemText(int index) {
		return Integer.toString(minValue + index);
	}
}
