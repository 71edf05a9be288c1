/*
 * Lets the user pick a daily step target from Constants.TARGET_ARRAY on a wheel that shows three
 * rows, starting at the stored value. Confirm saves the chosen value and broadcasts
 * ACTION_SETTING_INIT. If the target changed and the Bluetooth service exists, it also sends the
 * bracelet a single GATT message with height, weight, target and today's total steps. The activity
 * is kept in Tab.currentActivityContextList from onCreate to onDestroy.
 */
package com.telvitor.ble_bracelet_04.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.telvitor.ble_bracelet_04.R;
import com.telvitor.ble_bracelet_04.Tab;
import com.telvitor.ble_bracelet_04.constant.Constants;
import com.telvitor.ble_bracelet_04.db.StepDB;
import com.telvitor.ble_bracelet_04.info.StepInfo;
import com.telvitor.ble_bracelet_04.util.EncodeUtil;
import com.telvitor.ble_bracelet_04.util.GattAttributes;
import com.telvitor.ble_bracelet_04.util.SharedPreferenceUtil;
import com.telvitor.ble_bracelet_04.util.StringUtil;
import com.telvitor.ble_bracelet_04.widget.wheelview.AbstractWheelTextAdapter;
import com.telvitor.ble_bracelet_04.widget.wheelview.OnWheelScrollListener;
import com.telvitor.ble_bracelet_04.widget.wheelview.WheelView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/*
 * 
 * TargetSet Activity
 * 
 * Description: for settings the current target steps
 * 
 * 
 */

public class TargetSetActivity extends Activity implements View.OnClickListener{

	private WheelView wheelView;

	private Button btn_cancel; 
	private Button btn_sure;
	
	/**
	 * Wheel row of the stored target; it stays 0 when the stored value is not in TARGET_ARRAY.
	 */
	private int currentItem = 0 ;
	/**
	 * Decimal strings of TARGET_ARRAY in the same order, so a row index is also an array index and
	 * parses back to the step count on confirm.
	 */
	private List<String> list = new ArrayList<String>();
	
	private SharedPreferenceUtil sp;
	
	/**
	 * Target captured at creation; confirm compares the new value with it to decide whether to
	 * notify the bracelet.
	 */
	private int currentTarget = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Tab.currentActivityContextList.add(this);
		setContentView(R.layout.activity_targetset);
		sp = new SharedPreferenceUtil(this);
		currentTarget = sp.getTargetSteps();
		initView();
	}

	private void initView() {
		btn_cancel = (Button) findViewById(R.id.targetset_btn_cancel);
		btn_sure = (Button) findViewById(R.id.targetset_btn_sure);
		btn_cancel.setOnClickListener(this);
		btn_sure.setOnClickListener(this);

		wheelView = (WheelView) findViewById(R.id.targetset_wheelview);				//获取自定义的wheelview
		int storedTarget = sp.getTargetSteps();
		for (int i = 0; i < Constants.TARGET_ARRAY.length ; i++) {
			list.add(Constants.TARGET_ARRAY[i] + "");
			// If a value appears more than once in the array, the last matching index wins.
			if (storedTarget == Constants.TARGET_ARRAY[i]) {
				currentItem = i;
			}
		}
		wheelView.setVisibleItems(3);												//显示3个item
		wheelView.setViewAdapter(new TargetAdapter(TargetSetActivity.this, list));
		wheelView.addScrollingListener(new OnWheelScrollListener() {
			
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
			}
		});

		// Set after the adapter is installed, so the index refers to rows of this list.
		wheelView.setCurrentItem(currentItem);
	}
	
	/**
	 * Wheel adapter whose row text comes from the given list. It adds the steps unit label to each
	 * row.
	 */
	private class TargetAdapter extends AbstractWheelTextAdapter {

		List<String> list;

		protected TargetAdapter(Context context, List<String> list) {
			super(context, R.layout.item_wheel_view, NO_RESOURCE);
			this.list = list;
			setItemTextResource(R.id.item_wheel_value);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			TextView tv_unit = (TextView) view.findViewById(R.id.item_wheel_unit);
			// The unit label is set on every call, so recycled row views get it too.
			tv_unit.setText(TargetSetActivity.this.getResources().getString(R.string.personal_text_target_steps));
			return view;
		}

		@Override
		public int getItemsCount() {
			return list.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return list.get(index);
		}

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.targetset_btn_sure:
			// Maps the selected row back to its string and then to an int; for example, row 2
			// returns the value of TARGET_ARRAY[2].
			sp.setTargetSteps(Integer.parseInt(list.get(wheelView.getCurrentItem())));
			
			Intent intent_main = new Intent(Constants.ACTION_SETTING_INIT);
			// Sent whether or not the target changed, so other screens refresh their settings.
			sendBroadcast(intent_main);
			
			// sp.getTargetSteps() now returns the value just saved, so this is true only when the
			// user picked a different target.
			if (currentTarget!=sp.getTargetSteps()) {
				int height = sp.getHeight();
				int weight = sp.getWeight(); 

				//转化为十六进制字符串
				String hexHeight = Integer.toHexString(height);
				String hexWeight = Integer.toHexString(weight);
				
				if (Tab.mBluetoothLeService != null) {
					
					String hexTargetSteps = Integer.toHexString(sp.getTargetSteps());
					// Left-pads to eight hex digits: 10000 becomes "2710" and then "00002710". A
					// string that is already eight digits long skips the loop.
					for (int i = 8-hexTargetSteps.length(); i > 0; i--) {
						hexTargetSteps = "0"+hexTargetSteps;
					}
					
					SimpleDateFormat formatter = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
					Date curDate = new Date(System.currentTimeMillis());
					String today = formatter.format(curDate);
					StepDB db = new StepDB(this);
					StepInfo stepInfo = db.selectStepByDay(today);
					db.close();
					// Today's walking and running steps from StepDB, added together to form the
					// total sent to the bracelet.
					int totalSteps = stepInfo.getRun_step()+stepInfo.getWalk_step();
					
					String hexTotalSteps = Integer.toHexString(totalSteps);
					for (int i = 8-hexTotalSteps.length(); i > 0; i--) {
						hexTotalSteps = "0"+hexTotalSteps;
					}
					
					// Sends height, weight, the 00 00 placeholder, target and today's total in that order, as
					// MessageUtil.getHeightWeightData does; target and total are byte-reversed, so a
					// target of "00002710" goes out as "10270000".
					GattAttributes.sendMessage(Tab.mBluetoothLeService.getGatt(), GattAttributes.UUID_SEND_DEFAULT_1,
							EncodeUtil.hexAddZero(hexHeight)+
							EncodeUtil.hexAddZero(hexWeight)+"0000"+
							StringUtil.hexStringTurnOverByByte(hexTargetSteps)+
							StringUtil.hexStringTurnOverByByte(hexTotalSteps));
				}
			}
			// The screen closes after confirm whether or not anything was sent.
			finish();
			break;

		case R.id.targetset_btn_cancel:
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Tab.currentActivityContextList.remove(this);
	}
}
