/*
 * Shows a two-choice sex picker that starts on the stored value and writes the chosen code back to
 * shared preferences. Sure stores 1 or 2, broadcasts ACTION_SETTING_INIT and closes; Cancel closes
 * without saving. While it is alive, the activity is kept in Tab.currentActivityContextList.
 */
package com.telvitor.ble_bracelet_04.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.telvitor.ble_bracelet_04.R;
import com.telvitor.ble_bracelet_04.Tab;
import com.telvitor.ble_bracelet_04.constant.Constants;
import com.telvitor.ble_bracelet_04.util.SharedPreferenceUtil;

public class SexSetActivity extends Activity implements View.OnClickListener {
	private SharedPreferenceUtil sp;
	private Button btn_cancel, btn_sure;
	private RadioGroup radioGroup;
	private RadioButton radio_male, radio_female;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Added here and removed in onDestroy, so the list holds this screen only while it exists.
		Tab.currentActivityContextList.add(this);
		setContentView(R.layout.activity_sex_set);
		sp = new SharedPreferenceUtil(this);
		initView();
	}

	private void initView() {
		radioGroup = (RadioGroup) findViewById(R.id.sexset_radiogroup);
		btn_cancel = (Button) findViewById(R.id.sexset_btn_cancel);
		btn_sure = (Button) findViewById(R.id.sexset_btn_sure);
		radio_male = (RadioButton) findViewById(R.id.sexset_radio_male);
		radio_female = (RadioButton) findViewById(R.id.sexset_radio_female);
		btn_cancel.setOnClickListener(this);
		btn_sure.setOnClickListener(this);
		// Any stored value other than 1 preselects female.
		if (sp.getSex() == 1) {
			radioGroup.check(R.id.sexset_radio_male);
		} else {
			radioGroup.check(R.id.sexset_radio_female);
		}
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sexset_btn_cancel:
			finish();
			break;
		case R.id.sexset_btn_sure:
			// If no button is checked, the stored value is left unchanged, but the broadcast is
			// still sent.
			switch (radioGroup.getCheckedRadioButtonId()) {
			case R.id.sexset_radio_male:
				sp.setSex(1);
				break;
			case R.id.sexset_radio_female:
				sp.setSex(2);
				break;
			default:
				break;
			}
			// Sent after saving so receivers of this action see the new value.
			Intent intent = new Intent(
					Constants.ACTION_SETTING_INIT);
			sendBroadcast(intent);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Tab.currentActivityContextList.remove(this);
	}

}
