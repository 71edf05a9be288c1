/*
 * Entry screen that sends the user either to login or to the main Tab. With a stored phone number
 * and password, it posts the login on a worker thread and passes the reply to the main thread
 * through handler. postLoginCallBack then stores the profile and opens Tab, or clears the password
 * and opens login on a credentials error. Without stored credentials, login opens after 3 s. JPush
 * is told of resume and pause, and the back key is swallowed.
 */
package com.telvitor.ble_bracelet_04.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import cn.jpush.android.api.InstrumentedActivity;
import cn.jpush.android.api.JPushInterface;

import com.telvitor.ble_bracelet_04.R;
import com.telvitor.ble_bracelet_04.Tab;
import com.telvitor.ble_bracelet_04.constant.Constants;
import com.telvitor.ble_bracelet_04.info.HttpInfo;
import com.telvitor.ble_bracelet_04.info.PersonalInfo;
import com.telvitor.ble_bracelet_04.util.HttpUtils;
import com.telvitor.ble_bracelet_04.util.JsonUtil;
import com.telvitor.ble_bracelet_04.util.SharedPreferenceUtil;
import com.telvitor.ble_bracelet_04.util.ToastNoRepeatUtil;

public class SplashActivity extends InstrumentedActivity {

	private SharedPreferenceUtil sp;
	private final String TAG = "SplashActivity";

	/**
	 * Marks the worker's reply inside handler; the reply string travels in the Bundle under
	 * BUNDLE_CALL_BACK.
	 */
	private final int MSG_LOGIN = 1001;
	private final String BUNDLE_CALL_BACK = "BUNDLE_CALL_BACK";

	private String phone;
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_splash);
		
		sp = new SharedPreferenceUtil(this);
		
		// This checks only for null; empty strings pass here and are handled in postLoginMessage.
		if (sp.getPhoneNumber()!=null && sp.getPassword()!=null) {
			postLoginMessage();
		}else {
			new Handler().postDelayed(new Runnable() { 
				@Override
				public void run() {
					Intent intent = new Intent(SplashActivity.this,LoginActivity.class);
					startActivity(intent);
					finish();
				}
			}, 3000);
		}
	}

	/**
	 * Opens Tab after the given delay in ms and finishes the splash. A delay of 0 still runs
	 * through the handler.
	 */
	private void init(int time){
		new Handler().postDelayed(new Runnable() { 
			@Override
			public void run() {
				startActivity(new Intent(SplashActivity.this,Tab.class));
				finish();
			}
		}, time);
	}

	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(getApplicationContext());
	};

	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(getApplicationContext());
	};

	private void postLoginMessage(){
		phone = sp.getPhoneNumber();
		password = sp.getPassword();
		// Empty strings or a bad phone number show a toast, then the login screen opens.
		if (phone.length() > 0 && password.length() > 0) {
			if (HttpUtils.isPhoneNumber(phone)) { 
				// The request runs off the main thread; the toast and activity start that follow
				// it happen in postLoginCallBack, back on the main thread.
				new Thread(new Runnable() {  
					@Override
					public void run() {
						String loginResult = HttpUtils.postLoginMessage(phone, password);
						Bundle bundle = new Bundle();
						bundle.putString(BUNDLE_CALL_BACK, loginResult); 
						Message msg = new Message();
						msg.setData(bundle);
						msg.what = MSG_LOGIN;
						handler.sendMessage(msg);
					}
				}).start(); 
			} else {
				// 电话号码格式错误
				ToastNoRepeatUtil.show(this, getString(R.string.register_phone_wrong), Toast.LENGTH_LONG);
				startActivity(new Intent(this, LoginActivity.class));
				finish();
			}  
		}else{
			if (phone.length() <= 0) {
				// 电话号码不能为空
				ToastNoRepeatUtil.show(this, getString(R.string.login_text_phone_is_null), Toast.LENGTH_LONG);
			}else {
				// 密码不能为空
				ToastNoRepeatUtil.show(this, getString(R.string.login_text_password_is_null), Toast.LENGTH_LONG);
			}
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		}
	}

	protected void postLoginCallBack(String msg){
		// do/while(false) lets each bad reply break out to the shared init(2000). A null, empty,
		// wrong-callback, non-JSON or unparsable reply therefore still opens Tab after 2 s, just
		// as success does.
		do {
			if (msg == null || msg.length() == 0 || msg.equals(Constants.HTTP_WRONG_CALL_BACK)) {
				break;
			}else if(msg.equals(Constants.HTTP_TIME_OUT)){
				// A timeout opens Tab at once and keeps the stored credentials.
				init(0);
				return;
			}else  if(msg.startsWith("{") && msg.endsWith("}")){
				HttpInfo info = JsonUtil.parseHttpCallBack(msg);
				if (info == null) {
					break;
				}
				Log.i(TAG,info.getStatus()+info.getMessage()+info.getData());
				// Status 0 copies the returned profile into preferences; a status other than 0 or
				// 8 skips this and falls through to init(2000).
				if (info.getStatus() == 0) {
					PersonalInfo personalInfo = JsonUtil.parsePersonalMessage(info.getData());
					sp.setSignKey(personalInfo.getSign_key());
					sp.setUserId(personalInfo.getUser_id());
					sp.setUserName(personalInfo.getName());
					sp.setSex(personalInfo.getSex());
					sp.setHeight(personalInfo.getHeight());
					sp.setWeight(personalInfo.getWeight());
					sp.setBornYear(personalInfo.getBorn_year());
					sp.setBornMonth(personalInfo.getBorn_month());
					sp.setBornDay(personalInfo.getBorn_day());
					System.out.println(sp.getUserId()+","+sp.getUserName()+","+sp.getSex()+","+sp.getHeight()+","+sp.getWeight()+","+
					sp.getBornYear()+","+sp.getBornMonth()+","+sp.getBornDay());
				}else if(info.getStatus() == 8){
					ToastNoRepeatUtil.show(this, getString(R.string.login_text_login_wrong), Toast.LENGTH_LONG);
					// Clearing the password makes the null check in onCreate send the next launch
					// straight to login. The return skips init, so Tab is not opened.
					sp.setPassword(null);
					new Handler().postDelayed(new Runnable() { 
						@Override
						public void run() {
							Intent intent = new Intent(SplashActivity.this,LoginActivity.class);
							startActivity(intent);
							finish();
						}
					}, 2000);
					return;
				}
			}else {
				break;
			}
		}while(false);
		init(2000);
	}

	/**
	 * Created as a field on the main thread, so handleMessage runs there even though the message
	 * is sent from the worker thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_LOGIN:
				String loginResult = msg.getData().getString(BUNDLE_CALL_BACK);
				postLoginCallBack(loginResult);
				break;
			}
		};
	}; 

	/**
	 * 按键的处理方法
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
		// Back is consumed and ignored, so the splash cannot be left while the login decision is
		// pending.
		case KeyEvent.KEYCODE_BACK: 
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	} 
}
