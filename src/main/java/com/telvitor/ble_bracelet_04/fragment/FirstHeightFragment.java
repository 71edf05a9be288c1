/*
 * Page of the first-run setup that shows a wheel of heights from Constants.HEIGHT_MIN to
 * HEIGHT_MAX, with a unit label on each row. The wheel works in positions, so the stored height
 * becomes a position by subtracting HEIGHT_MIN and turns back into a height by adding it when
 * scrolling stops, which is the only time the value is saved. The inner adapter marks the row that
 * matches the height stored when the page was built.
 */
package com.telvitor.ble_bracelet_04.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvitor.ble_bracelet_04.R;
import com.telvitor.ble_bracelet_04.constant.Constants;
import com.telvitor.ble_bracelet_04.util.SharedPreferenceUtil;
import com.telvitor.ble_bracelet_04.widget.wheelview.NumericWheelAdapter;
import com.telvitor.ble_bracelet_04.widget.wheelview.OnWheelScrollListener;
import com.telvitor.ble_bracelet_04.widget.wheelview.WheelView;

@SuppressLint("ValidFragment")
public class FirstHeightFragment extends Fragment {
	private Context context;
	private SharedPreferenceUtil sp;
	private WheelView wheelView;

	public FirstHeightFragment(Context context) {
		this.context = context;
	}

	/** The framework recreates a page with this constructor; the page then takes its context on attach. */
	public FirstHeightFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		sp = new SharedPreferenceUtil(context);
		View view = inflater.inflate(R.layout.fragment_height, null);
		initView(view);
		return view;
	}

	/** 控件初始化 */
	private void initView(View view) {
		wheelView = (WheelView) view.findViewById(R.id.first_height_wheelview);
		// The last argument is the position of the stored height, which the adapter uses to tint
		// that row: if HEIGHT_MIN were 100, a stored 170 would be position 70.
		HeightNumericAdapter adapter = new HeightNumericAdapter(context,Constants.HEIGHT_MIN,Constants.HEIGHT_MAX,(sp.getHeight()-Constants.HEIGHT_MIN));
		adapter.setItemResource(R.layout.item_wheel_view);
		adapter.setItemTextResource(R.id.item_wheel_value);
		wheelView.setViewAdapter(adapter);
		// 设置当前位置
		wheelView.setCurrentItem(sp.getHeight() - Constants.HEIGHT_MIN);
		wheelView.addScrollingListener(new OnWheelScrollListener() {
			// 当滑动开始时触发该事件
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			// 当滚动停止
			@Override
			public void onScrollingFinished(WheelView wheel) {
				// Saved only when a scroll ends, so rows passed over mid-scroll never reach the
				// preferences.
				sp.setHeight(wheel.getCurrentItem() + Constants.HEIGHT_MIN);
			}
		});

	}

	/** 自定义适配器 */
	private class HeightNumericAdapter extends NumericWheelAdapter {
		// Index of current item
		int currentItem;
		// Index of current value
		int currentValue;

		public HeightNumericAdapter(Context context, int minValue,
				int maxValue, int current) {
			super(context, minValue, maxValue);
			this.currentValue = current;
			setTextSize(16);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			if (this.currentItem == this.currentValue) {
				view.setTextColor(Color.RED);
			}
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// The index is recorded before super.getItem builds the row, so configureTextView, if
			// it is called during that build, can compare it with currentValue and draw the stored
			// height in red.
			currentItem = index;
			//获取当前view的条目
			View convertView = super.getItem(index, cachedView, parent);
			TextView tv_unit = (TextView) convertView.findViewById(R.id.item_wheel_unit);
			//显示单位
			tv_unit.setText(getResources().getString(R.string.personal_text_height_cm));
			return convertView;
		}

	}
}
