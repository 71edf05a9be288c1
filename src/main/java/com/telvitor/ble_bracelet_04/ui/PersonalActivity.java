/*
 * Shows the signed-in user's profile values, read from SharedPreferenceUtil, and opens a separate
 * editor activity for each row. On an ACTION_SETTING_INIT broadcast it redraws those values and
 * uploads them to the server on a worker thread. Logging out uploads today's sleep and sport data
 * and waits three seconds behind a progress dialog. It then clears the stored password, broadcasts
 * ACTION_LOGIN_EXIT and closes. onCreate adds the activity to Tab.currentActivityContextList and
 * registers the receiver; onDestroy undoes both, so the two methods must stay paired.
 */
package com.telvitor.ble_bracelet_04.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvitor.ble_bracelet_04.R;
import com.telvitor.ble_bracelet_04.Tab;
import com.telvitor.ble_bracelet_04.constant.Constants;
import com.telvitor.ble_bracelet_04.util.EncodeUtil;
import com.telvitor.ble_bracelet_04.util.HttpUtils;
import com.telvitor.ble_bracelet_04.util.MessageUtil;
import com.telvitor.ble_bracelet_04.util.ProgressDialogUtil;
import com.telvitor.ble_bracelet_04.util.SharedPreferenceUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PersonalActivity extends Activity implements View.OnClickListener {
	
	private TextView tv_back;
	private TextView tv_username;
	private RelativeLayout lay_target; 
	private RelativeLayout lay_sex; 
	private RelativeLayout lay_born; 
	private RelativeLayout lay_height;
	private RelativeLayout lay_weight; 
	private RelativeLayout lay_password_change; 
	private RelativeLayout lay_login;
	// value
	private TextView tv_target;
	private TextView tv_sex;
	private TextView tv_borndate;
	private TextView tv_height;
	private TextView tv_weight;
	
	private SharedPreferenceUtil sp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Tab.currentActivityContextList.add(this);
		setContentView(R.layout.activity_personal);
		sp = new SharedPreferenceUtil(this);
		initView();
		init();
		// Registered only after initView and init have run, because the receiver calls init, which
		// writes to the views found in initView.
		registerReceiver(initReceiver, getIntentFilter());
	}
	
	private void initView() {
		tv_back = (TextView) findViewById(R.id.personal_tv_back);
		tv_target = (TextView) findViewById(R.id.personal_tv_target_steps_value);
		tv_borndate = (TextView) findViewById(R.id.personal_tv_borndate_value);
		tv_sex = (TextView) findViewById(R.id.personal_tv_sex_value);
		tv_height = (TextView) findViewById(R.id.personal_tv_height_value);
		tv_weight = (TextView) findViewById(R.id.personal_tv_weight_value);
		tv_username = (TextView) findViewById(R.id.personal_tv_username_value);
		
		lay_target = (RelativeLayout) findViewById(R.id.personal_lay_target);
		lay_sex = (RelativeLayout) findViewById(R.id.personal_lay_sex);
		lay_born = (RelativeLayout) findViewById(R.id.personal_lay_borndate);
		lay_height = (RelativeLayout) findViewById(R.id.personal_lay_height);
		lay_weight = (RelativeLayout) findViewById(R.id.personal_lay_weight);
		lay_password_change = (RelativeLayout) findViewById(R.id.personal_lay_change_password);
		lay_login = (RelativeLayout) findViewById(R.id.personal_lay_login_exit);
		
		tv_back.setOnClickListener(this);
		lay_target.setOnClickListener(this);
		lay_sex.setOnClickListener(this);
		lay_born.setOnClickListener(this);
		lay_height.setOnClickListener(this);
		lay_weight.setOnClickListener(this);
		lay_password_change.setOnClickListener(this);
		lay_login.setOnClickListener(this);
	}
	
	private void init() {
		// Fills every label from the stored preferences. It runs on create and again on each
		// ACTION_SETTING_INIT broadcast, so changes made in the editor screens show up here.
		tv_target.setText(sp.getTargetSteps() + getString(R.string.personal_text_target_steps));
		// Month and day are padded to two digits for display, for example 1990-03-07; hexAddZero
		// pads a one-character string with a leading 0.
		tv_borndate.setText(sp.getBornYear() + "-" + 
				EncodeUtil.hexAddZero(sp.getBornMonth() + "") + "-" + 
				EncodeUtil.hexAddZero(sp.getBornDay()+""));
		tv_height.setText(sp.getHeight() + getString(R.string.personal_text_height_cm));
		tv_weight.setText(sp.getWeight() + getString(R.string.personal_text_weight_kg));
		// A stored sex code of 1 shows male; any other stored value shows female.
		if (sp.getSex() == 1) tv_sex.setText(getString(R.string.personal_text_sex_male));
		else tv_sex.setText(getString(R.string.personal_text_sex_female));
		tv_username.setText(sp.getUserName());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.personal_tv_back:
			this.finish();
			break;
		case R.id.personal_lay_target:
			Intent targetIntent = new Intent(PersonalActivity.this, TargetSetActivity.class);
			startActivity(targetIntent);
			break;
		case R.id.personal_lay_sex:
			Intent sexIntent = new Intent(PersonalActivity.this, SexSetActivity.class);
			startActivity(sexIntent);
			break;
		case R.id.personal_lay_borndate:
			Intent bornIntent = new Intent(PersonalActivity.this, BornSetActivity.class);
			startActivity(bornIntent);
			break;
		case R.id.personal_lay_height:
			Intent heightIntent = new Intent(PersonalActivity.this, HeightSetActivity.class);
			startActivity(heightIntent);
			break;
		case R.id.personal_lay_weight:
			Intent weightIntent = new Intent(PersonalActivity.this, WeightSetActivity.class);
			startActivity(weightIntent);
			break;
		case R.id.personal_lay_change_password:
			Intent passwordIntent = new Intent(PersonalActivity.this, PasswordChangeActivity.class);
			startActivity(passwordIntent);
			break;
		case R.id.personal_lay_login_exit:
			
			showExitDialog();
			break;
			
		}
		
	}
	// 配置初始化广播
	private BroadcastReceiver initReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter registers only ACTION_SETTING_INIT, so this check always matches. The
			// labels are redrawn before the upload thread starts.
			if (intent.getAction().equals(Constants.ACTION_SETTING_INIT)) {
				PersonalActivity.this.init();
				PersonalActivity.this.postPersonalMessage();
			}
		}
	};
	private IntentFilter getIntentFilter() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constants.ACTION_SETTING_INIT);
		return intentFilter;
	}
	/**
	 * Sends the stored height, weight, sex and birth date in one request on a new thread. The
	 * values are read from preferences when the thread runs, the reply is not read, and nothing on
	 * screen changes.
	 */
	protected void postPersonalMessage() {
		new Thread(new Runnable(){

			@Override
			public void run() {
				int height = sp.getHeight();
				int weight = sp.getWeight();
				int sex = sp.getSex();
				// The birth date is the year followed by the month and day from intToZeroString,
				// with no separators between the parts.
				String born_date = sp.getBornYear() + "" + MessageUtil.intToZeroString(sp.getBornMonth()) + 
						MessageUtil.intToZeroString(sp.getBornDay());
				String user_id = sp.getUserId();
				// The request signature is the MD5 hash of HTTP_SIGN_HEAD joined with the stored
				// sign key.
				String sign = HttpUtils.md5(Constants.HTTP_SIGN_HEAD+sp.getSignKey());
				HttpUtils.postPersonalMessage(user_id, sign, height, weight,
						sex, born_date);
				
			}
			
		}).start();
		
	}
	/**
	 * 退出登录提示
	 */
	public void showExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.personal_text_unbound_dialog_title);
		builder.setMessage(R.string.personal_text_unbound_dialog_message);
		// The cancel listener is empty, so this button only dismisses the dialog.
		builder.setNegativeButton(R.string.personal_text_unbound_dialog_cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				
			}
		});
		builder.setPositiveButton(R.string.personal_text_unbound_dialog_exit, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				loginExit();
				
			}
		});
		
		builder.show();
	}
	
	/**
	 * 退出登录
	 */
	private void loginExit() {
		// Today's date, in Constants.DATE_FORMAT and the default locale, selects which day's sleep
		// and sport data are uploaded.
		SimpleDateFormat formatter = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
		Date curDate =  new Date(System.currentTimeMillis());//获取当前时间
		String today = formatter.format(curDate);
		HttpUtils.uploadSleep(this, today, sp);
		HttpUtils.uploadSport(this, today, sp);
		ProgressDialogUtil.showProgressDialog(this, "正在上传数据...");
		// This Handler is created on the main thread, so the delayed step runs there. The delay is
		// a fixed 3000 ms and does not wait for any result from the two upload calls.
		new Handler().postDelayed(new Runnable(){

			@Override
			public void run() {
				ProgressDialogUtil.cancelProgressDialog();
				sp.setPassword(null);
				// 发送广播
				Intent intent = new Intent(Constants.ACTION_LOGIN_EXIT);
				sendBroadcast(intent);
				PersonalActivity.this.finish();
				
			}
			
		}, 3000);
		
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the list entry and the receiver registration made in onCreate. unregisterReceiver
		// throws for a receiver that is not registered, so this call must stay matched with the
		// registerReceiver call in onCreate.
		Tab.currentActivityContextList.remove(this);
		unregisterReceiver(initReceiver);
	}

}
