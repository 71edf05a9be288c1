/*
 * Hosts the app's four tab screens (sleep, sport, manager, setting) and runs the whole Bluetooth
 * LE link to the one bracelet whose address is saved in preferences. onCreate binds
 * BluetoothLeService and registers one receiver; a repeating timer scans while the bound device is
 * disconnected, and the scan callback connects. After service discovery a write-then-read
 * handshake on two characteristics binds and logs in, and a successful login triggers a data sync
 * whose replies are routed to MessageUtil. Static fields (adapter, manager, service, battery
 * level, context list, handler) are shared with the other screens, so onCreate must run before any
 * static helper that reads them.
 */
package com.telvitor.ble_bracelet_04;

import android.app.ActivityManager;
import android.app.TabActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.telvitor.ble_bracelet_04.constant.Constants;
import com.telvitor.ble_bracelet_04.db.ClockDB;
import com.telvitor.ble_bracelet_04.db.CurrentSleepDB;
import com.telvitor.ble_bracelet_04.db.SleepDB;
import com.telvitor.ble_bracelet_04.db.StepDB;
import com.telvitor.ble_bracelet_04.db.TimeStepDB;
import com.telvitor.ble_bracelet_04.oad.OadActivity;
import com.telvitor.ble_bracelet_04.oad.OadUtil;
import com.telvitor.ble_bracelet_04.service.BluetoothLeService;
import com.telvitor.ble_bracelet_04.service.SyncService;
import com.telvitor.ble_bracelet_04.ui.AlarmDialog;
import com.telvitor.ble_bracelet_04.ui.CameraActivity;
import com.telvitor.ble_bracelet_04.ui.ManagerActivity;
import com.telvitor.ble_bracelet_04.ui.ScanActivity;
import com.telvitor.ble_bracelet_04.ui.SettingActivity;
import com.telvitor.ble_bracelet_04.ui.SleepActivity;
import com.telvitor.ble_bracelet_04.ui.SplashActivity;
import com.telvitor.ble_bracelet_04.ui.SportActivity;
import com.telvitor.ble_bracelet_04.util.EncodeUtil;
import com.telvitor.ble_bracelet_04.util.GattAttributes;
import com.telvitor.ble_bracelet_04.util.HttpUtils;
import com.telvitor.ble_bracelet_04.util.MediaPlayerUtil;
import com.telvitor.ble_bracelet_04.util.MessageUtil;
import com.telvitor.ble_bracelet_04.util.NotificationUtil;
import com.telvitor.ble_bracelet_04.util.ScanRecordUtil;
import com.telvitor.ble_bracelet_04.util.SharedPreferenceUtil;
import com.telvitor.ble_bracelet_04.util.ToastNoRepeatUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Tab container activity and owner of the bracelet connection; most callbacks below run on the
 * main thread, except the connect TimerTask, which runs on the Timer's own thread.
 */
public class Tab extends TabActivity {
	public static final String TAB_SLEEP = "sleep";
	public static final String TAB_SPORT = "sport";
	public static final String TAB_MANAGER = "manager";
	public static final String TAB_SETTING = "setting";
	private TabHost tabHost;
	private RadioGroup tabGroup;
	private ImageView iv_camera;
	private TextView tv_bound_wrong;
	
	private TextView tv_sync;
	
	/**
	 * Static so the static helpers and the receiver can read it; it stays null until onCreate
	 * assigns it.
	 */
	private static SharedPreferenceUtil sp;
	
	private AlarmDialog mAlarmDialog;
	
	/**
	 * Assigned in onCreate; getBleConnectStates and the receiver dereference it without a null
	 * check, so they assume onCreate has already run.
	 */
	public static BluetoothManager mBluetoothManager;
	public static BluetoothAdapter mBluetoothAdapter;
	/**
	 * Set in onServiceConnected and cleared in onServiceDisconnected; every delayed GATT runnable
	 * re-checks it because the service can go away between posting and running.
	 */
	public static BluetoothLeService mBluetoothLeService;
	
	private static final String TAG = "Tab";
	
	// 蓝牙启动
	private static final int REQUEST_ENABLE_BT = 1;

	// 充电标志
	public static boolean mIsCharging = false;
	
	// 手机蓝牙地址
	public static String PHONE_MAC = "";
	
	// 是否处于拍照状态
	public static boolean isInCameraActivity = false;
	
	/**
	 * Public static default for the current screen; the code here only initialises it.
	 */
	public static int CURRENT_ACTIVITY = Constants.CURRENT_ACTIVITY_SPORT;
	
	// 电池电量
	public static int batteryValue = -1;
	
	/**
	 * Stack of live contexts; this activity adds itself in onCreate and removes itself in
	 * onDestroy. Dialogs and toasts use the last element, so get(size()-1) relies on the list
	 * being non-empty.
	 */
	public static List<Context> currentActivityContextList = new ArrayList<Context>();
	
	// 线程控制
	private boolean isNotDestroyed = true;
	/**
	 * Set for 4 seconds after asking the user to enable Bluetooth, so the onResume that follows
	 * the system prompt does not open the prompt a second time.
	 */
	private boolean isOpenBLEing = false;
	/**
	 * A null timer means reconnection is stopped; startConnectTimer only builds a timer and task
	 * when these are null, so repeated start calls do not stack timers.
	 */
	private Timer connectTimer = null;
	private TimerTask connectTimerTask = null;
	/**
	 * True while a timed scan is running; scanLeDevice(true, …) ignores calls made during a
	 * running scan.
	 */
	private boolean mScanning = false;
	/**
	 * Bound address taken from the bracelet's last scan record and used to pick the handshake
	 * path. "-1" means unknown and leads straight to login; it is reset to "-1" after a successful
	 * login.
	 */
	private String mBraceletBoundMac = "-1";
	/**
	 * Counts history packets on NOTIFY_14; the 24th packet marks the sync as complete and the
	 * counter is reset to 0.
	 */
	private int mLastDataNum = 0;
	/**
	 * True when the sync came from ACTION_SYNC_DATA; that suppresses the completion toast and is
	 * cleared once 24 packets have arrived.
	 */
	private boolean mIsHour = false;
	
	/**
	 * Static handler used only for postDelayed; handleMessage adds nothing. The no-argument
	 * constructor binds it to the looper of the thread that initialises the class.
	 */
	public static Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
		}
	};
	
	/**
	 * Restarts the reconnect timer. It is posted 2000 ms after onCreate and 1000 ms after
	 * Bluetooth turns on, and is removed in onDestroy.
	 */
	private Runnable connectRunnable = new Runnable() {
		
		@Override
		public void run() {
			startConnectTimer();
		}
	};
	
	// 寻物报警器
	private static AlarmDialog mFindTipsDialog;
	// 低电量报警器
	private static AlarmDialog mLowPowerDialog;
	
	// 取消报警
	private Runnable cancelAlarmRunnable = new Runnable() {
		
		@Override
		public void run() {
			// Auto-dismisses the find/anti-lost alarm when the delay given to startAlarm runs out.
			// cancel() fires the dialog's cancel listener, which stops the sound and clears
			// mFindTipsDialog.
			if (mFindTipsDialog != null && mFindTipsDialog.isShowing()) {
				mFindTipsDialog.cancel();
			}
		}
	};
	
	// 延迟发送连接信息
	private Runnable sendConnectedMsgRunnable = new Runnable() {
				
		@Override
		public void run() {
			// Posted 500 ms after a successful login and 1000 ms after ACTION_MAC_BOUNDED.
			MessageUtil.sendConnectedMessages(Tab.this, sp);
		}
	};
	
	// 蓝牙广播
	private BroadcastReceiver gattReceiver = new BroadcastReceiver() {
		
		// Single dispatcher for every action in getGattFilter; each branch compares the action
		// string and handles only that event.
		@Override
		public void onReceive(Context context, Intent intent) {
			// 匹配连接成功
			if(intent.getAction().equals(Constants.ACTION_GATT_CONNECTED)) {
				Log.e(TAG, "onConnected");
				
				// Connected, so the periodic scan is no longer needed; this stops the timer from
				// scanning while the link is up.
				stopConnectTimer();
				
			} else if(intent.getAction().equals(Constants.ACTION_GATT_DISCONNECTED)) {
				Log.e(TAG, "DISCONNECT!!!!!!!!!!!!");
				
				// -1 marks the battery level as unknown until the next status packet arrives.
				batteryValue = -1;
				
				// Restarts the 8-second scan loop so the bracelet reconnects once it is back in
				// range.
				startConnectTimer();
				
				// 防丢器报警提示
				if (sp.getAntiLostEnable()) {
					// Anti-lost alarm: a notification if the app is in the background, plus a
					// dialog with sound that auto-cancels after 10000 ms.
					startAlarm(getString(R.string.find_text_lost_notify_title), getString(R.string.find_text_lost_notify_content), getString(R.string.find_text_lost_notify_title), 10000, true);
				}
				
			} else if (intent.getAction().equals(Constants.ACTION_GATT_SERVICES_DISCOVERED)) {
				Log.e("TAG", "ACTION_GATT_SERVICES_DISCOVERED");
				
				// The handshake runs only while the activity is alive, Bluetooth is on and a
				// bracelet is bound.
				if (isNotDestroyed && mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON && sp.getBoundMac() != null) {
					// 判断手环广播中的绑定地址
					if(mBraceletBoundMac.equals(PHONE_MAC) || mBraceletBoundMac.equals("-1")) {
						// 已绑定本机或地址未知，直接登录
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if(mBluetoothLeService != null) {
									GattAttributes.sendMessage(mBluetoothLeService.getGatt(), GattAttributes.UUID_SEND_DEFAULT_10, PHONE_MAC);
								}
							}
						}, 500);
						
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if(mBluetoothLeService != null) {
									GattAttributes.readMessage(mBluetoothLeService.getGatt(), GattAttributes.UUID_SEND_DEFAULT_10);
								}
							}
						}, 800);
						
					} else if(mBraceletBoundMac.equals(Constants.UNBOUND_MAC)) {
						// unbound, create bound
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if(mBluetoothLeService != null) {
									GattAttributes.sendMessage(mBluetoothLeService.getGatt(), GattAttributes.UUID_SEND_DEFAULT_9, PHONE_MAC);
								}
							}
						}, 500);
						
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if(mBluetoothLeService != null) {
									GattAttributes.readMessage(mBluetoothLeService.getGatt(), GattAttributes.UUID_SEND_DEFAULT_9);
								}
							}
						}, 800);
						
					} else {
						// Rebinding from another phone: unbind at 500 ms, bind to this phone at
						// 600 ms, then read DEFAULT_9 back at 800 ms to check the result.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (mBluetoothLeService != null) {
									GattAttributes.sendMessage(mBluetoothLeService.getGatt(), GattAttributes.UUID_SEND_DEFAULT_9, Constants.UNBOUND_MAC);
								}
							}
						}, 500);
						
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (mBluetoothLeService != null) {
									GattAttributes.sendMessage(mBluetoothLeService.getGatt(), GattAttributes.UUID_SEND_DEFAULT_9, PHONE_MAC);
								}
							}
						}, 600);
						
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (mBluetoothLeService != null) {
									GattAttributes.readMessage(mBluetoothLeService.getGatt(), GattAttributes.UUID_SEND_DEFAULT_9);
								}
							}
						}, 800);
					}
				}
				
			} else if (intent.getAction().equals(Constants.ACTION_DATA_AVAILABLE)) {
				// Payload and source characteristic from the service broadcast; the payload is
				// handled as an upper-level hex string and ignored when the conversion returns
				// null.
				byte[] data = intent.getByteArrayExtra(Constants.EXTRA_DATA);
				String uuid_str = intent.getStringExtra(Constants.EXTRA_UUID);
				String str = EncodeUtil.Bytes2HexString(data);
				if (str != null) {
					Log.e(TAG, "" + uuid_str + ":" + str);
					// NOTIFY_11 carries two kinds of packets: those that start with RE_OTHER_HEAD
					// are commands from the bracelet (find phone, take photo); all others are
					// status packets.
					if (GattAttributes.UUID_NOTIFY_DEFAULT_11.toString().equals(uuid_str) && str.startsWith(MessageUtil.RE_OTHER_HEAD)) {
						// the bracelet's other message (find phone), not its status
						other_head_message(str);
					} else if (GattAttributes.UUID_NOTIFY_DEFAULT_11.toString().equals(uuid_str)) {
						Log.e(TAG, "===UUID_NOTIFY_DEFAULT_11===");
						// 通知界面实时数据
						MessageUtil.current_sport_sleep_message(Tab.this, str);
						// 实时睡眠
						MessageUtil.sleep_message(Tab.this, str);
						// 手环状态
						MessageUtil.bracelet_status_message(str);
						
						// Battery is the top 3 bits of the first byte, zero-padded to 8 bits and
						// parsed, so it ranges 0 to 7. Assuming the helpers convert between hex
						// and 8-bit binary: "A5" → "10100101" → "101" → "00000101" → 5.
						String battery_str = str.substring(0, 2);
						String binBattery_str = MessageUtil.hexString2binaryString(battery_str).substring(0, 3);
						String hexBattery_str = MessageUtil.binaryString2hexString("00000" + binBattery_str);
						batteryValue = Integer.parseInt(hexBattery_str, 16);
						
						// 低电量提示
						Log.i(TAG, "电池电量:" + batteryValue);
						// Level 0 or 1 while not charging shows the low-battery tip. Status
						// packets repeat, but showTips only shows a new dialog when none is
						// showing.
						if (batteryValue <= 1 && !mIsCharging) {
							showTips(getString(R.string.notify_text_low_battery_title), getString(R.string.notify_text_low_battery_content), getString(R.string.alarm_text_low_battery_message), 0);
						}

					} else if (GattAttributes.UUID_SEND_DEFAULT_9.toString().equals(uuid_str)) {
						// Reply to the DEFAULT_9 read. If it equals this phone's address and
						// ScanActivity is not in an unbinding state, binding worked, so log in.
						// Otherwise the reply holds the bracelet's current binding, which decides
						// between a plain bind and unbind-then-bind.
						if (!ScanActivity.mIsUnBound && PHONE_MAC.equalsIgnoreCase(str)) {
							// 已绑定本机，登录
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (mBluetoothLeService != null) {
										GattAttributes.sendMessage(mBluetoothLeService.getGatt(), GattAttributes.UUID_SEND_DEFAULT_10, PHONE_MAC);
									}
								}
							}, 500);
							
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (mBluetoothLeService != null) {
										GattAttributes.readMessage(mBluetoothLeService.getGatt(), GattAttributes.UUID_SEND_DEFAULT_10);
									}
								}
							}, 800);
							
						} else {
							// 未绑定本机：手环未绑定则直接绑定，已绑定其他地址则先解绑再绑定
							if (Constants.UNBOUND_MAC.equalsIgnoreCase(str)) {
								// The bracelet reports itself unbound: write this phone's address
								// at 500 ms and read it back at 800 ms. That read lands in this
								// same branch again and leads to login on success.
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										if (mBluetoothLeService != null) {
											GattAttributes.sendMessage(mBluetoothLeService.getGatt(), GattAttributes.UUID_SEND_DEFAULT_9, PHONE_MAC);
										}
									}
								}, 500);
								
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										if (mBluetoothLeService != null) {
											GattAttributes.readMessage(mBluetoothLeService.getGatt(), GattAttributes.UUID_SEND_DEFAULT_9);
										}
									}
								}, 800);
							} else {
								// The bracelet is bound elsewhere: unbind (500 ms), bind (600 ms),
								// verify (800 ms), the same sequence as the services-discovered
								// path.
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										if (mBluetoothLeService != null) {
											GattAttributes.sendMessage(mBluetoothLeService.getGatt(), GattAttributes.UUID_SEND_DEFAULT_9, Constants.UNBOUND_MAC);
										}
									}
								}, 500);
								
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										if (mBluetoothLeService != null) {
											GattAttributes.sendMessage(mBluetoothLeService.getGatt(), GattAttributes.UUID_SEND_DEFAULT_9, PHONE_MAC);
										}
									}
								}, 600);
								
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										if (mBluetoothLeService != null) {
											GattAttributes.readMessage(mBluetoothLeService.getGatt(), GattAttributes.UUID_SEND_DEFAULT_9);
										}
									}
								}, 800);
							}
						}
						
					} else if (GattAttributes.UUID_SEND_DEFAULT_10.toString().equals(uuid_str)) {
						// 查看登陆状态
						Log.e(TAG, "===================UUID_SEND_DEFAULT_10");
						// 登陆成功
						if (PHONE_MAC.equalsIgnoreCase(str)) {
							// After a successful login the next services-discovered event takes
							// the direct login path unless a newer scan record sets a different
							// value.
							mBraceletBoundMac = "-1";
							// Connected messages go out at 500 ms and the full sync at 2000 ms, so
							// the two bursts of GATT writes do not overlap.
							handler.postDelayed(sendConnectedMsgRunnable, 500);
							
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									syncMessage();
								}
							}, 2000);
						} else {
							// 登陆失败 或 已登陆
							Log.e(TAG, "LOGIN ERROE,HAS LOGINED!");
							// Login not confirmed: write the address again at 300 ms and read at
							// 600 ms. This repeats on every reply until the read returns this
							// phone's address.
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (mBluetoothLeService != null) {
										GattAttributes.sendMessage(mBluetoothLeService.getGatt(), GattAttributes.UUID_SEND_DEFAULT_10, PHONE_MAC);
									}
								}
							}, 300);
							
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (mBluetoothLeService != null) {
										GattAttributes.readMessage(mBluetoothLeService.getGatt(), GattAttributes.UUID_SEND_DEFAULT_10);
									}
								}
							}, 600);
						}
						
					} else if (GattAttributes.UUID_NOTIFY_DEFAULT_12.toString().equals(uuid_str)) {
						// sport
						MessageUtil.sport_message(Tab.this, str);
						
					} else if (GattAttributes.UUID_NOTIFY_DEFAULT_13.toString().equals(uuid_str)) {
						// sleep
						MessageUtil.sleep_message(Tab.this, str);
						
					} else if (GattAttributes.UUID_NOTIFY_DEFAULT_14.toString().equals(uuid_str)) {
						// history
						MessageUtil.sport_message(Tab.this, str);
						// The counter only resets at exactly 24, so a sync that delivers fewer
						// packets carries its count into the next sync.
						mLastDataNum++;
						if (mLastDataNum == 24) {
							// A manual or login sync shows the completion toast; a sync triggered
							// by ACTION_SYNC_DATA finishes quietly but still broadcasts success.
							if (!mIsHour) {
								// 同步完成提示
								cancelTipsDialog();
							}
							// 发送广播
							sendBroadcast(new Intent(Constants.ACTION_SYNC_SUCCESS));
							mLastDataNum = 0;
							mIsHour = false;
						}
					} else if(GattAttributes.UUID_SEND_DEFAULT_8.toString().equals(uuid_str)){
						Log.i(TAG, "" + uuid_str + ":" + str);
					}
				}
				
			} else if (intent.getAction().equals(Constants.ACTION_MAC_BOUNDED)) {
				// broadcast send conn message
				handler.postDelayed(sendConnectedMsgRunnable, 1000);
				
			} else if (intent.getAction().equals(Constants.ACTION_MAC_UNBOUND)) {
				// after unbind, send unbind command and disconnect
				if (mBluetoothLeService != null) {
					// 解绑指令
					GattAttributes.sendMessage(mBluetoothLeService.getGatt(), GattAttributes.UUID_SEND_DEFAULT_9, Constants.UNBOUND_MAC);
					// The unbind command is written first, then the link drops; the timer is
					// stopped so the app does not reconnect to the bracelet it just unbound.
					mBluetoothLeService.disconnect();
				}
				stopConnectTimer();
				
			} else if (intent.getAction().equals(Constants.ACTION_LOGIN_EXIT)) {
				// exit login
				loginExit();
				
			} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
				// A missing extra is treated as STATE_OFF, which only logs.
				int extra = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
				switch (extra) {
				case BluetoothAdapter.STATE_OFF:
					Log.w(TAG, "Bluetooth off.");
					break;
					
				case BluetoothAdapter.STATE_TURNING_OFF:
					Log.w(TAG, "Bluetooth turning off.");
					
					// stop timer
					stopConnectTimer();
					// Turning off stops the timer; after this the scan runs again only when
					// STATE_ON reposts connectRunnable.
					break;
					
				case BluetoothAdapter.STATE_ON:
					Log.w(TAG, "Bluetooth STATE_ON.");
					
					// Waits 1000 ms after Bluetooth comes on before the first reconnect attempt.
					handler.postDelayed(connectRunnable, 1000);
					break;
					
				default:
					break;
				}
			} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
				// check wifi，so upload data
				ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				// On Wi-Fi, today's sleep and sport data are uploaded; the date string uses
				// Constants.DATE_FORMAT in the default locale.
				if (wifiNetInfo.isConnected()) {
					SimpleDateFormat formatter = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
					Date curDate = new Date(System.currentTimeMillis());
					String today = formatter.format(curDate);
					HttpUtils.uploadSleep(context, today, sp);
					HttpUtils.uploadSport(context, today, sp);
				}
			} else if(Intent.ACTION_TIME_CHANGED.equals(intent.getAction())) {
				// time changed,bracelet need regenerating time information
				Log.i(TAG, "Time changed");
				
				if(mBluetoothLeService != null) {
					// The system clock changed, so the current time is written again to the
					// bracelet on DEFAULT_2.
					GattAttributes.sendMessage(mBluetoothLeService.getGatt(), GattAttributes.UUID_SEND_DEFAULT_2, MessageUtil.getTimeSetMessage());
				}
				
			} else if (OadUtil.ACTION_STATE_OAD.equals(intent.getAction())) {
				String mac = intent.getStringExtra(Constants.EXTRA_MAC);
				// Opens the firmware-update screen only when the device named in the broadcast is
				// GATT-connected; otherwise the broadcast is ignored.
				BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(mac);
				int connectStatus = mBluetoothManager.getConnectionState(device, BluetoothGatt.GATT);
				if (connectStatus == BluetoothGatt.STATE_CONNECTED) {
					Intent oadIntent = new Intent(Tab.this, OadActivity.class);
					startActivity(oadIntent);
				}
			} else if (Constants.ACTION_SYNC_DATA.equals(intent.getAction())) {
				// The flag must be set before syncMessage so the reply handler at 24 packets knows
				// this sync came from the broadcast.
				mIsHour = true;
				syncMessage();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Added first so the dialogs and toasts that use the last list entry have a context as
		// soon as callbacks start.
		currentActivityContextList.add(Tab.this);

		sp = new SharedPreferenceUtil(Tab.this);
		
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(Tab.this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
			finish();
		}
		
		// Initializes Bluetooth adapter.
		mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		// Stored in statics that getBleConnectStates, the timer task and other screens read
		// directly.
		mBluetoothAdapter = mBluetoothManager.getAdapter();

		// Checks if Bluetooth is supported on the device.
		if (mBluetoothAdapter == null) {
			Toast.makeText(Tab.this, R.string.error_bluetooth_not_supported,Toast.LENGTH_SHORT).show();
			finish();
		} else {
			// BIND_AUTO_CREATE starts both services if needed; BluetoothLeService becomes usable
			// only after onServiceConnected.
			bindService(new Intent(Tab.this, BluetoothLeService.class),mServiceConnection, BIND_AUTO_CREATE);
			bindService(new Intent(Tab.this, SyncService.class),mSyncServiceConnection, BIND_AUTO_CREATE);

			// NOT_EXPORTED limits the receiver to this app's own broadcasts (and the system's).
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(gattReceiver, getGattFilter(), Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(gattReceiver, getGattFilter());
			}
			setContentView(R.layout.tab_main);
			
			initView();

			// Auto-reconnect starts 2 seconds after launch, only when a bracelet is bound and
			// Bluetooth is already on; otherwise the STATE_ON broadcast starts it later.
			if (sp.getBoundMac() != null && mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
				handler.postDelayed(connectRunnable, 2000);
			}
			
			SimpleDateFormat formatter = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
			Date curDate = new Date(System.currentTimeMillis());
			String today = formatter.format(curDate);
			// Today's data is uploaded at every launch, and again whenever Wi-Fi connects.
			HttpUtils.uploadSleep(Tab.this, today, sp);
			HttpUtils.uploadSport(Tab.this, today, sp);
			
			// 获取蓝牙mac地址
			PHONE_MAC = getBleMac();
		}
	}

	// init view
	private void initView() {
		// Tab初始化
		tabHost = getTabHost();
		tabGroup = (RadioGroup) findViewById(R.id.tab_radiogroup);

		// Tabs are added in the order sleep, sport, manager, setting, which gives them indexes 0
		// to 3.
		tabHost.addTab(tabHost
				.newTabSpec(TAB_SLEEP)
				.setIndicator(TAB_SLEEP)
				.setContent(
						new Intent(Tab.this, SleepActivity.class)));
		tabHost.addTab(tabHost
				.newTabSpec(TAB_SPORT)
				.setIndicator(TAB_SPORT)
				.setContent(
						new Intent(Tab.this, SportActivity.class)));
		tabHost.addTab(tabHost
				.newTabSpec(TAB_MANAGER)
				.setIndicator(TAB_MANAGER)
				.setContent(
						new Intent(Tab.this, ManagerActivity.class)));
		tabHost.addTab(tabHost
				.newTabSpec(TAB_SETTING)
				.setIndicator(TAB_SETTING)
				.setContent(
						new Intent(Tab.this, SettingActivity.class)));
		// Index 1 is the sport tab, so the app opens on sport.
		tabHost.setCurrentTab(1);
		
		// Each radio button id maps to a tab tag; ids not listed leave the current tab unchanged.
		tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.tab_radio_sport:
					tabHost.setCurrentTabByTag(TAB_SPORT);
					break;
				case R.id.tab_radio_sleep:
					tabHost.setCurrentTabByTag(TAB_SLEEP);
					break;
				case R.id.tab_radio_manager:
					tabHost.setCurrentTabByTag(TAB_MANAGER);
					break;
				case R.id.tab_radio_setting:
					tabHost.setCurrentTabByTag(TAB_SETTING);
					break;
				}
			}
		});

		// 摄像
		iv_camera = (ImageView) findViewById(R.id.tab_iv_camera);
		iv_camera.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Tab.this, CameraActivity.class));
				// While this flag is true, a bracelet "0101" command becomes a take-photo
				// broadcast instead of the find-phone alarm.
				isInCameraActivity = true;
			}
		});

		// 绑定错误消息
		tv_bound_wrong = (TextView) findViewById(R.id.tab_tv_bound_wrong);
		tv_bound_wrong.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tv_bound_wrong.setVisibility(View.GONE);
			}
		});
		
		// 同步数据
		tv_sync = (TextView) findViewById(R.id.tab_tv_sync);
		tv_sync.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.e(TAG, "currentActivityContextList.size():" + currentActivityContextList.size());
				// Shows the sync-complete text on the most recent screen at tap time, then starts
				// the sync.
				if(currentActivityContextList.get(currentActivityContextList.size()-1) != null) {
					ToastNoRepeatUtil.show(currentActivityContextList.get(currentActivityContextList.size()-1),
							currentActivityContextList.get(currentActivityContextList.size()-1).getString(R.string.tab_text_sync_complete), Toast.LENGTH_LONG);
				}
				
				syncMessage();
			}
		});
	}

	/**
	 * sync message
	 */
	protected void syncMessage() {
		// Runs only with a bound service and a connected bracelet. It reads live status
		// (NOTIFY_11) at once, then writes "01" to sport, sleep and history at 200, 400 and 600 ms
		// so the writes do not overlap. Replies arrive as ACTION_DATA_AVAILABLE.
		if (mBluetoothLeService != null && getBleConnectStates(sp)) {
			// 读取手环实时数据
	        GattAttributes.readMessage(mBluetoothLeService.getGatt(), GattAttributes.UUID_NOTIFY_DEFAULT_11);
	        
			// 运动数据
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mBluetoothLeService != null) {
						GattAttributes.sendMessage(mBluetoothLeService.getGatt(), GattAttributes.UUID_NOTIFY_DEFAULT_12, "01");
					}
				}
			}, 200);

			// 睡眠数据
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mBluetoothLeService != null) {
						GattAttributes.sendMessage(mBluetoothLeService.getGatt(), GattAttributes.UUID_NOTIFY_DEFAULT_13, "01");
					}
				}
			}, 400);

			// 历史数据
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mBluetoothLeService != null) {
						GattAttributes.sendMessage(mBluetoothLeService.getGatt(), GattAttributes.UUID_NOTIFY_DEFAULT_14, "01");
					}
				}
			}, 600);
		}

		// Checks the connection again, independent of the branch above, and warns with a
		// non-repeating toast when not connected.
		if (!getBleConnectStates(sp)) {
			ToastNoRepeatUtil.show(getApplicationContext(), getString(R.string.tab_text_not_connect), Toast.LENGTH_LONG);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// check Bluetooth
		if (!mBluetoothAdapter.isEnabled() && !isOpenBLEing) {
			Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
			isOpenBLEing = true;
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					isOpenBLEing = false;
				}
			}, 4000);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	// handler
	public static Handler getHandler() {
		// Gives other classes the shared handler so their delayed work runs on the same looper.
		return handler;
	}
	

	// 其他操作
	protected void other_head_message(String message) {
		// Uses hex characters 6 to 9 (bytes 3 and 4), so the message must be at least 10
		// characters long. "0101" triggers a photo or the find alarm, "0100" dismisses the find
		// alarm, and any other value is ignored.
		String data3_4 = message.substring(6, 10);
		if(data3_4.equals("0101")){
			if(isInCameraActivity){
				Log.i(TAG, "isInCameraActivity");
				sendBroadcast(new Intent(Constants.ACTION_TAKE_PHOTO));
			}else{
				Log.i(TAG, "isInCameraActivity == false");
				startAlarm(getString(R.string.notify_text_find_title), getString(R.string.notify_text_find_content), getResources().getString(R.string.alarm_text_message_find), 10000, true);
			}
		}else if(data3_4.equals("0100")) {
			if (mFindTipsDialog != null && mFindTipsDialog.isShowing()) {
				mFindTipsDialog.cancel();
			}
		}
	}

	/**
	 * ble scan callback: connects to the bound bracelet once it is found
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi,
				byte[] scanRecord) {
			
			// Matches by prefix of the saved bound address; every other advertiser is ignored.
			String str = EncodeUtil.Bytes2HexString(scanRecord);
			
			if (sp.getBoundMac() != null && device.getAddress().startsWith(sp.getBoundMac())) {
				Log.i(TAG, "scanRecord:" + str);
				
				// Fewer than 34 hex characters (17 bytes) is too short to hold the bound ID and
				// version, so the record is skipped.
				if (str == null || str.length() < 34) {
					return;
				}
				
				String recordBoundMac = ScanRecordUtil.getBoundID(scanRecord);
				float braceletVersion = ScanRecordUtil.getBraceletVersion(scanRecord);
				
				// Saved for the services-discovered handshake, which picks bind, rebind or login
				// from this value.
				mBraceletBoundMac = recordBoundMac;
				sp.setBraceletVersion(braceletVersion);
				
				if (mBluetoothLeService != null && isNotDestroyed) {
					// Scan and timer stop before connecting so that no new scan competes with the
					// connection attempt.
					scanLeDevice(false, 0);
					stopConnectTimer();
					
					mBluetoothLeService.connect(sp.getBoundMac());
					Log.i(TAG,"tring to connect " + sp.getBoundMac());
				}
				
				// Watchdog: if the bracelet is still not connected 5500 ms later, the GATT is
				// closed and the scan loop restarts.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (isNotDestroyed && mBluetoothManager.getConnectionState(device, BluetoothGatt.GATT) != BluetoothGatt.STATE_CONNECTED && mBluetoothLeService != null) {
							mBluetoothLeService.close();
							startConnectTimer();
						}
					}
				}, 5500);
			}
		}
	};

	// 退出时
	protected void loginExit() {
		// 清除手环绑定地址
		sp.setBoundMac(null);
		// 设置防丢关闭
		sp.setAntiLostEnable(false);
		// Resets the anti-lost setting to its stored default value.
		sp.setAntiLostValue(119);
		// 关闭闹灯
		sp.setLightEnable(false);
		// 关闭所有闹钟
		ClockDB db = new ClockDB(this);
		// Sets clock entries 1 to 4 to switch state 2.
		for (int i = 1; i < 5; i++) {
			db.updateClockSwitch(i, 2);
		}
		db.close();
		// 删除睡眠数据
		SimpleDateFormat formatter = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
		Date curDate = new Date(System.currentTimeMillis());
		String today = formatter.format(curDate);
		SleepDB sleepDB = new SleepDB(this);
		// Only today's records are deleted, plus all current-sleep rows; earlier days stay in the
		// databases.
		sleepDB.deleteSleepByDay(today);
		sleepDB.close();
		// 删除当前睡眠数据
		CurrentSleepDB currentSleepDB = new CurrentSleepDB(this);
		currentSleepDB.deleteCurrentSleep();
		currentSleepDB.close();
		// 删除步数数据
		StepDB stepDB = new StepDB(this);
		stepDB.deleteStepByDay(today);
		stepDB.close();
		// 删除时间步数数据
		TimeStepDB timeStepDB = new TimeStepDB(this);
		timeStepDB.deleteTimeStepByDay(today);
		timeStepDB.close();
		// Returns to the splash screen; finishing this activity runs onDestroy, which tears down
		// the link.
		startActivity(new Intent(this, SplashActivity.class));
		finish();
	}

	// 报警显示
	private void startAlarm(String notifyTitle, String notifyContent,
			String dialogContent, int delays, boolean playAlarm) {
		// 是否是后台运行
		if(isApplicationInBackGround(Tab.this)) {
			// In the background the user also gets a notification, because the dialog alone would
			// not be seen.
			NotificationUtil.notifys(Tab.this, notifyTitle, notifyContent);
		}
		if (mFindTipsDialog == null) {
			// Built once on the most recent screen and reused until its cancel listener clears it.
			mFindTipsDialog = new AlarmDialog(currentActivityContextList.get(currentActivityContextList.size()-1), dialogContent, true);
		}
		if (mFindTipsDialog != null && !mFindTipsDialog.isShowing()) {
			mFindTipsDialog.show();
			// 报警
			if (playAlarm) {
				MediaPlayerUtil.play(Tab.this, R.raw.alarm);
			}
			// 关闭
			mFindTipsDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					MediaPlayerUtil.stop();
					mFindTipsDialog = null;
					handler.removeCallbacks(cancelAlarmRunnable);
				}
			});
		}
		// Each call with delays > 0 posts another auto-cancel, even when the dialog was already
		// showing.
		if (delays > 0) {
			handler.postDelayed(cancelAlarmRunnable, delays);
		}
	}

	// 提示显示
	private void showTips(String notifyTitle, String notifyContent, String dialogContent, int delays) {
		// 是否是后台运行
		if(isApplicationInBackGround(Tab.this)) {
			// Background shows a notification only; foreground shows a single reusable dialog,
			// which is cleared on cancel.
			NotificationUtil.notifys(Tab.this, notifyTitle, notifyContent);
		} else {
			if(mLowPowerDialog == null) {
				mLowPowerDialog = new AlarmDialog(currentActivityContextList.get(currentActivityContextList.size()-1), dialogContent, true);
			}
			
			if (mLowPowerDialog != null && !mLowPowerDialog.isShowing()) {
				mLowPowerDialog.show();
				
				mLowPowerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						mLowPowerDialog = null;
					}
				});
			}
		}
	}

	/**
	 * 显示同步完成提示
	 */
	private static void cancelTipsDialog() {
		// Shows the sync-complete toast on the most recent screen; it dismisses no dialog.
		if(currentActivityContextList.get(currentActivityContextList.size()-1) != null) {
			ToastNoRepeatUtil.show(currentActivityContextList.get(currentActivityContextList.size()-1),
					currentActivityContextList.get(currentActivityContextList.size()-1).getString(R.string.tab_text_sync_complete), Toast.LENGTH_LONG);
		}
	}

	/**
	 * True only when a bracelet is bound and its GATT state is CONNECTED. It needs the adapter and
	 * manager from onCreate.
	 */
	public static boolean getBleConnectStates(SharedPreferenceUtil spUtil) {
		boolean isConn = false;
		if (spUtil.getBoundMac() != null) {
			BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(spUtil.getBoundMac());
			if (mBluetoothManager.getConnectionState(device, BluetoothGatt.GATT) == BluetoothGatt.STATE_CONNECTED) {
				isConn = true;
			}
		}
		return isConn;
	}
	
	// 后台判断
	/**
	 * check application if background 
	 */
	public static boolean isApplicationInBackGround(Context con) {
		// Looks at the top task only: another package on top means background. An empty task list
		// counts as foreground.
		ActivityManager am = (ActivityManager) con.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(con.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The task runs on the Timer thread: first after 1000 ms, then every 8000 ms. Each run starts
	 * a 4500 ms scan only while the bound device is disconnected, the activity is alive and
	 * Bluetooth is on.
	 */
	private void startConnectTimer() {
		Log.i(TAG, "startConnectTimer");

		if (connectTimerTask == null) {
			connectTimerTask = new TimerTask() {

				@Override
				public void run() {
					if (sp.getBoundMac() != null && isNotDestroyed && mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
						BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(sp.getBoundMac());
						// 未连接或为断开状态
						if (mBluetoothManager.getConnectionState(device, BluetoothGatt.GATT) == BluetoothGatt.STATE_DISCONNECTED && mBluetoothManager.getConnectionState(device, BluetoothGatt.GATT) != BluetoothGatt.STATE_CONNECTING) {
							Log.i(TAG, "startConnectTimer--start Scan device");
							scanLeDevice(true, 4500);
						}
					}
				}
			};
		}
		if (connectTimer == null) {
			connectTimer = new Timer();
			connectTimer.schedule(connectTimerTask, 1000, 8000);
		}
	}

	/**
	 * Both objects are cancelled and set to null, because a cancelled Timer or TimerTask cannot be
	 * scheduled again; the next start builds new ones.
	 */
	private void stopConnectTimer() {
		Log.i(TAG, "stopConnectTimer");
		
		if(connectTimer != null) {
			connectTimer.cancel();
			connectTimer = null;
		}
		if(connectTimerTask != null) {
			connectTimerTask.cancel();
			connectTimerTask = null;
		}
	}

	/**
	 * enable=true starts a scan and posts its stop after the given delay, and does nothing while a
	 * scan is running. enable=false stops at once; any stop already posted still runs later.
	 */
	private void scanLeDevice(final boolean enable, int delays) {
		if (enable) {
			// Stops scanning after the given delay.
			if (!mScanning) {
				mScanning = true;
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mScanning = false;
						mBluetoothAdapter.stopLeScan(mLeScanCallback);
					}
				}, delays);

				mBluetoothAdapter.startLeScan(mLeScanCallback);
			}

		} else {
			mScanning = false;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	}

	/**
	 * Every action handled in gattReceiver must be listed here, or its branch never runs.
	 */
	private IntentFilter getGattFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.ACTION_DATA_AVAILABLE);
		filter.addAction(Constants.ACTION_GATT_CONNECTED);
		filter.addAction(Constants.ACTION_GATT_DISCONNECTED);
		filter.addAction(Constants.ACTION_GATT_SERVICES_DISCOVERED);
		filter.addAction(Constants.ACTION_MAC_BOUNDED);
		filter.addAction(Constants.ACTION_MAC_UNBOUND);
		filter.addAction(Constants.ACTION_LOGIN_EXIT);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(OadUtil.ACTION_STATE_OAD);
		filter.addAction(Constants.ACTION_SYNC_DATA);
		return filter;
	}

	/**
	 * Code to manage Service lifecycle.
	 */
	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder service) {
			Log.i(TAG, "mBluetoothLeService init");

			// The local binder hands over the service in the same process. If initialisation fails
			// the activity closes, because nothing can connect.
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service)
					.getService();
			if (!mBluetoothLeService.initialize()) {
				Log.e(TAG, "Unable to initialize Bluetooth");
				finish();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			// Cleared so that pending runnables skip their GATT calls.
			mBluetoothLeService = null;
		}
	};

	/**
	 * Both callbacks are empty; the binding only keeps SyncService created for as long as this
	 * activity holds it.
	 */
	private final ServiceConnection mSyncServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {

		}
	};
	
	/**
	 * Removes the colons from the adapter address, e.g. "AA:BB:CC:DD:EE:FF" → "AABBCCDDEEFF"; this
	 * is the form compared against bracelet replies. It returns "" without an adapter.
	 */
	private String getBleMac(){
		// 获取蓝牙mac地址
		String ble_mac = "";
		if(mBluetoothAdapter != null){
			String mac = mBluetoothAdapter.getAddress();
			Log.e("Tab,PHONE_MAC",mac);
			String[] macs = mac.split(":");
			for(int i=0;i<macs.length;i++){
				ble_mac += macs[i];
			}
			Log.e("Tab,PHONE_MAC",PHONE_MAC);
			return ble_mac;
		}
		return ble_mac;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Pending work is removed first so that no reconnect starts after teardown.
		handler.removeCallbacks(connectRunnable);

		stopConnectTimer();
		
		if (mBluetoothLeService != null) {
			// Drops the link, releases the GATT and asks the service to stop itself before it is
			// unbound below.
			mBluetoothLeService.disconnect();
			mBluetoothLeService.close();
			mBluetoothLeService.stopSelf();
		}
		
		// without an adapter onCreate bound and registered nothing
		if (mBluetoothAdapter != null) {
			// Receiver and bindings are undone only where onCreate made them, i.e. when an adapter
			// exists.
			unbindService(mServiceConnection);
			unbindService(mSyncServiceConnection);

			unregisterReceiver(gattReceiver);
		}
		// Removed so later dialogs and toasts do not use this destroyed context.
		currentActivityContextList.remove(this);
		
		MediaPlayerUtil.releaseMediaPlayer();
		
		// Scan callbacks, timer runs and handshake checks test this flag and do nothing from now
		// on.
		isNotDestroyed = false;
		
		// Static, so it is reset here; otherwise other screens would keep showing the last known
		// level.
		batteryValue = -1;
	}
}
