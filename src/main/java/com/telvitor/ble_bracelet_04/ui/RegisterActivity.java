/*
 * Runs the account registration screen: it gathers name, phone, verification code, password twice,
 * sex, height, weight and birth date, checks them, and submits them on a worker thread. Both
 * network calls run off the main thread and return their reply text through handMessage to the
 * handler. The handler closes the progress dialog and passes the reply to identifyCodeCallBack or
 * registerCallBack. A reply to a code request that is wrapped in braces starts a Timer ticking
 * once a second. The handler counts down on each tick and re-enables the code button at zero, and
 * onDestroy cancels any timer still running.
 */
package com.telvitor.ble_bracelet_04.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.telvitor.ble_bracelet_04.R;
import com.telvitor.ble_bracelet_04.constant.Constants;
import com.telvitor.ble_bracelet_04.info.HttpInfo;
import com.telvitor.ble_bracelet_04.util.HttpUtils;
import com.telvitor.ble_bracelet_04.util.JsonUtil;
import com.telvitor.ble_bracelet_04.util.MessageUtil;
import com.telvitor.ble_bracelet_04.util.ProgressDialogUtil;
import com.telvitor.ble_bracelet_04.util.ToastNoRepeatUtil;

import java.util.Timer;
import java.util.TimerTask;

public class RegisterActivity extends Activity implements View.OnClickListener {
	private TextView tv_back, tv_height, tv_weight, tv_borndate;
	private EditText et_name, et_phone, et_pwd, et_pwd_confirm,
			et_identify_code;
	private Button btn_identify_code, btn_register;
	private ToggleButton tbtn_sex;
	private CheckBox checkbox;
	private MyProgressDialog myProgressDialog;
	/**
	 * Null until the first brace-wrapped code reply. A new Timer is created for each such reply,
	 * which is why onDestroy checks it for null.
	 */
	private Timer countDownTimer;

	private final static String TAG = "RegisterActivity";
	private final int MSG_IDENTIFY_CODE = 1001;
	private final int MSG_REGISTER = 1002;
	private final int MSG_COUNT_DOWN = 1003;
	/**
	 * Bundle key shared by handMessage, which writes the reply, and the handler, which reads it.
	 */
	private final String MSG_CALL_BACK = "MSG_CALL_BACK";
	/**
	 * Seconds shown on the code button; identifyCodeCallBack resets it to 60 before each
	 * countdown.
	 */
	private int countDownTime = 60;

	/**
	 * Zero and the empty born_date mean not yet chosen, and postRegisterMessage refuses to submit
	 * while any is unset. In the shown code only the public setters below change them, and the
	 * dialogs opened in onClick receive this activity.
	 */
	private int height = 0;
	private int weight = 0;
	private String born_date = "";// 出生日期
	/**
	 * Becomes 2 while the sex toggle is checked and 1 while unchecked; it is sent as text, e.g.
	 * "2".
	 */
	private int sex = 1;// 默认男

	/**
	 * Built during activity construction on the main thread, so handleMessage runs there. The
	 * worker threads and the Timer thread reach the views only by posting messages to it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_IDENTIFY_CODE:
				ProgressDialogUtil.cancelProgressDialog();
				String identify_call_back = msg.getData().getString(
						MSG_CALL_BACK);
				Log.i(TAG, identify_call_back);
				identifyCodeCallBack(identify_call_back);
				break;
			case MSG_REGISTER:
				ProgressDialogUtil.cancelProgressDialog();
				String register_call_back = msg.getData()
						.getString(MSG_CALL_BACK);
				Log.i(TAG, register_call_back);
				registerCallBack(register_call_back);
				break;
			case MSG_COUNT_DOWN:
				// The label shows the value before it is decremented. Starting at 60, ticks show
				// 60 down to 0, and on the zero tick the timer stops and the label goes back to
				// the get-code text, so there are 61 ticks in all.
				btn_identify_code.setText(countDownTime
						+ getString(R.string.register_count_down_end));
				if (countDownTime > 0) {
					countDownTime--;
				} else {
					countDownTimer.cancel();
					btn_identify_code.setEnabled(true);
					btn_identify_code
							.setText(getString(R.string.register_get_identify_code));
				}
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
		setContentView(R.layout.activity_register);
		initView();
	}

	private void initView() {
		tv_back = (TextView) findViewById(R.id.register_tv_back);
		tv_height = (TextView) findViewById(R.id.register_tv_height);
		tv_weight = (TextView) findViewById(R.id.register_tv_weight);
		tv_borndate = (TextView) findViewById(R.id.register_tv_borndate);
		et_name = (EditText) findViewById(R.id.register_et_username);
		et_phone = (EditText) findViewById(R.id.register_et_phone);
		et_pwd = (EditText) findViewById(R.id.register_et_password);
		et_pwd_confirm = (EditText) findViewById(R.id.register_et_password_confirm);
		et_identify_code = (EditText) findViewById(R.id.register_et_identify_code);
		btn_identify_code = (Button) findViewById(R.id.register_btn_identify_code);
		btn_register = (Button) findViewById(R.id.register_btn_register);
		tbtn_sex = (ToggleButton) findViewById(R.id.register_tbtn_sex);
		checkbox = (CheckBox) findViewById(R.id.register_checkbox);

		tv_back.setOnClickListener(this);
		tv_height.setOnClickListener(this);
		tv_weight.setOnClickListener(this);
		tv_borndate.setOnClickListener(this);
		btn_identify_code.setOnClickListener(this);
		btn_register.setOnClickListener(this);

		// Keeps sex in step with the toggle so the value submitted matches what the user last
		// picked.
		tbtn_sex.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					sex = 2;
				} else {
					sex = 1;
				}
			}
		});

		// The register button is usable only while the checkbox is ticked; its state before the
		// first change comes from the layout.
		checkbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					btn_register.setEnabled(true);
				} else {
					btn_register.setEnabled(false);
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_tv_back:
			// Closes the soft keyboard before leaving the screen so it does not stay open over the
			// previous one.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			boolean isOpen = imm.isActive();
			// getCurrentFocus() is null when no view holds focus.
			if (isOpen && getCurrentFocus() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS
				);
			}
			finish();
			break;
		case R.id.register_btn_identify_code:
			getIdentifyCode();
			break;
		case R.id.register_tv_height:
			HeightSetDialog heightDialog = new HeightSetDialog(this);
			heightDialog.show();
			break;
		case R.id.register_tv_weight:
			WeightSetDialog weightDialog = new WeightSetDialog(this);
			weightDialog.show();
			break;
		case R.id.register_tv_borndate:
			BornSetDialog bornSetDialog = new BornSetDialog(this);
			bornSetDialog.show();
			break;
		case R.id.register_btn_register:
			postRegisterMessage();
			break;
		default:
			break;
		}

	}

	/**
	 * Checks that every field is filled, then that the passwords match, then the phone format, and
	 * only then shows progress and posts. Each failure shows one toast and returns without a
	 * network call.
	 */
	private void postRegisterMessage() {
		// 获取输入框数据

		final String user_name = et_name.getText().toString().trim();
		// Only the user name is trimmed; the other fields are sent exactly as typed, spaces
		// included.
		final String phone_number = et_phone.getText().toString();
		final String identify_code = et_identify_code.getText().toString();
		final String pwd = et_pwd.getText().toString();
		String pwd_confirm = et_pwd_confirm.getText().toString();

		// 校验空
		if (user_name.length() > 0 && phone_number.length() > 0
				&& identify_code.length() > 0 && pwd.length() > 0
				&& pwd_confirm.length() > 0 && height > 0 && weight > 0
				&& born_date.length() > 0) {
			// 校验密码是否一致
			if (!pwd.equals(pwd_confirm)) {
				// The mismatch is checked before the phone format, so with both wrong only this
				// toast appears.
				ToastNoRepeatUtil.show(this,
						getString(R.string.register_password_different),
						Toast.LENGTH_LONG);
				return;
			}
			// 校验手机
			if (!HttpUtils.isPhoneNumber(phone_number)) {
				ToastNoRepeatUtil.show(this,
						getString(R.string.register_phone_wrong),
						Toast.LENGTH_LONG);
				return;
			}
			// 开始请求发送信息
			ProgressDialogUtil
					.showProgressDialog(
							this,
							getString(R.string.register_submiting_register));

			// The request blocks, so it runs off the main thread. Numbers become strings by
			// concatenation, e.g. height 170 becomes "170".
			new Thread(new Runnable() {

				@Override
				public void run() {
					String json = HttpUtils.postRegisterMessage(user_name,
							phone_number, identify_code, pwd, sex + "",
							height + "", weight + "", born_date);
					handMessage(json, MSG_REGISTER);
				}
			}).start();
		} else if (user_name.length() <= 0) {
			// The chain reports only the first empty field in this order: name, phone, code,
			// password, confirmation, height, weight, birth date.
			ToastNoRepeatUtil.show(this,
					getString(R.string.register_username_is_null),
					Toast.LENGTH_LONG);
		} else if (phone_number.length() <= 0) {
			ToastNoRepeatUtil.show(this,
					getString(R.string.register_phone_is_null),
					Toast.LENGTH_LONG);
		} else if (identify_code.length() <= 0) {
			ToastNoRepeatUtil.show(this,
					getString(R.string.register_identify_code_is_null),
					Toast.LENGTH_LONG);
		} else if (pwd.length() <= 0) {
			ToastNoRepeatUtil.show(this,
					getString(R.string.register_password_is_null),
					Toast.LENGTH_LONG);
		} else if (pwd_confirm.length() <= 0) {
			ToastNoRepeatUtil.show(this,
					getString(R.string.register_password_confirm_is_null),
					Toast.LENGTH_LONG);
		} else if (height <= 0) {
			ToastNoRepeatUtil.show(this,
					getString(R.string.register_height_is_null),
					Toast.LENGTH_LONG);
		} else if (weight <= 0) {
			ToastNoRepeatUtil.show(this,
					getString(R.string.register_weight_is_null),
					Toast.LENGTH_LONG);
		} else if (born_date.length() <= 0) {
			ToastNoRepeatUtil.show(this,
					getString(R.string.register_borndate_is_null),
					Toast.LENGTH_LONG);
		} else {
			ToastNoRepeatUtil.show(this,
					getString(R.string.register_some_are_empty),
					Toast.LENGTH_LONG);
		}

	}

	/**
	 * A null, empty or wrong-callback reply shows the network error, and the timeout marker shows
	 * the timeout toast. Any other reply counts only if it is wrapped in braces and parses;
	 * otherwise nothing is shown.
	 */
	protected void registerCallBack(String msg) {
		if (msg == null || msg.length() == 0 || msg.equals(Constants.HTTP_WRONG_CALL_BACK)) {
			ToastNoRepeatUtil.show(this,
					getString(R.string.http_internet_error),
					Toast.LENGTH_LONG);

		} else if (msg.equals(Constants.HTTP_TIME_OUT)) {
			ToastNoRepeatUtil.show(this,
					getString(R.string.http_time_out), Toast.LENGTH_LONG);
		} else {
			// 进行校验
			if (msg.startsWith("{") && msg.endsWith("}")) {
				// Status 0 means success and closes the screen; any other status is handed to
				// showErrorCause for its message.
				HttpInfo httpInfo = JsonUtil.parseHttpCallBack(msg);
				if (httpInfo != null) {
					Log.i(TAG,
							(httpInfo.getStatus() + httpInfo.getMessage() + httpInfo
									.getData()));
					if (httpInfo.getStatus() == 0) {
						ToastNoRepeatUtil.show(this,
								getString(R.string.register_success),
								Toast.LENGTH_LONG);
						finish();
					} else {
						HttpUtils.showErrorCause(this,
								httpInfo.getStatus());
					}
				}
			}
		}

	}

	// 获取验证码
	private void getIdentifyCode() {
		// The phone is validated before any dialog or thread starts, so a bad number costs no
		// request.
		final String phone_number = et_phone.getText().toString();
		// 校验手机
		if (!HttpUtils.isPhoneNumber(phone_number)) {
			ToastNoRepeatUtil.show(this,
					getString(R.string.register_phone_wrong),
					Toast.LENGTH_LONG);
		} else {
			// 获取验证码
			ProgressDialogUtil
					.showProgressDialog(
							this,
							getString(R.string.register_getting_identify_code));
			new Thread(new Runnable() {

				@Override
				public void run() {
					// The blocking request runs on this worker thread; its reply reaches the main
					// thread through handMessage.
					String json = HttpUtils.postGetIdentifyCodeMessage(
							phone_number, "1");
					handMessage(json, MSG_IDENTIFY_CODE);
				}
			}).start();
		}
	}

	/**
	 * Follows the same reply checks as registerCallBack, but it shows its own error toast and
	 * starts the resend countdown instead of closing the screen.
	 */
	protected void identifyCodeCallBack(String msg) {
		if (msg == null || msg.length() == 0 || msg.equals(Constants.HTTP_WRONG_CALL_BACK)) {
			ToastNoRepeatUtil.show(this,
					getString(R.string.register_get_identify_code_error),
					Toast.LENGTH_LONG);

		} else if (msg.equals(Constants.HTTP_TIME_OUT)) {
			ToastNoRepeatUtil.show(this,
					getString(R.string.http_time_out), Toast.LENGTH_LONG);
		} else {
			// 进行校验
			if (msg.startsWith("{") && msg.endsWith("}")) {
				// The countdown starts for any brace-wrapped reply, before its status is read, so
				// the button stays locked for the full countdown even when the status is not 0.
				btn_identify_code.setEnabled(false);
				countDownTime = 60;
				countDownTimer = new Timer();
				// The first tick comes after 10 ms and then one every 1000 ms; each tick only
				// posts MSG_COUNT_DOWN so the label changes on the main thread.
				countDownTimer.schedule(new TimerTask() {

					@Override
					public void run() {
						handler.sendEmptyMessage(MSG_COUNT_DOWN);
						Log.i(TAG, "countDownTimer");
					}
				}, 10, 1000);

				HttpInfo httpInfo = JsonUtil.parseHttpCallBack(msg);
				if (httpInfo != null) {
					Log.i(TAG,
							(httpInfo.getStatus() + httpInfo.getMessage() + httpInfo
									.getData()));
					if (httpInfo.getStatus() == 0) {
						ToastNoRepeatUtil.show(this,
								getString(R.string.register_get_identify_code_success),
								Toast.LENGTH_LONG);
					} else {
						HttpUtils.showErrorCause(this,
								httpInfo.getStatus());
					}
				}
			}
		}

	}

	/*
	 * 发送handler
	 */
	protected void handMessage(String str, int what) {
		// Safe to call from any thread: the reply goes into a Bundle under MSG_CALL_BACK and
		// `what` selects the handler branch.
		Bundle bundle = new Bundle();
		bundle.putString(MSG_CALL_BACK, str);
		Message message = new Message();
		message.setData(bundle);
		message.what = what;
		handler.sendMessage(message);
	}

	/**
	 * Updates the label and the value sent on submit together; any value above 0 passes the
	 * emptiness check.
	 */
	public void setHeight(int height) {
		tv_height.setText(height + getString(R.string.personal_text_height_cm));
		this.height = height;
	}

	public void setWeight(int weight) {
		tv_weight.setText(weight + getString(R.string.personal_text_weight_kg));
		this.weight = weight;
	}

	/**
	 * The stored date uses the same text as the label, e.g. 1990, 3, 7 becomes "1990-03-07"
	 * (intToZeroString pads to two digits).
	 */
	public void setBornDate(int year, int month, int day) {
		tv_borndate.setText(year + "-" + MessageUtil.intToZeroString(month)
				+ "-" + MessageUtil.intToZeroString(day));
		born_date = year + "-" + MessageUtil.intToZeroString(month) + "-"
				+ MessageUtil.intToZeroString(day);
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
