/*
 * Page of the first-run setup that shows a wheel of weights from Constants.WEIGHT_MIN to
 * WEIGHT_MAX, each row carrying the kilogram unit label. Positions are offsets from WEIGHT_MIN:
 * the stored weight minus WEIGHT_MIN picks the starting row, and when a scroll stops the row plus
 * WEIGHT_MIN is saved. The inner adapter tints the row of the weight stored when the page was
 * built.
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
public class FirstWeightFragment extends Fragment {
	private Context context;
	private SharedPreferenceUtil sp;
	private WheelView wheelView;

	public FirstWeightFragment(Context context) {
		this.context = context;
	}

	/** The framework recreates a page with this constructor; the page then takes its context on attach. */
	public FirstWeightFragment() {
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
		View view = inflater.inflate(R.layout.fragment_weight, null);
		initView(view);
		return view;
	}

	/** 控件的初始化 */
	private void initView(View view) {
		wheelView = (WheelView) view.findViewById(R.id.first_weight_wheelview);
		// The last argument is the stored weight's position: if WEIGHT_MIN were 30, a stored 65
		// would be position 35, the row drawn in red.
		WeightNumericAdapter adapter = new WeightNumericAdapter(context,
				Constants.WEIGHT_MIN, Constants.WEIGHT_MAX,
				(sp.getWeight() - Constants.WEIGHT_MIN));
		adapter.setItemResource(R.layout.item_wheel_view);
		adapter.setItemTextResource(R.id.item_wheel_value);
		wheelView.setViewAdapter(adapter);
		// 设置当前位置
		wheelView.setCurrentItem(sp.getWeight() - Constants.WEIGHT_MIN);
		// 添加WheelView监听
		wheelView.addScrollingListener(new OnWheelScrollListener() {
			// 当滑动开始时触发该事件
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			// 当滚动停止
			@Override
			public void onScrollingFinished(WheelView wheel) {
				// Reads the field rather than the wheel argument; both are the same wheel, because
				// this listener is only added to it. The weight is saved only when a scroll ends.
				sp.setWeight(wheelView.getCurrentItem() + Constants.WEIGHT_MIN);
			}
		});

	}

	/** 自定义适配器 */
	private class WeightNumericAdapter extends NumericWheelAdapter {
		// Index of current item
		int currentItem;
		// Index of current value
		int currentValue;

		public WeightNumericAdapter(Context context, int minValue,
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
			// Set before super.getItem, so configureTextView, if it runs while this row is built,
			// compares this row's index with currentValue.
			currentItem = index;
			View convertView = super.getItem(index, cachedView, parent);
			TextView tv_unit = (TextView) convertView.findViewById(R.id.item_wheel_unit);
			tv_unit.setText(getResources().getString(R.string.personal_text_weight_kg));
			return convertView;
		}

	}
}
