/*
 * Lets the user pick a nearby bracelet, bind it to this phone, and later unbind it, switching
 * between a scan list when no bound address is stored and a bound-device view when one is. While
 * unbound, a Timer fires short LE scan bursts through mHandler, so scanning starts and stops on
 * the main thread, and the adapter collects the devices and ages their signal icons. Tapping a
 * device and confirming connects through the shared Bluetooth LE service. gattReceiver then drives
 * a write-then-read exchange with the bracelet, and the bound address is saved only when a
 * read-back matches the phone address. Unbinding, whether confirmed over the air or forced
 * locally, clears settings and today's records and returns to scanning.
 */
package com.telvitor.ble_bracelet_04.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvitor.ble_bracelet_04.R;
import com.telvitor.ble_bracelet_04.Tab;
import com.telvitor.ble_bracelet_04.constant.Constants;
import com.telvitor.ble_bracelet_04.db.ClockDB;
import com.telvitor.ble_bracelet_04.db.CurrentSleepDB;
import com.telvitor.ble_bracelet_04.db.SleepDB;
import com.telvitor.ble_bracelet_04.db.StepDB;
import com.telvitor.ble_bracelet_04.db.TimeStepDB;
import com.telvitor.ble_bracelet_04.util.EncodeUtil;
import com.telvitor.ble_bracelet_04.util.GattAttributes;
import com.telvitor.ble_bracelet_04.util.MessageUtil;
import com.telvitor.ble_bracelet_04.util.ProgressDialogUtil;
import com.telvitor.ble_bracelet_04.util.ScanRecordUtil;
import com.telvitor.ble_bracelet_04.util.SharedPreferenceUtil;
import com.telvitor.ble_bracelet_04.util.ToastNoRepeatUtil;
import com.telvitor.ble_bracelet_04.view.RefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class ScanActivity extends Activity implements View.OnClickListener {

	private final String TAG = "ScanActivity";

	/**
	 * Request code checked in onActivityResult, where a cancelled enable request closes this
	 * screen.
	 */
	private static final int REQUEST_ENABLE_BT = 1;
	/**
	 * Length of one scan burst in milliseconds. The timer repeats every 8000 ms, so each cycle
	 * scans for 4100 ms and then rests for about 3900 ms.
	 */
	private static final long SCAN_PERIOD = 4100;

	private RelativeLayout lay_back;
	private Button btn_complete;
	private Button btn_remove;

	private TextView tv_name;
	private TextView tv_mac;
	private TextView tv_lost;
	private TextView tv_lost_text;
	private TextView tv_current_bound;
	private ImageView iv_battery;
	private Timer mScanTimer = null;
	private TimerTask mScanTimerTask = null;
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Set when a burst is requested and cleared when mHandler handles the end message, so a timer
	 * tick during a running burst does not start a second one.
	 */
	private boolean mScanning = false;
	private RefreshListView lv_device;
	private ProgressBar progressBar;
	private SharedPreferenceUtil sp;
	/**
	 * Address ticked in the list. onItemClick toggles it, getView draws the checkbox from it, and
	 * the complete button connects to it.
	 */
	private String currentSelectMac = null;
	private LeDeviceListAdapter mLeDeviceListAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		Tab.currentActivityContextList.add(this);
		setContentView(R.layout.activity_scan);
		sp = new SharedPreferenceUtil(this);
		// From Android 13 the receiver is registered with RECEIVER_NOT_EXPORTED. It is
		// unregistered in onDestroy, so the two calls must stay paired.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(gattReceiver, getGattFilter(),
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(gattReceiver, getGattFilter());
		}
		mBluetoothAdapter = Tab.mBluetoothAdapter;
		mLeDeviceListAdapter = new LeDeviceListAdapter();
		// initView must run before setAdapter and init, because both use lv_device and the other
		// view fields.
		initView();
		lv_device.setAdapter(mLeDeviceListAdapter);
		lv_device.setOnItemClickListener(mLeDeviceListAdapter);
		init();
		// The battery icon starts from the shared charging flag and level, because gattReceiver
		// only updates them when a new notification arrives.
		if (Tab.mIsCharging) {
			startChargingAnimation();
		} else {
			battery_message(Tab.batteryValue);
		}

	}

	/**
	 * 初始化数据
	 */
	private void init() {
		// With no bound address it shows the scan list and starts one burst straight away, without
		// waiting for the timer. With an address stored it stops any scanning and shows the bound
		// view. It is called again after binding and after unbinding to switch views.
		if (sp.getBoundMac() == null) {
			showBoundView(false);
			if (mBluetoothAdapter != null) {
				scanLeDevice(true);
			}
		} else {
			stopScanTimer();
			showBoundView(true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The timer is started on every resume and stopped on every stop, so scanning only runs
		// while this screen is visible. startScanTimer does nothing once a device is bound.
		startScanTimer();
	}

	@Override
	protected void onStop() {
		super.onStop();
		stopScanTimer();
	}

	/**
	 * true shows the bound address, battery, remove button and lost-device link. false hides them
	 * and shows the device list and complete button. tv_name stays hidden either way.
	 */
	private void showBoundView(boolean b) {
		if (b) {
			tv_name.setVisibility(View.GONE);
			tv_mac.setVisibility(View.VISIBLE);
			tv_lost.setVisibility(View.VISIBLE);
			tv_lost_text.setVisibility(View.VISIBLE);
			tv_current_bound.setVisibility(View.VISIBLE);
			btn_remove.setVisibility(View.VISIBLE);
			iv_battery.setVisibility(View.VISIBLE);
			btn_complete.setVisibility(View.GONE);
			lv_device.setVisibility(View.GONE);
			tv_mac.setText(sp.getBoundMac());
		} else {
			tv_name.setVisibility(View.GONE);
			tv_mac.setVisibility(View.GONE);
			tv_lost.setVisibility(View.GONE);
			tv_lost_text.setVisibility(View.GONE);
			tv_current_bound.setVisibility(View.GONE);
			btn_remove.setVisibility(View.GONE);
			iv_battery.setVisibility(View.GONE);
			btn_complete.setVisibility(View.VISIBLE);
			lv_device.setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// User chose not to enable Bluetooth.
		if (requestCode == REQUEST_ENABLE_BT
				&& resultCode == Activity.RESULT_CANCELED) {
			finish();
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initView() {
		lay_back = (RelativeLayout) findViewById(R.id.scan_lay_back);
		lv_device = (RefreshListView) findViewById(R.id.scan_list_device);
		progressBar = (ProgressBar) findViewById(R.id.scan_progressbar);
		btn_complete = (Button) findViewById(R.id.scan_btn_complete);
		btn_remove = (Button) findViewById(R.id.scan_btn_remove_bound);
		tv_name = (TextView) findViewById(R.id.scan_tv_device_name);
		tv_mac = (TextView) findViewById(R.id.scan_tv_device_mac);
		tv_lost = (TextView) findViewById(R.id.scan_tv_device_lost_unbound);
		tv_lost_text = (TextView) findViewById(R.id.scan_tv_device_lost_text);
		tv_current_bound = (TextView) findViewById(R.id.scan_tv_current_bound);
		iv_battery = (ImageView) findViewById(R.id.scan_iv_battery);
		tv_lost.setText(Html.fromHtml("<u>"
				+ getResources().getString(R.string.scan_text_lost_unbound)
				+ "<u>"));
		tv_lost.setOnClickListener(this);
		lay_back.setOnClickListener(this);
		btn_complete.setOnClickListener(this);
		btn_remove.setOnClickListener(this);
		// Pull-to-refresh stops the timer, empties the adapter and restarts the timer. A fresh
		// Timer then runs a burst after 10 ms.
		lv_device.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				stopScanTimer();
				mLeDeviceListAdapter.clear();
				startScanTimer();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.scan_lay_back:
			finish();
			break;

		case R.id.scan_btn_remove_bound:
			// With no stored address there is nothing to unbind on the bracelet, so the local
			// reset runs directly.
			if (sp.getBoundMac() != null) {
				BluetoothDevice device = Tab.mBluetoothAdapter
						.getRemoteDevice(sp.getBoundMac());
				// The device can be unbound over the air only while connected. Otherwise the user
				// is told it cannot be unbound and can use the lost-device option instead.
				int connectionState = Tab.mBluetoothManager.getConnectionState(device, BluetoothProfile.GATT);
				if (connectionState == BluetoothProfile.STATE_CONNECTED) {
					showUnboundTipDialog();
				} else {
					ToastNoRepeatUtil.show(getApplicationContext(),
							getString(R.string.scan_text_canot_unbound),
							Toast.LENGTH_LONG);
				}

			} else {
				unboundSuccess();
			}
			break;
		case R.id.scan_tv_device_lost_unbound:
			showUnboundAloneTipDialog();
			break;

		case R.id.scan_btn_complete:
			// Looks up the ticked address among the listed devices. getDevice takes positions
			// starting at 1, so the loop runs from 1 to getCount() inclusive. With nothing ticked
			// the button does nothing.
			if (currentSelectMac != null) {
				for (int i = 1; i < mLeDeviceListAdapter.getCount() + 1; i++) {
					if (currentSelectMac.equals(mLeDeviceListAdapter.getDevice(
							i).getAddress())) {
						// Any existing GATT connection is closed before connecting to the chosen
						// address. The progress dialog also starts the 10-second bind timeout.
						if (Tab.mBluetoothLeService.getGatt() != null) {
							Tab.mBluetoothLeService.close();
						}

						Tab.mBluetoothLeService.connect(currentSelectMac);
						showBindOrUnbindDialog(getString(R.string.scan_text_bounding));
						break;
					}
				}

			}
			break;
		default:
		}
	}

	private void startScanTimer() {
		if (sp.getBoundMac() == null) {
			// A new TimerTask is built after each stop, because stopScanTimer drops the old one
			// and a TimerTask cannot be scheduled twice.
			if (mScanTimerTask == null) {
				mScanTimerTask = new TimerTask() {

					@Override
					public void run() {
						scanLeDevice(true);
					}
				};
			}

			// The null check keeps repeated resumes from stacking timers. The task runs after 10
			// ms and then every 8000 ms on the timer thread. scanLeDevice only posts messages, so
			// the real scan calls happen on the main thread.
			if (mScanTimer == null) {
				mScanTimer = new Timer();
				mScanTimer.schedule(mScanTimerTask, 10, 8000);
				progressBar.setVisibility(View.VISIBLE);
			}
		}

	}

	private void stopScanTimer() {
		// Sends the end message even when no burst is running, which stops the LE scan and closes
		// the refresh header.
		scanLeDevice(false);
		if (mScanTimer != null) {
			mScanTimer.cancel();
			mScanTimer = null;
		}
		if (mScanTimerTask != null) {
			mScanTimerTask = null;
		}
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * 扫描设备
	 * 
	 * @param enable
	 */
	private void scanLeDevice(final boolean enable) {
		if (enable) {
			// Schedules the end of this burst SCAN_PERIOD ms ahead before asking for the start, so
			// every burst that starts also ends.
			if (!mScanning) {
				mScanning = true;
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mHandler.sendEmptyMessage(MESSAGE_OPERATE_END);
					}
				}, SCAN_PERIOD);

				mHandler.sendEmptyMessage(MESSAGE_SCAN_START);
			}
		} else {
			mHandler.sendEmptyMessage(MESSAGE_OPERATE_END);
		}
	}

	/**
	 * 处理gatt连接成功后的 service discover
	 * 
	 * @param mac
	 */
	protected void dealServiceDiscovered(String mac) {
		// Runs only while no address is bound. The bound ID and version come from the
		// advertisement stored for this address when it was scanned. The delayed writes and reads
		// are posted 100 ms apart so they reach the bracelet in order, and the replies come back
		// through gattReceiver's data branch tagged with the characteristic's UUID.
		if (sp.getBoundMac() == null) {
			String boundedMac = ScanRecordUtil
					.getBoundID(mLeDeviceListAdapter.getScanRecord(mac));
			float braceletVersion = ScanRecordUtil
					.getBraceletVersion(mLeDeviceListAdapter.getScanRecord(mac));
			sp.setBraceletVersion(braceletVersion);
			Log.e(TAG, boundedMac + "," + Tab.PHONE_MAC + ";Version:"
					+ braceletVersion);
			// The bracelet reports no owner, so the phone address is written to characteristic 9
			// and read back 100 ms later.
			if (boundedMac.equals(Constants.UNBOUND_MAC)) {
				// 发送绑定信息
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						GattAttributes.sendMessage(Tab.mBluetoothLeService
								.getGatt(), GattAttributes.UUID_SEND_DEFAULT_9,
								Tab.PHONE_MAC);
					}
				}, 500);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						GattAttributes.readMessage(Tab.mBluetoothLeService
								.getGatt(), GattAttributes.UUID_SEND_DEFAULT_9);
					}
				}, 600);

			} else if (boundedMac.equals(Tab.PHONE_MAC)) {
				Log.e(TAG, "发送登录命令");
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						GattAttributes.sendMessage(Tab.mBluetoothLeService
								.getGatt(), GattAttributes.UUID_SEND_DEFAULT_10,
								Tab.PHONE_MAC);
					}
				}, 500);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						GattAttributes.readMessage(Tab.mBluetoothLeService
								.getGatt(), GattAttributes.UUID_SEND_DEFAULT_10);
					}
				}, 600);
			} else {
				// The bracelet is held by another address. The unbound marker is written first,
				// then this phone's address, and the value is read back after both writes.
				Log.e(TAG, "发送解绑命令");
				// 优先发送解绑信息
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						GattAttributes.sendMessage(Tab.mBluetoothLeService
								.getGatt(), GattAttributes.UUID_SEND_DEFAULT_9,
								Constants.UNBOUND_MAC);
					}
				}, 500);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						GattAttributes.sendMessage(Tab.mBluetoothLeService
								.getGatt(), GattAttributes.UUID_SEND_DEFAULT_9, Tab.PHONE_MAC);
					}
				}, 600);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						GattAttributes.readMessage(Tab.mBluetoothLeService
								.getGatt(), GattAttributes.UUID_SEND_DEFAULT_9);
					}
				}, 700);
			}
		}
	}

	/**
	 * Maps a level to an icon. 4 gives full, 3 gives 70, 2 gives 50, 1 gives 20, and 0 or negative
	 * gives empty. A value above 4, such as 5, passes the >= 3 test and shows the 70 icon.
	 */
	private void battery_message(int battery) {
		if (battery == 4) {
			iv_battery.setImageResource(R.drawable.battery100);
		} else if (battery >= 3) {
			iv_battery.setImageResource(R.drawable.battery70);
		} else if (battery >= 2) {
			iv_battery.setImageResource(R.drawable.battery50);
		} else if (battery >= 1) {
			iv_battery.setImageResource(R.drawable.battery20);
		} else {
			iv_battery.setImageResource(R.drawable.battery00);
		}
		Log.i(TAG, "电池电量:" + battery);

	}

	private AnimationDrawable anim_charge;

	/**
	 * 启动电池充电动画
	 */
	private void startChargingAnimation() {
		// The charging drawable is an AnimationDrawable, so it is read back from the view to start
		// it. stopChargingAnimation can stop it only while this reference is kept.
		iv_battery.setImageResource(R.anim.anim_battery_charge);
		anim_charge = (AnimationDrawable) iv_battery.getDrawable();
		anim_charge.start();
	}

	/**
	 * 关闭充电动画
	 */
	private void stopChargingAnimation() {
		if (anim_charge != null) {
			anim_charge.stop();
			anim_charge = null;
		}
	}

	private class LeDeviceListAdapter extends BaseAdapter implements
			AdapterView.OnItemClickListener {

		/**
		 * Every address sighted since the last clearNewScanMac, duplicates included.
		 * updateRssiToView uses it to find devices that went unseen.
		 */
		private List<String> mNewScanMacList = new ArrayList<String>();
		/**
		 * Alternates between 0 and 1 on each burst end, so the sighting list and the signal ageing
		 * span two bursts.
		 */
		private int mNewScanCount = 0;
		private ArrayList<BluetoothDevice> mLeDevices;
		private HashMap<String, Integer> mRssiMap;
		private HashMap<String, byte[]> mScanRecords;
		private LayoutInflater mInflator;

		public LeDeviceListAdapter() {
			super();
			mLeDevices = new ArrayList<BluetoothDevice>();
			mRssiMap = new HashMap<String, Integer>();
			mScanRecords = new HashMap<String, byte[]>();
			mInflator = ScanActivity.this.getLayoutInflater();
		}

		/**
		 * 设备添加到listView
		 * 
		 * @param device
		 * @param records
		 */
		public void addDevice(BluetoothDevice device, int rssi, byte[] records) {
			// BluetoothDevice equality compares addresses, so a repeat sighting only refreshes
			// signal strength and the advertisement. The list is redrawn only for new devices, and
			// signal changes appear at the next updateRssiToView.
			if (!mLeDevices.contains(device)) {
				mLeDevices.add(device);
				mRssiMap.put(device.getAddress(), rssi);
				mScanRecords.put(device.getAddress(), records);
				notifyDataSetChanged();
			} else {
				mScanRecords.put(device.getAddress(), records);
				mRssiMap.put(device.getAddress(), rssi);
			}
			mNewScanMacList.add(device.getAddress());
		}

		public BluetoothDevice getDevice(int position) {
			Log.e(TAG, "position:" + position);
			// Positions start at 1, so position 1 is mLeDevices index 0. Both onItemClick and the
			// complete button pass positions on that scale.
			return mLeDevices.get(position - 1);
		}

		public byte[] getScanRecord(String mac) {
			return mScanRecords.get(mac);
		}

		public void clear() {
			mLeDevices.clear();
			mScanRecords.clear();
			mRssiMap.clear();
			mNewScanMacList.clear();
		}

		/**
		 * Clears the sightings only at the start of every other burst, when the counter is 0, so
		 * the list collects sightings from two bursts in a row.
		 */
		public void clearNewScanMac() {
			if (mNewScanCount == 0) {
				mNewScanMacList.clear();
			}
		}

		/**
		 * Runs at the end of each burst. On the first end the counter goes to 1. On the second it
		 * returns to 0, and every listed device missing from both bursts gets -130, which getView
		 * shows as rssi_0. Example: a device seen in burst one but not in burst two keeps its
		 * icon, while one absent from both is shown as out of range.
		 */
		public void updateRssiToView() {
			if (mNewScanCount == 0) {
				mNewScanCount++;
			} else {
				mNewScanCount = 0;
				for (BluetoothDevice device : mLeDevices) {
					if (!mNewScanMacList.contains(device.getAddress())) {
						mRssiMap.put(device.getAddress(), -130);
					}
				}
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mLeDevices.size();
		}

		@Override
		public Object getItem(int i) {
			return mLeDevices.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			ViewHolder viewHolder;
			// General ListView optimization code.
			if (view == null) {
				view = mInflator.inflate(R.layout.listitem_device_check, null);
				viewHolder = new ViewHolder();
				viewHolder.deviceAddress = (TextView) view
						.findViewById(R.id.item_txt_mac);
				viewHolder.deviceName = (TextView) view
						.findViewById(R.id.item_txt_name);
				viewHolder.checkBox = (CheckBox) view
						.findViewById(R.id.item_checkbox_check);
				viewHolder.iv_signal = (ImageView) view
						.findViewById(R.id.item_iv_signal);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			// getView indexes mLeDevices from 0 while getDevice subtracts 1. The same device is
			// reached from different index scales.
			BluetoothDevice device = mLeDevices.get(i);
			if (device.getAddress() != null
					&& device.getAddress().equals(currentSelectMac)) {
				viewHolder.checkBox.setChecked(true);
			} else {
				viewHolder.checkBox.setChecked(false);
			}
			final String deviceName = device.getName();
			if (deviceName != null && deviceName.length() > 0)
				viewHolder.deviceName.setText(deviceName);
			else
				viewHolder.deviceName.setText(R.string.unknown_device);
			viewHolder.deviceAddress.setText(device.getAddress());

			// addDevice always stores a signal value with each device and clear() empties both
			// together, so the lookup always finds a value for a listed device.
			int rssi = mRssiMap.get(mLeDevices.get(i).getAddress());
			// Higher values are stronger. For example, -85 fails > -80 but passes > -90, so it
			// shows rssi_3. Anything at or below -120, including the -130 marker, shows rssi_0.
			if (rssi > -70) {
				viewHolder.iv_signal.setImageResource(R.drawable.rssi_5);
			} else if (rssi > -80) {
				viewHolder.iv_signal.setImageResource(R.drawable.rssi_4);
			} else if (rssi > -90) {
				viewHolder.iv_signal.setImageResource(R.drawable.rssi_3);
			} else if (rssi > -100) {
				viewHolder.iv_signal.setImageResource(R.drawable.rssi_2);
			} else if (rssi > -120) {
				viewHolder.iv_signal.setImageResource(R.drawable.rssi_1);
			} else {
				viewHolder.iv_signal.setImageResource(R.drawable.rssi_0);
			}
			return view;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Tapping the ticked device unticks it, and tapping any other device moves the tick to
			// it, so at most one is selected.
			if (currentSelectMac != null
					&& currentSelectMac.equals(getDevice(position).getAddress())) {
				currentSelectMac = null;
			} else {
				currentSelectMac = getDevice(position).getAddress();
			}
			notifyDataSetChanged();
		}

	}

	static class ViewHolder {
		TextView deviceName;
		CheckBox checkBox;
		TextView deviceAddress;
		ImageView iv_signal;
	}

	// Scan result callback
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi,
				final byte[] scanRecord) {
			// The scan result is moved to the UI thread before the adapter is changed. Only
			// devices whose name starts with the expected prefix are listed, so nameless devices
			// are skipped.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (device.getName() != null
							&& device.getName().startsWith(Constants.DEVICE_NAME)) {
						mLeDeviceListAdapter.addDevice(device, rssi, scanRecord);
					}
				}
			});
		}
	};

	/**
	 * 消息用于控制扫描
	 */
	private static final int MESSAGE_OPERATE_END = 1002;
	private static final int MESSAGE_SCAN_START = 1003;

	private static final int MESSAGE_BATTERY = 1001;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Redraws the battery icon from the shared level field.
			case MESSAGE_BATTERY:
				battery_message(Tab.batteryValue);
				break;
			case MESSAGE_OPERATE_END:
				// Clears the scanning flag before stopping, so the next timer tick can start a new
				// burst.
				mScanning = false;
				mBluetoothAdapter.stopLeScan(mLeScanCallback);
				lv_device.onRefreshComplete();
				mLeDeviceListAdapter.updateRssiToView();
				break;
			case MESSAGE_SCAN_START:
				// Clears old sightings (every other burst) after starting the scan. Results are
				// delivered through runOnUiThread, which queues behind this message.
				mBluetoothAdapter.startLeScan(mLeScanCallback);
				mLeDeviceListAdapter.clearNewScanMac();
				break;
			// Message code posted 500 ms after the phone address is rewritten to characteristic
			// 10, so the read follows the write.
			case 1112:
				// reads the login back, as after the first login
				GattAttributes.readMessage(Tab.mBluetoothLeService.getGatt(), GattAttributes.UUID_SEND_DEFAULT_10);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Static and shared by every instance of this screen. It is set just before the unbind write
	 * so that the next characteristic-9 reply is treated as the unbind result, and it is cleared
	 * once that reply arrives.
	 */
	public static boolean mIsUnBound = false;

	private BroadcastReceiver gattReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String addr = intent
					.getStringExtra(Constants.EXTRA_MAC);

			if (intent.getAction().equals(Constants.ACTION_GATT_CONNECTED)) {
				Log.i(TAG, addr + " is connected");
			} else if (intent.getAction().equals(
					Constants.ACTION_GATT_DISCONNECTED)) {
				// On disconnect the battery state is unknown, so the animation stops and the empty
				// icon is shown.
				stopChargingAnimation();
				iv_battery.setImageResource(R.drawable.battery00);
			} else if (intent.getAction().equals(
					Constants.ACTION_GATT_SERVICES_DISCOVERED)) {
				// Starts the bind handshake, then refreshes the battery icon from the shared
				// level.
				dealServiceDiscovered(addr);
				mHandler.sendEmptyMessage(MESSAGE_BATTERY);
			} else if (intent.getAction().equals(Constants.ACTION_DATA_AVAILABLE)) {
				// 发送过来的数据
				byte[] data = intent
						.getByteArrayExtra(Constants.EXTRA_DATA);
				// Data without a payload is ignored. Otherwise the bytes become a hex string and
				// are compared with the address strings as text.
				if (data == null) {
					return;
				}
				String dataStr = EncodeUtil.Bytes2HexString(data);
				String uuid_str = intent
						.getStringExtra(Constants.EXTRA_UUID);
				dataStr = dataStr.trim();
				if (GattAttributes.UUID_SEND_DEFAULT_9.toString().equals(uuid_str)) {
					// Characteristic-9 replies count only while an unbind is pending. An echoed
					// unbound marker means success and triggers the full local reset. Any other
					// value closes the dialogs and reports failure. The flag is cleared in both
					// cases.
					if (mIsUnBound) {
						if (dataStr.equalsIgnoreCase(Constants.UNBOUND_MAC)) {
							cancelBindOrUnbindDialog();
							unboundSuccess();
							ToastNoRepeatUtil.show(getApplicationContext(),
									getString(R.string.scan_text_unbound_right),
									Toast.LENGTH_LONG);
							mIsUnBound = false;
						} else {
							cancelBindOrUnbindDialog();
							ToastNoRepeatUtil.show(getApplicationContext(),
									"解绑失败", Toast.LENGTH_LONG);
							mIsUnBound = false;
						}

					}

				} else if (GattAttributes.UUID_SEND_DEFAULT_10.toString().equals(uuid_str)) {
					// A read-back equal to the phone address confirms the binding. The sender's
					// address is saved, init switches to the bound view and stops scanning, and
					// other screens are told by broadcast.
					if (dataStr.equalsIgnoreCase(Tab.PHONE_MAC)) {
						// 已经绑定
						sp.setBoundMac(addr);
						init();
						cancelBindOrUnbindDialog();
						Intent intent1 = new Intent(
								Constants.ACTION_MAC_BOUNDED);
						sendBroadcast(intent1);

					} else if (dataStr.equals(Constants.UNBOUND_MAC)) {
						// 手机登录
						GattAttributes.sendMessage(Tab.mBluetoothLeService
								.getGatt(), GattAttributes.UUID_SEND_DEFAULT_10,
								Tab.PHONE_MAC);
						Message msg = new Message();
						msg.what = 1112;
						mHandler.sendMessageDelayed(msg, 500);
					}
				} else if (GattAttributes.UUID_NOTIFY_DEFAULT_11.toString().equals(uuid_str)) {
					// deal with battery message
					if (dataStr.length() < 2) {
						return;
					}
					String battery_str = dataStr.substring(0, 2);
					String binBattery_status = MessageUtil
							.hexString2binaryString(battery_str).substring(7, 8);
					if (MessageUtil.hexString2binaryString(battery_str)
							.substring(6, 7).equals("1")) {
						mHandler.sendEmptyMessage(MESSAGE_BATTERY);
						stopChargingAnimation();
					}
					if (binBattery_status.equals("0")) {
						mHandler.sendEmptyMessage(MESSAGE_BATTERY);
						stopChargingAnimation();
					} else {
						startChargingAnimation();
					}
				}
			} else if (intent.getAction().equals(
					Constants.ACTION_GATT_CONNECT_TIMEOUT)) {
				ToastNoRepeatUtil.show(ScanActivity.this,
						getString(R.string.http_time_out), Toast.LENGTH_SHORT);
			}
		}
	};

	private IntentFilter getGattFilter() {
		final IntentFilter gattFilter = new IntentFilter();
		gattFilter.addAction(Constants.ACTION_GATT_CONNECTED);
		gattFilter.addAction(Constants.ACTION_GATT_DISCONNECTED);
		gattFilter.addAction(Constants.ACTION_GATT_SERVICES_DISCOVERED);
		gattFilter.addAction(Constants.ACTION_DATA_AVAILABLE);
		gattFilter.addAction(Constants.ACTION_GATT_CONNECT_TIMEOUT);
		return gattFilter;
	}

	// when unbinding, show confirm dialog
	public void showUnboundTipDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.scan_text_unbound_dialog_title));
		builder.setMessage(getString(R.string.scan_text_unbound_dialog_message));
		builder.setNegativeButton(
				getString(R.string.scan_text_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.setPositiveButton(
				getString(R.string.scan_text_unbound_dialog_unbound),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The flag must be set before the write so the reply is handled as an
						// unbind result. The read-back is delayed 1000 ms after the write.
						mIsUnBound = true;
						GattAttributes
								.sendMessage(Tab.mBluetoothLeService.getGatt(),
										GattAttributes.UUID_SEND_DEFAULT_9, Constants.UNBOUND_MAC);
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								GattAttributes.readMessage(
										Tab.mBluetoothLeService.getGatt(),
										GattAttributes.UUID_SEND_DEFAULT_9);
							}
						}, 1000);

						// Two progress dialogs are shown here: the utility's and mBoundingDialog,
						// which also carries the 10-second timeout. cancelBindOrUnbindDialog
						// dismisses both.
						ProgressDialogUtil
								.showProgressDialog(
										ScanActivity.this,
										getString(R.string.scan_btn_bound_remove_tip));
						showBindOrUnbindDialog(getString(R.string.scan_btn_bound_remove_tip));
					}
				});
		builder.show();
	}

	// when unbinding alone, show confirm dialog
	public void showUnboundAloneTipDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.scan_text_unbound_dialog_title));
		builder.setMessage(getString(R.string.scan_text_unbound_dialog_message_alone));
		builder.setNegativeButton(
				getString(R.string.scan_text_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.setPositiveButton(
				getString(R.string.scan_text_unbound_dialog_unbound_alone),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Resets only on the phone, without contacting the bracelet. This is what
						// the lost-device link confirms.
						unboundSuccess();
					}
				});
		builder.show();
	}

	private ProgressDialog mBoundingDialog;

	private void showBindOrUnbindDialog(String message) {
		// Only one dialog exists at a time. While mBoundingDialog is non-null, a second call keeps
		// the current message and does not add another timeout.
		if (mBoundingDialog == null) {
			mBoundingDialog = new ProgressDialog(this);
			mBoundingDialog.setMessage(message);
			mHandler.postDelayed(mBindOrUnbindDialogTimeOutRunnable, 10000);
			mBoundingDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							mBoundingDialog = null;
							mHandler.removeCallbacks(mBindOrUnbindDialogTimeOutRunnable);
						}
					});
			mBoundingDialog.setCancelable(false);
			mBoundingDialog.show();

		}
	}

	private Runnable mBindOrUnbindDialogTimeOutRunnable = new Runnable() {
		@Override
		public void run() {
			// Fires 10 s after the dialog appears if no reply cancelled it first. It closes the
			// service connection, ends the dialogs and reports the timeout.
			Tab.mBluetoothLeService.close();
			cancelBindOrUnbindDialog();
			ToastNoRepeatUtil.show(getApplicationContext(),
					getString(R.string.scan_text_bind_timeout), Toast.LENGTH_LONG);
		}
	};

	private void cancelBindOrUnbindDialog() {
		if (mBoundingDialog != null) {
			mBoundingDialog.cancel();
		}
		// and the unbind's progress dialog
		ProgressDialogUtil.cancelProgressDialog();
	}

	/**
	 * Clears the stored binding and related settings, turns off clock entries 1 to 4, and deletes
	 * today's sleep, step and timed-step records plus the current sleep data. It then tells other
	 * screens and returns to scanning, because init sees no bound address.
	 */
	private void unboundSuccess() {
		ProgressDialogUtil.cancelProgressDialog();
		Tab.mIsCharging = false;
		sp.setBoundMac(null);
		sp.setAntiLostEnable(false);
		sp.setAntiLostValue(119);
		sp.setLightEnable(false);
		ClockDB db = new ClockDB(this);
		for (int i = 1; i <5; i++) {
			db.updateClockSwitch(i, 2);
		}
		db.close();
		// "Today" is formatted with the device's default locale and the shared date pattern, so it
		// matches the day keys the delete calls receive.
		SimpleDateFormat formatter = new SimpleDateFormat(Constants.DATE_FORMAT,
				Locale.getDefault()); // 设置日期格式
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String today = formatter.format(curDate); // 获取今天的日期
		SleepDB sleepDB = new SleepDB(this);
		sleepDB.deleteSleepByDay(today);
		sleepDB.close();
		StepDB stepDB = new StepDB(this);
		stepDB.deleteStepByDay(today);
		stepDB.close();
		CurrentSleepDB currentSleepDB = new CurrentSleepDB(this);
		currentSleepDB.deleteCurrentSleep();
		currentSleepDB.close();
		TimeStepDB timeStepDB = new TimeStepDB(this);
		timeStepDB.deleteTimeStepByDay(today);
		timeStepDB.close();
		// 解绑成功，发送广播
		Intent intent = new Intent(Constants.ACTION_MAC_UNBOUND);
		sendBroadcast(intent);
		init();
		startScanTimer();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate and removes this screen from the shared activity
		// list that onCreate added it to.
		unregisterReceiver(gattReceiver);
		Tab.currentActivityContextList.remove(this);
	}
}
