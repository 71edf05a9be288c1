package com.telvitor.ble_bracelet_04.widget.wheelview;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Gives a WheelView one row view per item: the row is inflated from itemResource (or is a plain
 * TextView when there is none), and the item's text goes into the TextView itemTextResource.
 */
public abstract class AbstractWheelTextAdapter {

	/** No layout or no text view id: the row itself is a TextView. */
	public static final int NO_RESOURCE = 0;

	/**
	 * Opaque dark grey in ARGB. Every row is reset to it before each use.
	 */
	private static final int DEFAULT_TEXT_COLOR = 0xFF333333;
	/**
	 * In sp, which is the unit TextView.setTextSize(float) takes.
	 */
	private static final int DEFAULT_TEXT_SIZE = 24;

	protected Context context;
	protected LayoutInflater inflater;
	protected int itemResource;
	protected int itemTextResource;
	private int textSize = DEFAULT_TEXT_SIZE;

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.itemResource = itemResource;
		this.itemTextResource = itemTextResource;
		inflater = LayoutInflater.from(context);
	}

	public void setItemResource(int itemResource) {
		this.itemResource = itemResource;
	}

	public void setItemTextResource(int itemTextResource) {
		this.itemTextResource = itemTextResource;
	}

	/** Text size in sp, applied by configureTextView. */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public abstract int getItemsCount();

	protected abstract CharSequence getItemText(int index);

	/**
	 * Returns the row for index, reusing cachedView when given. The text view gets the item's text
	 * and then goes through configureTextView.
	 */
	public View getItem(int index, View cachedView, ViewGroup parent) {
		// A cachedView must come from this adapter with the same resources, since its text view is
		// looked up the same way.
		View view = cachedView;
		if (view == null) {
			if (itemResource == NO_RESOURCE) {
				TextView textView = new TextView(context);
				textView.setGravity(Gravity.CENTER);
				// The height is WRAP_CONTENT, so WheelView sizes this row by its text rather than
				// by a fixed height.
				textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				view = textView;
			} else {
				// Inflated against parent without attaching to it, so the layout's root keeps its
				// layout params.
				view = inflater.inflate(itemResource, parent, false);
			}
		}
		// When itemTextResource is set, that view must exist in the row and be a TextView, or the
		// cast or setText fails.
		TextView textView = (TextView) (itemTextResource == NO_RESOURCE ? view
				: view.findViewById(itemTextResource));
		textView.setText(getItemText(index));
		configureTextView(textView);
		return view;
	}

	/**
	 * Sets the row text's colour and size. A reused row starts from the default colour again, so a
	 * colour a subclass gave another item does not stay on it.
	 */
	protected void configureTextView(TextView view) {
		view.setTextColor(DEFAULT_TEXT_COLOR);
		view.setTextSize(textSize);
	}
}
