/*
 * Edits two incoming-call reminder settings, vibration and icon, with switches. Each switch change
 * is written to SharedPreferenceUtil at once, so Back keeps the toggled values but returns no
 * result. Save also sends the configuration built from those preferences to the bracelet over GATT
 * and reads it back a second later. It then returns both switch states to the caller and finishes.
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

/**
 * 是否来电提醒界面
 * 
 *
 */
public class CallsRemindActivity extends Activity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private Switch mSwitchIcon, mSwitchShake;
	private SharedPreferenceUtil sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 无标题
		setContentView(R.layout.activity_phone_remind);
		sp = new SharedPreferenceUtil(this);
		initView();
		// init must follow initView because it sets the switches that initView looks up. The
		// listeners are already attached, so setChecked may write the same stored values back.
		init();
	}

	private void initView() {
		mSwitchShake = (Switch) findViewById(R.id.phone_switch_shake_remind);
		mSwitchIcon = (Switch) findViewById(R.id.phone_switch_icon_remind);

		TextView tv_back = (TextView) findViewById(R.id.phone_tv_back);
		TextView tv_save = (TextView) findViewById(R.id.phone_tv_save);

		tv_back.setOnClickListener(this);
		tv_save.setOnClickListener(this);

		mSwitchShake.setOnCheckedChangeListener(this);
		mSwitchIcon.setOnCheckedChangeListener(this);

	}

	private void init() {
		mSwitchShake.setChecked(sp.getPhoneShakeRemindEnable());
		mSwitchIcon.setChecked(sp.getPhoneIconRemindEnable());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.phone_tv_back:
			finish();
			break;

		case R.id.phone_tv_save:
			// Sent before finishing; the values come from preferences that onCheckedChanged has
			// already updated.
			sendConfigureData();
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// The array order is fixed as [shake, icon], and the caller reads the states by index.
			bundle.putBooleanArray(
					Constants.RESPONSE_DATA,
					new boolean[] { mSwitchShake.isChecked(),
							mSwitchIcon.isChecked() });
			intent.putExtras(bundle);
			setResult(Constants.RESULT_CODE_PHONE, intent);// 设置返回数据
			finish();
			break;
		}
	}

	private void sendConfigureData() {
		if (Tab.mBluetoothLeService == null) { // no bracelet service: the settings stay stored
			return;
		}
		// The payload is built from the preferences, not read from the switches.
		GattAttributes.sendMessage(Tab.mBluetoothLeService.getGatt(),
				GattAttributes.UUID_SEND_DEFAULT_8,
				MessageUtil.getConfigure2008Data(sp));
		// 一秒后读回配置
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				GattAttributes.readMessage(Tab.mBluetoothLeService.getGatt(),
						GattAttributes.UUID_SEND_DEFAULT_8);
			}
		}, 1000);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each toggle is saved immediately, independent of Save.
		switch (buttonView.getId()) {
		case R.id.phone_switch_shake_remind:
			sp.setPhoneShakeRemindEnable(isChecked);
			break;
		case R.id.phone_switch_icon_remind:
			sp.setPhoneIconRemindEnable(isChecked);
			break;
		}
	}
}
