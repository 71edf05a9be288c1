/*
 * Shows the bracelet settings screen and sends each row tap to the screen or dialog it belongs to.
 * It keeps connection, reminder, default-UI and version labels current through a broadcast
 * receiver registered in onCreate and unregistered in onDestroy. Two update checks run on worker
 * threads. The app check reports back through the main-thread handler. The firmware check compares
 * the server version with mFirmwareRevisionCur and opens the OAD screen when the bracelet is bound
 * and connected. mFirmwareRevisionCur is seeded by init, cleared on disconnect and replaced when a
 * firmware-revision broadcast arrives.
 */
package com.telvitor.ble_bracelet_04.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvitor.ble_bracelet_04.R;
import com.telvitor.ble_bracelet_04.Tab;
import com.telvitor.ble_bracelet_04.constant.Constants;
import com.telvitor.ble_bracelet_04.info.HttpInfo;
import com.telvitor.ble_bracelet_04.info.VersionInfo;
import com.telvitor.ble_bracelet_04.oad.OadActivity;
import com.telvitor.ble_bracelet_04.oad.OadUtil;
import com.telvitor.ble_bracelet_04.util.HttpUtils;
import com.telvitor.ble_bracelet_04.util.JsonUtil;
import com.telvitor.ble_bracelet_04.util.ProgressDialogUtil;
import com.telvitor.ble_bracelet_04.util.SharedPreferenceUtil;
import com.telvitor.ble_bracelet_04.util.ToastNoRepeatUtil;
import com.telvitor.ble_bracelet_04.view.SetDefaultUiDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also receives the selection made in SetDefaultUiDialog, because the dialog is built with this
 * activity as its listener.
 */
public class SettingActivity extends Activity implements View.OnClickListener,
		SetDefaultUiDialog.OnDefaultUiChangeListener {

	private final String TAG = "SettingActivity";

	private RelativeLayout lay_bound;
	private RelativeLayout lay_personal;
	private RelativeLayout lay_clock;
	private RelativeLayout lay_light;
	private RelativeLayout lay_find;
	private RelativeLayout lay_about;
	private RelativeLayout lay_sleep_time;
	private RelativeLayout lay_app_versions;
	private RelativeLayout lay_phone_remind;
	private RelativeLayout lay_sms_remind;
	private RelativeLayout lay_bracelet_default_ui;

	private RelativeLayout lay_bracelet_version;

	private TextView tv_connect_status;
	private TextView tv_versions;
	private TextView tv_bracelet_version;

	private SharedPreferenceUtil sp;

	private TextView tv_firmware_revision;

	/**
	 * Latest version name and download address from the server; both stay null until a successful
	 * fetch, and while either is null checkFirmwareRevision goes to the network again.
	 */
	private String mFirmwareRevisionNew;
	private String mBinLoadUrl;
	/**
	 * Bracelet firmware version used in the comparison; null means no usable connection, which
	 * checkFirmwareRevision reports as unconnected.
	 */
	private String mFirmwareRevisionCur;

	private TextView mTvPhoneStatus;
	private TextView mTvSmsStatus;
	private TextView mTvDefaultUi;

	/**
	 * Message what-code and Bundle key that carry the app update response from the worker thread
	 * to the handler.
	 */
	private final int MSG_APP_UPDATE = 1001;
	private final String BUNDLE_CALL_BACK = "BUNDLE_CALL_BACK";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting);

		sp = new SharedPreferenceUtil(this);

		registerReceiver(gattReceiver, getGattFilter());

		initView();
		init();
	}

	/**
	 * Wraps the blocking firmware request so it runs off the main thread.
	 */
	class HttpRunnable implements Runnable {

		@Override
		public void run() {
			getFirmwareRevisionFromNet();
		}
	}

	/**
	 * Runs on a worker thread, so every UI action here is posted with runOnUiThread.
	 */
	private void getFirmwareRevisionFromNet() {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("checksum", "A2_OLED_BRACELET");
		String path = "http://api.firmware-server.example/index.php?g=Api&m=User&a=Bluetoothversion";
		String data = HttpUtils.submitPostData(path, params, "utf-8");
		Log.i(TAG, "getFirmwareRevisionFromNet():" + data);

		// Timeout and wrong-callback markers from HttpUtils only produce a network error toast;
		// the cached version fields stay as they were.
		if (Constants.HTTP_TIME_OUT.equals(data) || Constants.HTTP_WRONG_CALL_BACK.equals(data)) {

			runOnUiThread(new Runnable() {
				public void run() {
					ToastNoRepeatUtil.show(SettingActivity.this,
							getString(R.string.http_internet_error), 1);
				}
			});
		} else {
			try {
				JSONObject jsonObject = new JSONObject(data);
				int status = jsonObject.getInt("status");
				// Status 0 means success; "data" holds a nested JSON string that is parsed a
				// second time.
				if (status == 0) {
					JSONObject subJsonObject = new JSONObject(
							jsonObject.getString("data"));
					mFirmwareRevisionNew = subJsonObject
							.getString("version_name");
					mBinLoadUrl = subJsonObject.getString("download_url");
					// The OAD screen opens only when OadUtil reports the server version against
					// the current one as needing an update; otherwise nothing is shown here.
					if (OadUtil.checkFirmwareRevision(mFirmwareRevisionNew,
							mFirmwareRevisionCur)) {
						runOnUiThread(new Runnable() {
							public void run() {
								toOadActivity(mBinLoadUrl);
							}
						});
					}
					// Only the success branch closes the progress dialog.
					ProgressDialogUtil.cancelProgressDialog();
				} else {
					// A non-zero status is only logged, together with the server's message and
					// data.
					String error = "status: "
							+ jsonObject.getInt("status")
							+ ", message: "
							+ jsonObject.getString("message")
							+ ", data: "
							+ jsonObject.getString("data");
					Log.e(TAG, "云端获取固件版本异常：" + error);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Asks the bracelet for its firmware revision through the device information service, silently
	 * stopping at any missing service, gatt or characteristic. readCharacteristic only starts the
	 * read; the value comes back asynchronously, and the receiver below takes it from the
	 * firmware-revision broadcast.
	 */
	private void readFirmwareRevision() {
		if (Tab.mBluetoothLeService != null) {
			BluetoothGatt gatt = Tab.mBluetoothLeService.getGatt();
			if (gatt != null) {
				BluetoothGattService ser = gatt
						.getService(OadUtil.SERV_DEVICE_INFO);
				if (ser != null) {
					BluetoothGattCharacteristic chara = ser
							.getCharacteristic(OadUtil.CHAR_FIRMWARE_REVISION);
					if (chara != null) {
						boolean canRead = gatt.readCharacteristic(chara);
						Log.i(TAG, "读取固件版本：" + canRead);
					}
				}
			}
		}
	}

	/**
	 * Binds the views, fills in the app and bracelet version labels and routes every row's clicks
	 * to onClick.
	 */
	private void initView() {
		lay_bound = (RelativeLayout) findViewById(R.id.setting_lay_bound);
		lay_personal = (RelativeLayout) findViewById(R.id.setting_lay_personal);
		lay_clock = (RelativeLayout) findViewById(R.id.setting_lay_clock);
		lay_light = (RelativeLayout) findViewById(R.id.setting_lay_light);
		lay_find = (RelativeLayout) findViewById(R.id.setting_lay_lost_find);
		lay_about = (RelativeLayout) findViewById(R.id.setting_lay_about);
		lay_app_versions = (RelativeLayout) findViewById(R.id.setting_lay_app_version);
		lay_sleep_time = (RelativeLayout) findViewById(R.id.setting_lay_sleep_time);
		lay_bracelet_version = (RelativeLayout) findViewById(R.id.setting_lay_bracelet_version);
		lay_phone_remind = (RelativeLayout) findViewById(R.id.setting_lay_phone);
		lay_sms_remind = (RelativeLayout) findViewById(R.id.setting_lay_sms);

		lay_bracelet_default_ui = (RelativeLayout) findViewById(R.id.setting_lay_default_ui);

		tv_connect_status = (TextView) findViewById(R.id.setting_tv_connect_status);
		tv_versions = (TextView) findViewById(R.id.setting_tv_versions_value);
		tv_bracelet_version = (TextView) findViewById(R.id.setting_tv_bracelet_version_value);
		mTvPhoneStatus = (TextView) findViewById(R.id.setting_tv_phone_status);
		mTvSmsStatus = (TextView) findViewById(R.id.setting_tv_sms_status);
		mTvDefaultUi = (TextView) findViewById(R.id.setting_tv_defaultui);
		// Reads versionName from the package manager; the label stays unset if the package lookup
		// fails.
		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			String version = packInfo.versionName;
			tv_versions.setText("V" + version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		tv_bracelet_version.setText("V" + sp.getBraceletVersion());
		// The bracelet version row is only offered once a MAC is bound; ACTION_MAC_BOUNDED and
		// ACTION_MAC_UNBOUND toggle it later.
		if (sp.getBoundMac() == null) {
			lay_bracelet_version.setVisibility(View.GONE);
		}

		lay_bracelet_version.setOnClickListener(this);

		lay_bound.setOnClickListener(this);
		lay_personal.setOnClickListener(this);
		lay_clock.setOnClickListener(this);
		lay_light.setOnClickListener(this);
		lay_find.setOnClickListener(this);
		lay_about.setOnClickListener(this);
		lay_sleep_time.setOnClickListener(this);
		lay_app_versions.setOnClickListener(this);
		lay_phone_remind.setOnClickListener(this);
		lay_sms_remind.setOnClickListener(this);

		lay_bracelet_default_ui.setOnClickListener(this);

		tv_firmware_revision = (TextView) findViewById(R.id.setting_tv_firmware_revision);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Refreshes the status labels from stored preferences; it runs from onCreate and again on
	 * ACTION_SETTING_INIT.
	 */
	private void init() {

		// 显示设备连接与绑定的状态---------------
		if (sp.getBoundMac() != null) {
			// With a bound MAC, the label reflects the live GATT connection state; without one it
			// shows unbound.
			BluetoothDevice device = Tab.mBluetoothAdapter.getRemoteDevice(sp
					.getBoundMac());
			if (Tab.mBluetoothManager.getConnectionState(device,
					BluetoothProfile.GATT) != BluetoothProfile.STATE_CONNECTED) {
				tv_connect_status.setText(R.string.setting_text_ble_disconnect);
			} else {
				tv_connect_status.setText(R.string.setting_text_ble_connected);
			}
		} else {
			tv_connect_status.setText(R.string.setting_text_bound_unbound);
		}
		// The stored bracelet version gets "00" appended to form the value compared with the
		// server version. A stored "12" becomes "1200". Because of the concatenation the field is
		// never null right after init.
		mFirmwareRevisionCur = sp.getBraceletVersion() + "00";

		boolean phoneShake_status = sp.getPhoneShakeRemindEnable();
		boolean phoneIcon_status = sp.getPhoneIconRemindEnable();
		boolean smsShake_status = sp.getSMSShakeEnable();
		boolean smsIcon_status = sp.getSMSIconEnable();

		mTvPhoneStatus.setText(getStatusStr(phoneShake_status, phoneIcon_status));
		mTvSmsStatus.setText(getStatusStr(smsShake_status, smsIcon_status));

		String default_str = "";
		// Maps the stored index to a label; 0 to 3 are time, steps, calories and mileage, and 4 or
		// any other value shows the current-screen label.
		switch (sp.getBraceletDefaultUI()) {
		case 0:
			default_str = getString(R.string.tv_defaultui_time);
			break;
		case 1:
			default_str = getString(R.string.tv_defaultui_step);
			break;
		case 2:
			default_str = getString(R.string.tv_defaultui_calorie);
			break;
		case 3:
			default_str = getString(R.string.tv_defaultui_mileage);
			break;
		case 4:
			default_str = getString(R.string.tv_defaultui_current);
			break;
		default:
			default_str = getString(R.string.tv_defaultui_current);
			break;

		}
		mTvDefaultUi.setText(default_str);
	}

	/**
	 * Builds the reminder label from two flags. With neither flag set it returns the off text.
	 */
	private String getStatusStr(boolean shakeStatus, boolean iconStatus) {
		String offStatus = getString(R.string.tv_status_off);
		if (shakeStatus || iconStatus) {
			String str_shakeStatus = "";
			if (shakeStatus) {
				str_shakeStatus = getString(R.string.tv_status_shake);
			}
			String str_iconStatus = "";
			if (iconStatus) {
				str_iconStatus = getString(R.string.tv_status_icon);
			}
			// A space is added only when both flags are true, since at least one is already known
			// to be set. Shake only gives the shake text alone; both give shake, a space, then
			// icon.
			String separator = (shakeStatus == iconStatus) ? " " : "";
			offStatus = str_shakeStatus + separator + str_iconStatus;
		}
		return offStatus;
	}

	/**
	 * Each row opens its screen. Sleep time additionally requires a live connection and otherwise
	 * shows a toast.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_lay_bound:
			startActivity(new Intent(this, ScanActivity.class));
			break;
		case R.id.setting_lay_personal:
			startActivity(new Intent(this, PersonalActivity.class));
			break;
		case R.id.setting_lay_sleep_time:
			if (Tab.getBleConnectStates(sp)) {
				startActivity(new Intent(this, SleepTimeActivity.class));
			} else {
				ToastNoRepeatUtil.show(this,
						getString(R.string.connect_ble_first_please), 1);
			}
			break;
		case R.id.setting_lay_clock:
			startActivity(new Intent(this, ClockActivity.class));
			break;
		case R.id.setting_lay_lost_find:
			startActivity(new Intent(this, FindActivity.class));
			break;
		case R.id.setting_lay_phone:
			Intent intent = new Intent(this, CallsRemindActivity.class);
			// Phone and SMS reminder screens are started for a result so onActivityResult can
			// refresh their labels on return.
			startActivityForResult(intent, Constants.REQUEST_CODE);
			break;
		case R.id.setting_lay_sms:
			Intent sms_intent = new Intent(this, SmsRemindActivity.class);
			startActivityForResult(sms_intent, Constants.REQUEST_CODE);
			break;
		case R.id.setting_lay_default_ui:

			SetDefaultUiDialog dialog = new SetDefaultUiDialog(this, this);
			dialog.show();

			break;
		case R.id.setting_lay_app_version:
			checkAppUpdate();
			break;
		case R.id.setting_lay_bracelet_version:
			checkFirmwareRevision();
			break;
		default:
			break;
		}
	}

	/**
	 * Expects a boolean array under RESPONSE_DATA with the shake flag at index 0 and the icon flag
	 * at index 1; a returned intent without data is ignored entirely.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			boolean[] status = data.getBooleanArrayExtra(Constants.RESPONSE_DATA);

			switch (resultCode) {
			// Builds the same text as getStatusStr from the returned flags, here for the phone
			// label.
			case Constants.RESULT_CODE_PHONE:
				if (status != null) {

					String shakeStatus = status[0] ? getString(R.string.tv_status_shake)
							: "";
					String iconStatus = status[1] ? getString(R.string.tv_status_icon)
							: "";
					String offStatus = getString(R.string.tv_status_off);

					String str_addBlock = (status[0] == status[1]) ? " " : "";

					if (status[0] || status[1]) {
						mTvPhoneStatus.setText(shakeStatus + str_addBlock
								+ iconStatus);
					} else {
						mTvPhoneStatus.setText(offStatus);
					}
				}

				break;
			// Same label logic for the SMS row.
			case Constants.RESULT_CODE_SMS:

				if (status != null) {

					String shakeStatus = status[0] ? getString(R.string.tv_status_shake)
							: "";
					String iconStatus = status[1] ? getString(R.string.tv_status_icon)
							: "";
					String offStatus = getString(R.string.tv_status_off);

					String str_addBlock = (status[0] == status[1]) ? " " : "";
					if (status[0] || status[1]) {
						mTvSmsStatus.setText(shakeStatus + str_addBlock
								+ iconStatus);
					} else {
						mTvSmsStatus.setText(offStatus);
					}
				}

				break;

			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Has three outcomes. No current firmware gives the unconnected toast. No cached server data
	 * starts the background fetch behind a progress dialog. Cached data is compared right away,
	 * opening OAD or reporting no update.
	 */
	private void checkFirmwareRevision() {
		if (mFirmwareRevisionCur == null) {
			ToastNoRepeatUtil.show(this,
					getString(R.string.oad_toast_unconnected), 1);
		} else if (mFirmwareRevisionNew == null || mBinLoadUrl == null) {
			ProgressDialogUtil.showProgressDialog(this,
					getString(R.string.setting_text_check_updating));
			Log.i(TAG, "checkFirmwareRevision()");
			new Thread(new HttpRunnable()).start();
		} else {
			if (OadUtil.checkFirmwareRevision(mFirmwareRevisionNew,
					mFirmwareRevisionCur)) {
				toOadActivity(mBinLoadUrl);
			} else {
				ToastNoRepeatUtil.show(this,
						getString(R.string.setting_text_update_no_update), 1);
			}
		}
	}

	/**
	 * Opens the OAD screen only when a MAC is bound and that device is currently connected over
	 * GATT, toasting the reason otherwise. The intent carries the mBinLoadUrl field as its load
	 * URL.
	 */
	private void toOadActivity(String loadUrl) {

		// 检查当前连接的手环地址---------------------------
		SharedPreferenceUtil spu = new SharedPreferenceUtil(this);
		String mac = spu.getBoundMac();// 检查之前需要绑定过
		if (mac == null) {
			Toast.makeText(this, R.string.oad_not_bound_device,
					Toast.LENGTH_SHORT).show();
		} else {//验证
			BluetoothDevice device = Tab.mBluetoothAdapter
					.getRemoteDevice(mac);
			if (Tab.mBluetoothManager.getConnectionState(device,
					BluetoothProfile.GATT) == BluetoothProfile.STATE_CONNECTED) {

				Intent oadIntent = new Intent(this, OadActivity.class);
				oadIntent
						.putExtra(
								OadActivity.EXTRA_LOAD_URL,
								mBinLoadUrl);
				startActivity(oadIntent);
			} else {
				Toast.makeText(this, R.string.oad_toast_unconnected,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * The blocking request runs on a new thread. The response, possibly null, travels in a Bundle
	 * to the handler, which closes the progress dialog and evaluates it on the main thread.
	 */
	private void checkAppUpdate() {
		ProgressDialogUtil.showProgressDialog(this,
				getString(R.string.setting_text_check_updating));
		new Thread(new Runnable() {

			@Override
			public void run() {
				String response = HttpUtils
						.postGetAppUpdate(getPackageName());// getPackageName()获取应用包名

				Bundle bundle = new Bundle();
				bundle.putString(BUNDLE_CALL_BACK, response);

				Message msg = new Message();
				msg.setData(bundle);
				msg.what = MSG_APP_UPDATE;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Null, empty and wrong-callback responses give a network error toast. A timeout gives a long
	 * toast. Only text framed by braces is parsed as JSON, and any other response produces no
	 * feedback.
	 */
	private void checkUpdateCallBack(String msg) {
		if (msg == null || msg.length() == 0 || msg.equals(Constants.HTTP_WRONG_CALL_BACK)) {
			ToastNoRepeatUtil.show(this,
					getString(R.string.http_internet_error), 1);
		} else if (msg.equals(Constants.HTTP_TIME_OUT)) {
			ToastNoRepeatUtil.show(this, getString(R.string.http_time_out), Toast.LENGTH_LONG);
		} else if (msg.startsWith("{") && msg.endsWith("}")) {
			HttpInfo httpInfo = JsonUtil.parseHttpCallBack(msg);
			if (httpInfo != null) {
				// Status 0 carries version data; any other status is passed to
				// HttpUtils.showErrorCause for display.
				if (httpInfo.getStatus() == 0) {
					VersionInfo versionInfo = JsonUtil.parseVersionUpdate(httpInfo
							.getData());
					if (versionInfo != null) {
						try {
							PackageManager packageManager = getPackageManager();
							PackageInfo packInfo = packageManager.getPackageInfo(
									getPackageName(), 0);
							int current_version_code = packInfo.versionCode;
							// Compares integer version codes, not names. Server code 15 against
							// installed 14 offers the download, and equal codes report no update.
							if (versionInfo.getVersion_code() > current_version_code) {
								showUpdateDialog(versionInfo.getVersion_url());
							} else {
								ToastNoRepeatUtil.show(
										getApplicationContext(),
										getString(R.string.setting_text_update_no_update), 1);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					HttpUtils.showErrorCause(this, httpInfo.getStatus());
				}
			}
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and can touch views and dialogs.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_APP_UPDATE:
				ProgressDialogUtil.cancelProgressDialog();
				String callBack = msg.getData().getString(BUNDLE_CALL_BACK);
				checkUpdateCallBack(callBack);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Updates the UI from connection, binding and data broadcasts. Connected and data-available
	 * actions are registered but do nothing here.
	 */
	private BroadcastReceiver gattReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					Constants.ACTION_GATT_CONNECTED)) {
			} else if (intent.getAction().equals(
					Constants.ACTION_GATT_DISCONNECTED)) {
				// On disconnect the label still tells bound from unbound.
				if (sp.getBoundMac() != null) {
					tv_connect_status
							.setText(R.string.setting_text_ble_disconnect);
				} else {
					tv_connect_status
							.setText(R.string.setting_text_bound_unbound);
				}
				// Clearing the version makes a later version tap report unconnected until a new
				// revision arrives.
				mFirmwareRevisionCur = null;
				tv_firmware_revision.setText("");
			} else if (intent.getAction().equals(
					Constants.ACTION_GATT_SERVICES_DISCOVERED)) {
				// After service discovery the label shows connected only if the adapter is on and
				// the bound device reports a GATT connection. The firmware read starts afterwards,
				// since it needs the discovered services.
				tv_bracelet_version.setText("V" + sp.getBraceletVersion());
				// 显示设备连接与绑定的状态---------------
				if (sp.getBoundMac() != null
						&& Tab.mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
					BluetoothDevice device = Tab.mBluetoothAdapter
							.getRemoteDevice(sp.getBoundMac());
					if (Tab.mBluetoothManager.getConnectionState(device,
							BluetoothProfile.GATT) == BluetoothProfile.STATE_CONNECTED) {
						tv_connect_status
								.setText(R.string.setting_text_ble_connected);
					}
				}

				readFirmwareRevision();
			} else if (intent.getAction().equals(
					Constants.ACTION_DATA_AVAILABLE)) {
			} else if (intent.getAction().equals(
					Constants.ACTION_MAC_BOUNDED)) {
				tv_connect_status.setText(R.string.setting_text_ble_connected);
				lay_bracelet_version.setVisibility(View.VISIBLE);
			} else if (intent.getAction().equals(
					Constants.ACTION_MAC_UNBOUND)) {
				tv_connect_status.setText(R.string.setting_text_bound_unbound);
				lay_bracelet_version.setVisibility(View.GONE);
			} else if (intent.getAction().equals(
					Constants.ACTION_SETTING_INIT)) {
				// Lets other screens ask for a full refresh of the stored status labels.
				init();
			} else if (intent.getAction().equals(
					OadUtil.ACTION_DATA_FIRMWARE_REVISION)) {
				byte[] fwRevision = intent
						.getByteArrayExtra(Constants.EXTRA_DATA);
				try {
					// The revision bytes are decoded as ASCII and the label shows only the text
					// before the first underscore. With no underscore, indexOf gives -1, substring
					// throws, and the catch only logs it. A null byte array fails in the same
					// caught way.
					mFirmwareRevisionCur = new String(fwRevision, "ascii");
					Log.e(TAG, "固件版本：" + mFirmwareRevisionCur);
					tv_firmware_revision.setText(mFirmwareRevisionCur.substring(
							0, mFirmwareRevisionCur.indexOf('_')));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Lists every action onReceive checks; an action left out here never reaches the receiver.
	 */
	private IntentFilter getGattFilter() {
		final IntentFilter gattFilter = new IntentFilter();
		gattFilter.addAction(Constants.ACTION_GATT_CONNECTED);
		gattFilter.addAction(Constants.ACTION_GATT_DISCONNECTED);
		gattFilter.addAction(Constants.ACTION_GATT_SERVICES_DISCOVERED);
		gattFilter.addAction(Constants.ACTION_DATA_AVAILABLE);
		gattFilter.addAction(Constants.ACTION_MAC_BOUNDED);
		gattFilter.addAction(Constants.ACTION_MAC_UNBOUND);
		gattFilter.addAction(Constants.ACTION_SETTING_INIT);
		gattFilter.addAction(OadUtil.ACTION_DATA_FIRMWARE_REVISION);
		return gattFilter;
	}

	/**
	 * Back is consumed and replaced by the exit confirmation; every other key keeps the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			exitDialog();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	private void exitDialog() {
		// Theme 0 makes the builder use the context's default alert dialog theme.
		AlertDialog.Builder builder = new AlertDialog.Builder(this, 0);
		builder.setTitle(getString(R.string.tab_exit_dialog_text_title));
		builder.setMessage(getString(R.string.tab_exit_dialog_text_message));
		builder.setNegativeButton(
				getString(R.string.tab_exit_dialog_text_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.setPositiveButton(
				getString(R.string.tab_exit_dialog_text_exit),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Exit ends the whole process, not just this activity, so other screens of
						// the app close with it.
						finish();
						android.os.Process.killProcess(android.os.Process
								.myPid());
						System.exit(0);
					}
				});
		builder.show();
	}

	/**
	 * Offers the download address to whatever app handles ACTION_VIEW for it. An unparsable
	 * address or a missing handler is caught and logged.
	 */
	private void showUpdateDialog(final String url) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, 0);
		builder.setTitle(getString(R.string.setting_text_update_title));
		builder.setMessage(getString(R.string.setting_text_update_message));
		builder.setNegativeButton(
				getString(R.string.setting_text_update_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.setPositiveButton(
				getString(R.string.setting_text_update_update),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							Uri uri = Uri.parse(url);
							Intent it = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(it);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		builder.show();
	}

	/**
	 * 默认菜单改变接口
	 */
	@Override
	public void onDefaultUiChange(int defaultNum) {
		// Takes the index chosen in SetDefaultUiDialog and uses the same 0 to 4 labels as init.
		// Any other value leaves the label empty instead of showing the current-screen text.
		String default_str = "";
		switch (defaultNum) {
		case 0:
			default_str = getString(R.string.tv_defaultui_time);
			break;
		case 1:
			default_str = getString(R.string.tv_defaultui_step);
			break;
		case 2:
			default_str = getString(R.string.tv_defaultui_calorie);
			break;
		case 3:
			default_str = getString(R.string.tv_defaultui_mileage);
			break;
		case 4:
			default_str = getString(R.string.tv_defaultui_current);
			break;
		default:
			break;
		}
		mTvDefaultUi.setText(default_str);// setting_tv_defaultui
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate so the receiver does not outlive the activity.
		unregisterReceiver(gattReceiver);
	}
}
