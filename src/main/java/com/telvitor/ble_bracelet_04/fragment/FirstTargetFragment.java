/*
 * Page of the first-run setup that lets the user pick a daily step target from the fixed values in
 * Constants.TARGET_ARRAY on a three-row wheel. The values are copied into a list of strings that
 * both the wheel adapter and the scroll listener read, so a wheel position maps to the same text
 * and number in both. The stored target selects the starting row, and that row's number is saved
 * when scrolling stops.
 */
package com.telvitor.ble_bracelet_04.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvitor.ble_bracelet_04.R;
import com.telvitor.ble_bracelet_04.constant.Constants;
import com.telvitor.ble_bracelet_04.util.SharedPreferenceUtil;
import com.telvitor.ble_bracelet_04.widget.wheelview.AbstractWheelTextAdapter;
import com.telvitor.ble_bracelet_04.widget.wheelview.OnWheelScrollListener;
import com.telvitor.ble_bracelet_04.widget.wheelview.WheelView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class FirstTargetFragment extends Fragment {
	private Context context;
	private WheelView wheelView;
	private SharedPreferenceUtil sp;
	/**
	 * Stays 0 unless the stored target equals one of the array values, so a target that matches
	 * none of them starts the wheel on the first entry.
	 */
	private int currentItem = 0;
	private List<String> list = new ArrayList<String>();

	public FirstTargetFragment(Context context) {
		this.context = context;
	}

	/** The framework recreates a page with this constructor; the page then takes its context on attach. */
	public FirstTargetFragment() {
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
		View view = inflater.inflate(R.layout.fragment_target, null);
		initView(view);
		return view;
	}

	/** 控件初始化 */
	private void initView(View view) {
		wheelView = (WheelView) view.findViewById(R.id.first_target_wheelview);

		// 获取当前的步数
		int storedTarget = sp.getTargetSteps();

		// 遍历显示的步数
		for (int i = 0; i < Constants.TARGET_ARRAY.length; i++) {
			list.add(Constants.TARGET_ARRAY[i] + "");
			// 加载后默认显示当前的步数
			if (storedTarget == Constants.TARGET_ARRAY[i]) {
				currentItem = i;
			}
		}

		// 设置WheelView
		// 设置可见条目数量
		wheelView.setVisibleItems(3);
		wheelView.setViewAdapter(new TargetAdapter(context, list));
		// 设置当前位置
		wheelView.setCurrentItem(currentItem);
		// 添加WheelView监听
		wheelView.addScrollingListener(new OnWheelScrollListener() {
			// 当滑动开始时触发该事件
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			// 当滚动停止
			@Override
			public void onScrollingFinished(WheelView wheel) {
				// The list holds the array values as text, so parsing a row's string gives back
				// the exact array number; for example, row 2 saves TARGET_ARRAY[2].
				sp.setTargetSteps(Integer.parseInt(list.get(wheelView.getCurrentItem())));
			}
		});
	}

	/**
	 * Adapter over the shared list: each row is item_wheel_view, with the value in
	 * item_wheel_value and the step unit in item_wheel_unit.
	 */
	private class TargetAdapter extends AbstractWheelTextAdapter {
		List<String> list;

		protected TargetAdapter(Context context, List<String> list) {
			super(context, R.layout.item_wheel_view, NO_RESOURCE);
			// 对外部传进来的list进行赋值
			this.list = list;
			// 设置条目值的布局id
			setItemTextResource(R.id.item_wheel_value);
		}

		// 获取item的布局
		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			TextView tv_unit = (TextView) view.findViewById(R.id.item_wheel_unit);
			tv_unit.setText(getResources().getString(R.string.personal_text_target_steps));
			return view;
		}

		// 获取item条目数量
		@Override
		public int getItemsCount() {
			// Counts the same list the listener indexes, so every wheel position is a valid list
			// index.
			return list.size();
		}

		// 获取条目内容至
		@Override
		protected CharSequence getItemText(int index) {
			return list.get(index) + "";
		}
	}
}
