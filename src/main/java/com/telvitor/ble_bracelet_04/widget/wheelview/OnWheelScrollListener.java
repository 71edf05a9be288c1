package com.telvitor.ble_bracelet_04.widget.wheelview;

/**
 * Told when a WheelView starts moving under the user's finger and when it has settled on an item.
 */
public interface OnWheelScrollListener {

	/**
	 * Called once per scroll, at its first drag or fling.
	 */
	void onScrollingStarted(WheelView wheel);

	/**
	 * Called after the wheel settles. A tap or setCurrentItem raises neither call.
	 */
	void onScrollingFinished(WheelView wheel);
}
