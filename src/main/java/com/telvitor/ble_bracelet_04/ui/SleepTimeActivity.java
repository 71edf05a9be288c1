/*
 * Lets the user set a daily sleep window on two 24-hour TimePickers, which are preloaded from the
 * stored start and stop times. On save, equal start and stop times are rejected. The new times are
 * stored and sent to the bracelet as one hex string only when Tab reports a connection and its
 * Bluetooth service object exists; after that the screen closes. The activity adds itself to Tab's
 * list of current activities on create and removes itself on destroy.
 */
package com.telvitor.ble_bracelet_04.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.telvitor.ble_bracelet_04.R;
import com.telvitor.ble_bracelet_04.Tab;
import com.telvitor.ble_bracelet_04.util.GattAttributes;
import com.telvitor.ble_bracelet_04.util.MessageUtil;
import com.telvitor.ble_bracelet_04.util.SharedPreferenceUtil;
import com.telvitor.ble_bracelet_04.util.ToastNoRepeatUtil;

public class SleepTimeActivity extends Activity implements View.OnClickListener{

	private TextView tv_back;
	private TimePicker timepicker_start,timepicker_stop;
	private Button btn_save;
	private SharedPreferenceUtil sp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_sleep_time);
		
		sp = new SharedPreferenceUtil(this);
		// Paired with the removal in onDestroy, so the list holds this screen only while it
		// exists.
		Tab.currentActivityContextList.add(this);
		initView();
	}
	
	private void initView(){
		tv_back = (TextView) findViewById(R.id.sleep_time_tv_back);
		timepicker_start = (TimePicker) findViewById(R.id.sleep_time_timepicker_start);
		timepicker_stop = (TimePicker) findViewById(R.id.sleep_time_timepicker_stop);
		btn_save = (Button) findViewById(R.id.sleep_time_btn_save);
		
		timepicker_start.setIs24HourView(true);
		timepicker_stop.setIs24HourView(true);
		
		tv_back.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		
		// The pickers start from the last saved window, so saving unchanged values resends the
		// same times.
		timepicker_start.setCurrentHour(sp.getSleepStartHour());
		timepicker_start.setCurrentMinute(sp.getSleepStartMinutes());
		timepicker_stop.setCurrentHour(sp.getSleepStopHour());
		timepicker_stop.setCurrentMinute(sp.getSleepStopMinutes());
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.sleep_time_tv_back:
			finish();
			break;
		case R.id.sleep_time_btn_save:
			saveTimes();
			break;
		}
	}
	
	private void saveTimes(){
		// 判断开始时间和结束时间是否相同
		if (timepicker_start.getCurrentHour() == timepicker_stop.getCurrentHour()
				&& timepicker_start.getCurrentMinute() == timepicker_stop.getCurrentMinute()) {
			ToastNoRepeatUtil.show(this, getString(R.string.sleep_time_is_same), Toast.LENGTH_LONG);
		} else {
			// 判断蓝牙是否连接
			if (Tab.getBleConnectStates(sp)) {
				if (Tab.mBluetoothLeService !=null) { 
					// Preferences are written only on this path, so a failed save leaves the
					// stored window unchanged.
					sp.setSleepStartHour(timepicker_start.getCurrentHour());
					sp.setSleepStartMinutes(timepicker_start.getCurrentMinute());
					sp.setSleepStopHour(timepicker_stop.getCurrentHour());
					sp.setSleepStopMinutes(timepicker_stop.getCurrentMinute());
					
					// hh:mm,hh:mm两组时间
					GattAttributes.sendMessage(Tab.mBluetoothLeService.getGatt(), 
							GattAttributes.UUID_SEND_DEFAULT_4,
							MessageUtil.addZeroString(Integer.toHexString(timepicker_start.getCurrentHour()))
									+ MessageUtil.addZeroString(Integer.toHexString(timepicker_start.getCurrentMinute()))
									+ MessageUtil.addZeroString(Integer.toHexString(timepicker_stop.getCurrentHour()))
									+ MessageUtil.addZeroString(Integer.toHexString(timepicker_stop.getCurrentMinute())));
					finish();
				} else {
					ToastNoRepeatUtil.show(this, getString(R.string.connect_ble_first_please), Toast.LENGTH_LONG);
				}
			} else { 
				ToastNoRepeatUtil.show(this, getString(R.string.connect_ble_first_please), Toast.LENGTH_LONG);
			}
			
			// Logs the picked times whether or not they were saved.
			Log.i("SleepTimeActivity", timepicker_start.getCurrentHour()+":"+timepicker_start.getCurrentMinute()+
					","+timepicker_stop.getCurrentHour()+":"+timepicker_stop.getCurrentMinute());
		}	
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Tab.currentActivityContextList.remove(this);
	}
}
