/*
 * Drives a password-reset screen. The user first asks for a verification code for a phone number,
 * then submits that code with a new password typed twice. Each network call runs on a new worker
 * thread and passes its raw reply string to handMessage. handMessage posts the reply to the
 * activity's handler, so the callback methods update views on the main thread. A brace-wrapped
 * reply to the code request also starts a one-second timer that counts the request button down
 * from 60 before enabling it again; onDestroy cancels that timer.
 */
package com.telvitor.ble_bracelet_04.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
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
import com.telvitor.ble_bracelet_04.util.ToastNoRepeatUtil;

import java.util.Timer;
import java.util.TimerTask;

public class PasswordForgetActivity extends Activity implements View.OnClickListener {
	
	private static final String TAG = "PasswordForgetActivity";
	
	private TextView tv_back;
	private Button btn_get_identify_code;
	private Button btn_submit;

	private MyProgressDialog myProgressDialog;
	private EditText et_username;
	private EditText et_phone;
	private EditText et_new_password;
	private EditText et_new_password_confirm;
	private EditText et_identify_code;
	// msg
	private final String MSG_CALL_BACK = "MSG_CALL_BACK";
	/**
	 * Message.what codes the handler routes on: the code reply, the reset reply and one countdown
	 * tick.
	 */
	private final int MSG_IDENTIFY_CODE = 1001;
	private final int MSG_RESET_PASSWORD = 1002;
	private final int MSG_COUNT_DOWN = 1003;
	private Timer countDownTimer;
	/**
	 * Seconds currently shown on the code button. It is set back to 60 each time a countdown
	 * starts and lowered by one on each tick, always on the main thread.
	 */
	private int countDownTime = 60;	 
	
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_password_forget);
		
		initView();
	 }

	private void initView() {
		tv_back = (TextView) findViewById(R.id.password_forget_tv_back);
		btn_get_identify_code = (Button) findViewById(R.id.password_forget_btn_get_identify_code);
		btn_submit = (Button) findViewById(R.id.password_forget_btn_submit);
		et_username = (EditText) findViewById(R.id.password_forget_et_username);
		et_phone = (EditText) findViewById(R.id.password_forget_et_phone_number);
		et_new_password = (EditText) findViewById(R.id.password_forget_et_new_password);
		et_new_password_confirm = (EditText) findViewById(R.id.password_forget_et_new_password_confirm);
		et_identify_code = (EditText) findViewById(R.id.password_forget_et_identify_code);
		
		tv_back.setOnClickListener(this);
		btn_get_identify_code.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.password_forget_tv_back:
			// 隐藏软键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			boolean isOpen = imm.isActive();
			// isActive() only says the input method is in use; no view may hold focus.
			if (isOpen && this.getCurrentFocus() != null) {
				imm.hideSoftInputFromWindow(this.getCurrentFocus() .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			this.finish();
			break;
		case R.id.password_forget_btn_get_identify_code:
			// 获取验证码
			this.getIdentifyCode();
			
			break;
		case R.id.password_forget_btn_submit:
			this.postResetPassword();
			
			break;

		default:
			break;
		}
		
	}


	/**
	 * 重置密码
	 */
	private void postResetPassword() {
		// Checks run in a fixed order: all four fields non-empty, then the two passwords equal,
		// then the phone number format. The progress dialog appears and the request goes out only
		// when every check passes.
		final String phone = et_phone.getText().toString();
		final String identify_code = et_identify_code.getText().toString();
		final String new_password = et_new_password.getText().toString();
		final String new_password_confirm = et_new_password_confirm.getText().toString();
		
		// When any field is empty, the else branch shows a toast for only the first empty one, in
		// the order phone, code, new password, confirmation.
		if (phone.length() > 0 && identify_code.length() > 0 && new_password.length() > 0 
				&& new_password_confirm.length() > 0) {
			
			if (!new_password.equals(new_password_confirm)) {
				ToastNoRepeatUtil.show(this, getString(R.string.password_forget_password_different), Toast.LENGTH_LONG);
				return;
			} else {
				if (HttpUtils.isPhoneNumber(phone)) {
					ProgressDialogUtil.showProgressDialog(this, getString(R.string.password_forget_submiting_register));
					// The request runs off the main thread. The progress dialog stays up until the
					// handler cancels it on receiving MSG_RESET_PASSWORD.
					new Thread(new Runnable(){

						@Override
						public void run() {
							// 重置密码
							String callBack = HttpUtils.postResetPasswordMessage(phone, identify_code, new_password);
							handMessage(callBack, MSG_RESET_PASSWORD);
						}
						
					}).start();
				} else {
					ToastNoRepeatUtil.show(this, getString(R.string.password_forget_phone_wrong), Toast.LENGTH_LONG);
					return;
				}
			}
			
		} else {
			if (phone.length() <= 0) {
				ToastNoRepeatUtil.show(this, getString(R.string.password_forget_phone_is_null), Toast.LENGTH_LONG);
				return;
			} else if (identify_code.length() <= 0) {
				ToastNoRepeatUtil.show(this, getString(R.string.password_forget_identify_code_is_null), Toast.LENGTH_LONG);
				return;
			} else if (new_password.length() <= 0) {
				ToastNoRepeatUtil.show(this, getString(R.string.password_forget_new_password_is_null), Toast.LENGTH_LONG);
				return;
			} else if (new_password_confirm.length() <= 0) {
				ToastNoRepeatUtil.show(this, getString(R.string.password_forget_new_password_confirm_is_null), Toast.LENGTH_LONG);
				return;
			}
		}
		
	}


	/**
	 * 重置密码回调信息
	 * @param msg
	 */
	protected void resetPasswordCallBack(String msg) {
		// A null or empty reply and the HTTP_WRONG_CALL_BACK marker all count as a failed request
		// and get the same error toast. The timeout marker gets its own toast.
		if (msg != null && msg.length() != 0 && !msg.equals(Constants.HTTP_WRONG_CALL_BACK)) {
			if (msg.equals(Constants.HTTP_TIME_OUT)) {
				// 超时
				ToastNoRepeatUtil.show(this, getString(R.string.http_time_out), Toast.LENGTH_LONG);
			} else {
				// 判断是json
				if (msg.startsWith("{") && msg.endsWith("}")) {
					// Reached only for a reply wrapped in braces. A reply that is not wrapped, or
					// one JsonUtil cannot turn into an HttpInfo, ends the method with no toast at
					// all.
					HttpInfo httpInfo = JsonUtil.parseHttpCallBack(msg);
					if (httpInfo != null) {
						Log.i(TAG, ""+ httpInfo.getStatus() + httpInfo.getMessage() + httpInfo.getData());
						// Status 0 means the reset succeeded and closes the screen. Any other
						// status is passed to showErrorCause, which picks the message shown.
						if (httpInfo.getStatus() == 0) {
							ToastNoRepeatUtil.show(this, getString(R.string.password_forget_reset_password_success), Toast.LENGTH_LONG);
							this.finish();
						} else {
							// 错误原因
							HttpUtils.showErrorCause(this, httpInfo.getStatus());
						}
					} else {
						return;
					}
				} else {
					return;
				}
			}
			
		} else {
			ToastNoRepeatUtil.show(this, getString(R.string.password_forget_reset_password_http_error), Toast.LENGTH_LONG);
			return;
		}
		
	}


	/**
	 * 获得验证码
	 */
	private void getIdentifyCode() {
		final String phone_number = et_phone.getText().toString();
		// The phone number is validated before anything is shown. On success the progress dialog
		// stays up until the handler cancels it on receiving MSG_IDENTIFY_CODE.
		if (HttpUtils.isPhoneNumber(phone_number)) {
			// 验证手机号
			ProgressDialogUtil.showProgressDialog(this, getString(R.string.register_getting_identify_code));
			new Thread(new Runnable() {
				@Override
				public void run() {
					// 获得验证码，类型2：重置密码
					String callBack = HttpUtils.postGetIdentifyCodeMessage(phone_number, "2");
					handMessage(callBack, MSG_IDENTIFY_CODE);
				}
			}).start();
		} else {
			ToastNoRepeatUtil.show(this, getString(R.string.password_forget_phone_wrong), Toast.LENGTH_LONG);
			return;
		}
	}

	/**
	 * 获得验证码回调信息
	 * @param msg
	 */
	protected void identifyCodeCallBack(String msg) {
		// Failure and timeout replies are handled the same way as in resetPasswordCallBack.
		if (msg != null && msg.length() != 0 && !msg.equals(Constants.HTTP_WRONG_CALL_BACK)) {
			if (msg.equals(Constants.HTTP_TIME_OUT)) {
				// 超时
				ToastNoRepeatUtil.show(this, getString(R.string.http_time_out), Toast.LENGTH_LONG);
			} else {
				// 判断是json
				if (msg.startsWith("{") && msg.endsWith("}")) {
					// 倒计时
					btn_get_identify_code.setEnabled(false);
					// The button is disabled and the countdown starts for any brace-wrapped reply,
					// before the status is read. A non-zero status therefore also keeps the button
					// locked for the whole countdown.
					countDownTime = 60;
					countDownTimer = new Timer();
					// The TimerTask runs on the timer's own thread, so it only posts
					// MSG_COUNT_DOWN and leaves the button update to the handler on the main
					// thread. The first tick comes after 10 ms, then one every 1000 ms.
					countDownTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							handler.sendEmptyMessage(MSG_COUNT_DOWN);
							Log.i(TAG, "countDownTimer");
						}
					}, 10, 1000);
					
					HttpInfo httpInfo = JsonUtil.parseHttpCallBack(msg);
					if (httpInfo != null) {
						Log.i(TAG, ""+ httpInfo.getStatus() + httpInfo.getMessage() + httpInfo.getData());
						if (httpInfo.getStatus() == 0) {
							ToastNoRepeatUtil.show(this, getString(R.string.register_get_identify_code_success), Toast.LENGTH_LONG);
						} else {
							// 错误原因
							HttpUtils.showErrorCause(this, httpInfo.getStatus());
						}
					} else {
						return;
					}
				} else {
					return;
				}
			}
			
		} else {
			ToastNoRepeatUtil.show(this, getString(R.string.register_get_identify_code_error), Toast.LENGTH_LONG);
			return;
		}

	}
	// handler
	private Handler handler = new Handler(){
		// The handler is created along with the activity on the main thread. Every message is
		// therefore handled there, including those sent from worker threads and the timer thread.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_IDENTIFY_CODE:
				// 获得验证码回调
				ProgressDialogUtil.cancelProgressDialog();
				String identify_call_back = msg.getData().getString(MSG_CALL_BACK);
				Log.i(TAG, identify_call_back);
				identifyCodeCallBack(identify_call_back);
				break;
			// Each tick shows the current value and then lowers it. Starting at 60, the button
			// reads 60, 59 and so on down to 0. The tick that shows 0 cancels the timer and
			// restores the label, so 61 ticks span about 60 seconds.
			case MSG_COUNT_DOWN:
				// 倒计时
				btn_get_identify_code.setText(countDownTime + getString(R.string.register_count_down_end));
				// 倒计时到0时，取消计时器，取消禁用按钮
				if (countDownTime > 0) {
					countDownTime--;
				} else {
					// This stops further ticks. countDownTime stays at 0 until the next countdown
					// sets it back to 60.
					countDownTimer.cancel();
					btn_get_identify_code.setEnabled(true);
					btn_get_identify_code.setText(getString(R.string.register_get_identify_code));
				}
				break;
			case MSG_RESET_PASSWORD:
				// 重置密码回调
				ProgressDialogUtil.cancelProgressDialog();
				String reset_password_call_back = msg.getData().getString(MSG_CALL_BACK);
				resetPasswordCallBack(reset_password_call_back);
				break; 
			}
		}
	};
	
	/**
	 * Called from worker threads. It wraps the reply in a Bundle under MSG_CALL_BACK and sets what
	 * to msgType, so the handler can route the reply to the matching callback.
	 */
	protected void handMessage(String msg, int msgType) {
		Bundle bundle = new Bundle();
		bundle.putString(MSG_CALL_BACK, msg);
		Message message = new Message();
		message.setData(bundle);
		message.what = msgType;
		handler.sendMessage(message);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// a countdown still running would go on posting to the closed screen
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}
}
