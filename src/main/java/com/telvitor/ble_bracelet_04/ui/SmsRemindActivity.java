/*
 * Edits two SMS reminder switches, shake and icon, which are preloaded from SharedPreferenceUtil.
 * Each toggle writes its preference at once, so leaving by back also keeps the change. Save builds
 * a configuration payload from the stored preferences and writes it to the bracelet, then reads
 * the same characteristic one second later. It returns both switch states to the caller under
 * RESULT_CODE_SMS.
 */
package com.telvitor.ble_bracelet_04.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.telvitor.ble_bracelet_04.R;
import com.telvitor.ble_bracelet_04.Tab;
import com.telvitor.ble_bracelet_04.constant.Constants;
import com.telvitor.ble_bracelet_04.util.GattAttributes;
import com.telvitor.ble_bracelet_04.util.MessageUtil;
import com.telvitor.ble_bracelet_04.util.SharedPreferenceUtil;

public class SmsRemindActivity extends Activity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{

	private Switch mSwitchShake,mSwitchIcon;
	private SharedPreferenceUtil sp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_sms_remind);
		
		sp = new SharedPreferenceUtil(this);
		initView();
		// Runs after initView attaches the listeners, so setChecked here also fires
		// onCheckedChanged, which writes back the value just read.
		init();
	}
	
	private void initView(){
		mSwitchShake = (Switch) findViewById(R.id.sms_switch_shake_remind);
		mSwitchIcon = (Switch) findViewById(R.id.sms_switch_icon_remind);
		TextView tv_back = (TextView) findViewById(R.id.sms_tv_back);
		tv_back.setOnClickListener(this);
		TextView tv_save = (TextView) findViewById(R.id.sms_tv_save);
		tv_save.setOnClickListener(this);
		
		mSwitchShake.setOnCheckedChangeListener(this);
		mSwitchIcon.setOnCheckedChangeListener(this);
	}
	
	private void init(){
		mSwitchShake.setChecked(sp.getSMSShakeEnable());
		mSwitchIcon.setChecked(sp.getSMSIconEnable());
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.sms_tv_back:
			finish();
			break;
		case R.id.sms_tv_save:
			// 发送配置数据
			sendConfigureData();
			// 向tab返回新的提醒数据
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// The order is shake first, then icon; the receiving side must index the array the
			// same way.
			bundle.putBooleanArray(Constants.RESPONSE_DATA, new boolean[]{mSwitchShake.isChecked(),mSwitchIcon.isChecked()});
			intent.putExtras(bundle);
			// Only Save sets a result; leaving by back returns without one.
			setResult(Constants.RESULT_CODE_SMS, intent);
			finish();
			break;
		}
	}
	
	private void sendConfigureData(){
		if (Tab.mBluetoothLeService == null) { // no bracelet service: the settings stay stored
			return;
		}
		// The payload is built from preferences rather than from the switches, which works because
		// every toggle has already been saved by onCheckedChanged.
		GattAttributes.sendMessage(Tab.mBluetoothLeService.getGatt(), GattAttributes.UUID_SEND_DEFAULT_8, MessageUtil.getConfigure2008Data(sp));

		// 延时1秒读取配置数据
		new Handler().postDelayed(new Runnable() {  
			@Override  
			public void run() {   
				GattAttributes.readMessage(Tab.mBluetoothLeService.getGatt(), GattAttributes.UUID_SEND_DEFAULT_8); 
			}  
		}, 1000); 
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch(buttonView.getId()){
		case R.id.sms_switch_shake_remind:
			sp.setSMSShakeEnable(isChecked);
			break;
		case R.id.sms_switch_icon_remind:
			sp.setSMSIconEnable(isChecked);
			break;
		
		}
	}
}
