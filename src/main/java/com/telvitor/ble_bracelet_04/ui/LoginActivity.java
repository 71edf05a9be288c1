/*
 * Signs a user in with a phone number and password. Input is checked on the UI thread, and the
 * HTTP login runs on a worker thread. The worker hands the raw response string back through a
 * Handler message, and postLoginCallBack reads it on the UI thread. On success the returned
 * profile fields, plus the phone and password as entered, are written to SharedPreferenceUtil, the
 * Tab screen opens with LOGIN_NEED set to false, and this screen finishes. The register and
 * forgot-password links open their own screens.
 */
package com.telvitor.ble_bracelet_04.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telvitor.ble_bracelet_04.R;
import com.telvitor.ble_bracelet_04.Tab;
import com.telvitor.ble_bracelet_04.constant.Constants;
import com.telvitor.ble_bracelet_04.info.HttpInfo;
import com.telvitor.ble_bracelet_04.info.PersonalInfo;
import com.telvitor.ble_bracelet_04.util.HttpUtils;
import com.telvitor.ble_bracelet_04.util.JsonUtil;
import com.telvitor.ble_bracelet_04.util.ProgressDialogUtil;
import com.telvitor.ble_bracelet_04.util.SharedPreferenceUtil;
import com.telvitor.ble_bracelet_04.util.ToastNoRepeatUtil;

public class LoginActivity extends Activity implements View.OnClickListener{
	private final String TAG = "LoginActivity";
	
	private SharedPreferenceUtil sp;
	private TextView tv_register, tv_password_forget;
	private EditText et_phone, et_password;
	private Button btn_login;
	
	/**
	 * Set by postLoginMessage before the request starts and read again in postLoginCallBack to
	 * store the credentials, so they hold the values from the latest submit.
	 */
	private String phone, password;
	
	/**
	 * Message code and bundle key that link the worker thread's result to the matching case in
	 * handleMessage; both sides must use these same fields.
	 */
	private final int MSG_LOGIN = 1001;
	private final String BUNDLE_CALL_BACK = "BUNDLE_CALL_BACK";
	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there,
	 * where the dialog can be closed and toasts shown.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_LOGIN:
				// The progress dialog is closed before the response is examined, so it goes away
				// whatever the outcome.
				ProgressDialogUtil.cancelProgressDialog();
				String callBack = msg.getData().getString(BUNDLE_CALL_BACK);
				postLoginCallBack(callBack);
				break;

			default:
				break;
			}			
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		
		sp = new SharedPreferenceUtil(this);
		
		//登录界面初始化
		initView();
	}

	private void initView() {
		tv_register = (TextView) findViewById(R.id.login_tv_register);
		tv_password_forget = (TextView) findViewById(R.id.login_tv_password_forget);
		
		et_phone = (EditText) findViewById(R.id.login_et_phone_number);
		et_password = (EditText)findViewById(R.id.login_et_password);
		
		btn_login = (Button) findViewById(R.id.login_btn_login);
		
		// Prefills the number stored by the last successful login, which postLoginCallBack saves
		// with setPhoneNumber.
		if(sp.getPhoneNumber() != null){
			et_phone.setText(sp.getPhoneNumber());
		}
		
		tv_register.setOnClickListener(this);
		tv_password_forget.setOnClickListener(this);
		btn_login.setOnClickListener(this);
	}
	
	/**
	 * 经过参数验证,进入Http请求POST登录的异步任务
	 */
	private void postLoginMessage() {
		phone = et_phone.getText().toString();
		password = et_password.getText().toString();
		
		// Emptiness is checked before format. For example, phone "" with password "x" shows the
		// phone-empty toast, and if both are empty the phone message wins.
		if(phone.length() > 0 && password.length() > 0 ){
			if(HttpUtils.isPhoneNumber(phone)){
				ProgressDialogUtil.showProgressDialog(LoginActivity.this,getString(R.string.login_text_logining));
				
				// The network call runs off the UI thread; the worker only packs the raw response
				// string into a message and never touches views.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						String callBack  = HttpUtils.postLoginMessage(phone, password);
						
						Bundle bundle = new Bundle();
						bundle.putString(BUNDLE_CALL_BACK, callBack);
						
						Message msg = new Message();
						msg.setData(bundle);
						msg.what = MSG_LOGIN;
						handler.sendMessage(msg);
					}
				}).start();
				
			}else{
				ToastNoRepeatUtil.show(this, getString(R.string.register_phone_wrong), Toast.LENGTH_LONG);
			}			
		}else{
			if(phone.length() <= 0){
				ToastNoRepeatUtil.show(this, getString(R.string.login_text_phone_is_null), Toast.LENGTH_LONG);
			}else{
				ToastNoRepeatUtil.show(this, getString(R.string.login_text_password_is_null), Toast.LENGTH_LONG);
			}
			
		}
	}

	/**
	 * 解析POST登录异步任务返回的JSON数据
	 */
	protected void postLoginCallBack(String callBack) {
		// Checks run in order: null, empty or the error sentinel, then the timeout sentinel, then
		// only text wrapped in braces is parsed. Any other text falls through with no message
		// shown.
		if( callBack == null || callBack.length() == 0 || callBack.equals(Constants.HTTP_WRONG_CALL_BACK) ){
        	ToastNoRepeatUtil.show(this, getString(R.string.login_text_login_error), Toast.LENGTH_LONG);
			return ;
		}else if(callBack.equals(Constants.HTTP_TIME_OUT)){//-2表示不能连接到服务器
			ToastNoRepeatUtil.show(this, getString(R.string.http_time_out), Toast.LENGTH_LONG);
			return ;
		}else if( callBack.startsWith("{") && callBack.endsWith("}")){			
			HttpInfo httpInfo =	JsonUtil.parseHttpCallBack(callBack);
        
			// If parsing yields null, nothing is shown and the user stays on this screen.
			if(httpInfo != null){
				Log.i(TAG, httpInfo.getStatus()+httpInfo.getMessage());
			
				// Status 0 means success; any other status is passed to HttpUtils.showErrorCause
				// to pick the message.
				if(httpInfo.getStatus() == 0){
					ToastNoRepeatUtil.show(this, getString(R.string.login_text_login_success), Toast.LENGTH_LONG);
					
					PersonalInfo personalInfo = JsonUtil.parsePersonalMessage(httpInfo.getData());
					
					sp.setSignKey(personalInfo.getSign_key());
					sp.setUserId(personalInfo.getUser_id());
					sp.setUserName(personalInfo.getName());
					sp.setSex(personalInfo.getSex());
					sp.setHeight(personalInfo.getHeight());
					sp.setWeight(personalInfo.getWeight());
					sp.setBornYear(personalInfo.getBorn_year());
					sp.setBornMonth(personalInfo.getBorn_month());
					sp.setBornDay(personalInfo.getBorn_day());
					
					System.out.println(sp.getUserId()+sp.getUserName()+sp.getSex()+
							sp.getHeight()+sp.getWeight()+sp.getBornYear()+sp.getBornMonth()+sp.getBornDay());
					
					// The phone and password are saved from the values submitted, not from the
					// server reply, so initView can prefill the phone next time.
					sp.setPhoneNumber(phone);
					sp.setPassword(password);					
					
					Intent intent = new Intent(LoginActivity.this, Tab.class);
					intent.putExtra("LOGIN_NEED", false);
					startActivity(intent);
					// Finishing removes the login screen, so pressing back in Tab does not return
					// here.
					finish();
				}else{
					HttpUtils.showErrorCause(this,httpInfo.getStatus());
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn_login:
			postLoginMessage();
			break;
			
		case R.id.login_tv_register:
			Intent intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);
			break;
			
		case R.id.login_tv_password_forget:
			Intent intent1 = new Intent(this, PasswordForgetActivity.class);
			startActivity(intent1);
			break;

		default:
			break;
		}		
	}
	
}
