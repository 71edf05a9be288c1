/*
 * Changes the signed-in user's password. The three fields are validated on the UI thread, and the
 * request goes out on a worker thread with the stored user id and a sign value hashed from a
 * constant prefix and the stored sign key. The raw response returns through the Handler to
 * changePasswordCallBack. On status 0 the new password is saved in SharedPreferenceUtil and the
 * screen closes; other statuses go to HttpUtils.showErrorCause. The old_password and new_password
 * fields carry the submitted values from the click to the callback.
 */
package com.telvitor.ble_bracelet_04.ui;

import android.app.Activity;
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
import com.telvitor.ble_bracelet_04.constant.Constants;
import com.telvitor.ble_bracelet_04.info.HttpInfo;
import com.telvitor.ble_bracelet_04.util.HttpUtils;
import com.telvitor.ble_bracelet_04.util.JsonUtil;
import com.telvitor.ble_bracelet_04.util.ProgressDialogUtil;
import com.telvitor.ble_bracelet_04.util.SharedPreferenceUtil;
import com.telvitor.ble_bracelet_04.util.ToastNoRepeatUtil;

public class PasswordChangeActivity extends Activity implements View.OnClickListener{
	private final String TAG = "PasswordChangeActivity";
	
	/**
	 * Bundle key and message code shared by the worker thread and handleMessage; both must use
	 * these same fields.
	 */
	private final String MSG_CALL_BACK = "BUNDLE_STRING";
	private final int MSG_WHAT = 1001;
	
	private SharedPreferenceUtil sp;
	
	private EditText et_old_password, et_new_password, et_new_password_confirm;
	private TextView tv_back;
	private Button btn_submit;
	
	/**
	 * Set on each submit and read later on the UI thread; new_password is the value stored when
	 * the server accepts the change.
	 */
	private String old_password, new_password;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_password_change);
		
		sp = new SharedPreferenceUtil(this);
		
		initView();

	}

	private void initView() {
		et_old_password = (EditText) findViewById(R.id.password_change_et_old_password);
		et_new_password = (EditText) findViewById(R.id.password_change_et_new_password);
		et_new_password_confirm = (EditText) findViewById(R.id.password_change_et_new_password_confirm);
		
		tv_back = (TextView) findViewById(R.id.password_change_tv_back);
		
		btn_submit = (Button) findViewById(R.id.password_change_btn_submit);
		btn_submit.setOnClickListener(this);
		tv_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.password_change_tv_back:
			finish();
			break;
			
		case R.id.password_change_btn_submit:
			postChangePassword();
			break;

		default:
			break;
		}		
	}

	private void postChangePassword() {
		old_password = et_old_password.getText().toString();
		new_password = et_new_password.getText().toString();
		String new_password_confirm = et_new_password_confirm.getText().toString();
		
		// All three fields must be non-empty before the match check. Otherwise the first empty one
		// in the order old, new, confirm picks the toast; for example old "a", new "" and confirm
		// "" shows the new-password hint.
		if(old_password.length() > 0 && new_password.length() > 0 && new_password_confirm.length() > 0){
			
			if(new_password.equals(new_password_confirm)){				
				ProgressDialogUtil.showProgressDialog(PasswordChangeActivity.this, getString(R.string.password_change_text_password_changing));
				
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						// The sign parameter is the md5 of Constants.HTTP_SIGN_HEAD joined with
						// the sign key that LoginActivity stored. Both preference reads happen on
						// the worker thread.
						String mCallBack = HttpUtils.postChangePasswordMessage(sp.getUserId(),HttpUtils.md5(Constants.HTTP_SIGN_HEAD+sp.getSignKey()), old_password, new_password);

						Bundle bundle = new Bundle();
						bundle.putString(MSG_CALL_BACK, mCallBack);
						Message msg = new Message();
						msg.setData(bundle);
						msg.what = MSG_WHAT;
						handler.sendMessage(msg);
					}
				}).start();
			}else{
				ToastNoRepeatUtil.show(PasswordChangeActivity.this, getString(R.string.password_change_text_new_password_not_same), Toast.LENGTH_LONG);
			}
			
									
			
		}else if(old_password.length() <= 0){
			ToastNoRepeatUtil.show(PasswordChangeActivity.this, getString(R.string.password_change_text_old_password_hint), Toast.LENGTH_LONG);
		}else if(new_password.length() <= 0){
			ToastNoRepeatUtil.show(PasswordChangeActivity.this, getString(R.string.password_change_text_new_password_hint), Toast.LENGTH_LONG);
		}else if(new_password_confirm.length() <= 0){
			ToastNoRepeatUtil.show(PasswordChangeActivity.this, getString(R.string.password_change_text_new_password_confirm_hint), Toast.LENGTH_LONG);
		}
		
	}

	/**
	 * Built while the activity is constructed on the main thread, so the callback can close the
	 * dialog, show toasts and finish the activity.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_WHAT:
				// The dialog is closed first so it disappears whatever the response turns out to
				// be.
				ProgressDialogUtil.cancelProgressDialog();
				
				String change_call_back = msg.getData().getString(MSG_CALL_BACK);
				Log.i(TAG, change_call_back);
				
				changePasswordCallBack(change_call_back);
				break;

			default:
				break;
			}
		}
	};
	
	protected void changePasswordCallBack(String callBack) {
		// Checks run in order: null, empty or the error sentinel give the internet-error toast,
		// then the timeout sentinel, then only brace-wrapped text is parsed. Any other text shows
		// nothing.
		if(callBack == null || callBack.length() == 0 || callBack.equals(Constants.HTTP_WRONG_CALL_BACK)){
			ToastNoRepeatUtil.show(PasswordChangeActivity.this, getString(R.string.http_internet_error), Toast.LENGTH_LONG);
			return;
		}else if( callBack.equals(Constants.HTTP_TIME_OUT)){
			ToastNoRepeatUtil.show(PasswordChangeActivity.this, getString(R.string.http_time_out), Toast.LENGTH_LONG);
			return;
		}else if( callBack.startsWith("{") && callBack.endsWith("}")){
			HttpInfo httpCallBack = JsonUtil.parseHttpCallBack(callBack);
			if(httpCallBack != null){
				Log.i(TAG, httpCallBack.getStatus()+httpCallBack.getMessage()+httpCallBack.getData());
				
				// Status 0 means the server accepted the change; any other code goes to
				// showErrorCause.
				if(httpCallBack.getStatus() == 0){
					ToastNoRepeatUtil.show(PasswordChangeActivity.this, getString(R.string.password_change_text_change_success), Toast.LENGTH_LONG);					
					
					// The stored password is updated so the preferences match the password the
					// server now holds.
					sp.setPassword(new_password);
					
					finish();
				}else{
					HttpUtils.showErrorCause(this,httpCallBack.getStatus());
				}
			}			
		}
	}
}
