/*
 * Runs an over-the-air firmware update of a bracelet over BLE. On creation it registers for GATT
 * broadcasts, asks the bracelet to switch into update mode, looks up the update service's identify
 * and block characteristics, and starts downloading a firmware file on a background thread. The
 * identify notification reports the target's image type, and only an A target enables the start
 * button. Starting loads the downloaded .bin file or a bundled asset and sends its 12-byte header.
 * A 30 ms timer then writes one 18-byte block per tick while a one-second timer counts elapsed
 * time, until stopProgramming cancels both.
 */
package com.telvitor.ble_bracelet_04.oad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvitor.ble_bracelet_04.R;
import com.telvitor.ble_bracelet_04.Tab;
import com.telvitor.ble_bracelet_04.constant.Constants;
import com.telvitor.ble_bracelet_04.util.GattAttributes;
import com.telvitor.ble_bracelet_04.util.ToastNoRepeatUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * FOTA
 */
public class OadActivity extends Activity implements View.OnClickListener {

	private final String TAG = "OadActivity";
	private final String OAD_FILE_NAME = "CMSH-SR-01-20160216-V1.9.4.bin";

	// 等待数据写入完成的超时时间,单位:毫秒
	private static final int GATT_WRITE_TIMEOUT = 300;
	// 定时发送OAD数据块间隔,单位:毫秒
	private static final int SEND_INTERVAL = 30;
	// 升级计时间隔,单位:毫秒
	private static final int TIMER_INTERVAL = 1000;

	/**
	 * Holds up to 0x40000 = 262144 bytes of firmware; the header fields are parsed from bytes 4 to
	 * 11 of this buffer.
	 */
	private static final int FILE_BUFFER_SIZE = 0x40000;
	/**
	 * Each block write is a 2-byte block index followed by OAD_BLOCK_SIZE data bytes: 2 + 16 = 18.
	 */
	private static final int OAD_BUFFER_SIZE = 18;
	/**
	 * The header length is divided by this in ProgInfo.reset to get the block count.
	 */
	private static final int HAL_FLASH_WORD_SIZE = 4;
	private static final int OAD_BLOCK_SIZE = 16;
	private static final int OAD_IMG_HDR_SIZE = 8;

	private TextView mConnStateTxt;
	private TextView mPercentTxt;
	private Button mStartBtn;
	private CircularProgressView cpv;
	private BluetoothGattService mOadService;
	private BluetoothGattCharacteristic mCharIdentify = null;
	private BluetoothGattCharacteristic mCharBlock = null;
	private BluetoothGatt mGatt;
	/**
	 * Filled by loadFile on the UI thread and read by programBlock on the send timer's thread.
	 */
	private final byte[] mFileBuffer = new byte[FILE_BUFFER_SIZE];
	private final byte[] mOadBuffer = new byte[OAD_BUFFER_SIZE];
	private Timer mTimer;
	private Timer mOADTimer;
	private PowerManager.WakeLock mWakeLock;
	private int mTime;
	private Dialog mProgressingDialog;

	private int mCountOfFailed;
	private String mFilePath;   //下载完成的固件路径

	private ImgHdr mFileImgHdr = new ImgHdr();
	/**
	 * Filled from the identify notification; imgType stays 0x1F until a reply arrives.
	 */
	private ImgHdr mTargImgHdr = new ImgHdr();

	private ProgInfo mProgInfo = new ProgInfo();

	private boolean isConnected = true;
	/**
	 * Read and cleared by programBlock on the timer thread, and set by startProgramming and
	 * stopProgramming on the UI thread.
	 */
	private boolean mProgramming = false;   //正在进行固件升级标志位
	private boolean isProgramOver = false;

	/**
	 * Image header: imgType is derived from the low bit of ver, and uid is a 4-byte copy of file
	 * bytes 8 to 11.
	 */
	private class ImgHdr {
		int ver;
		int len;
		Character imgType = 0x1F;
		byte[] uid = new byte[4];
	}

	/**
	 * iBytes is the offset in mFileBuffer of the next block, iBlocks counts blocks written
	 * successfully, and nBlocks is the total to send.
	 */
	private class ProgInfo {
		int iBytes = 0;
		int iBlocks = 0;
		int nBlocks = 0;

		void reset() {
			iBytes = 0;
			iBlocks = 0;
			// Example: a header length of 4096 gives 4096 / 4 = 1024 blocks.
			nBlocks = mFileImgHdr.len / HAL_FLASH_WORD_SIZE;
		}
	}

	private final int MSG_UPDATE_PERCENT = 1000;
	private final int MSG_UPDATE_START_BTN = 2000;
	/**
	 * programBlock runs on a Timer thread, so it posts here to have views changed on the main
	 * thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int percent;
			switch (msg.what) {
			case MSG_UPDATE_PERCENT:
				// Multiplies before dividing to keep integer precision, so 512 of 1024 blocks
				// gives 50. This message is posted only after a successful write inside iBlocks <
				// nBlocks, so nBlocks is at least 1 here.
				percent = (mProgInfo.iBlocks * 100 / mProgInfo.nBlocks);
				mPercentTxt.setText(percent + "%");
				cpv.setProgress(percent);
				break;
			case MSG_UPDATE_START_BTN:
				updateStartBtn();

				break;
			}
		}
	};

	/**
	 * 加载升级包.
	 */
	class DownloadRunnable implements Runnable {
		private String url;

		public DownloadRunnable(String url) {
			super();
			this.url = url;
		}

		@Override
		public void run() {
			Downloader downloader = new Downloader();
			// Sets mFilePath only when the download returns. startProgramming uses it only if it
			// ends in ".bin"; otherwise it falls back to the bundled asset.
			mFilePath = downloader.download(this.url, OadActivity.this);
		}

	}

	//OAD界面相关广播事件
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (OadUtil.ACTION_DATA_OAD_IDENTIFY.equals(action)) {  //OAD升级信息回复
				byte[] value = intent
						.getByteArrayExtra(Constants.EXTRA_DATA);
				if (value.length > 3) {
					// The version is built from reply bytes 0 and 1 and the length from bytes 2
					// and 3. An odd version means image B and an even one means A, so version 6
					// gives A.
					mTargImgHdr.ver = OadUtil.buildUint16(value[1], value[0]);
					mTargImgHdr.imgType = ((mTargImgHdr.ver & 0x01) == 0x01) ? 'B'
							: 'A';
					mTargImgHdr.len = OadUtil.buildUint16(value[3], value[2]);
					Log.i(TAG, "Target image type: " + mTargImgHdr.imgType);
					// Only an A target enables start and closes the switching dialog. A B target
					// leaves the dialog up until its 15 s auto-dismiss.
					switch (mTargImgHdr.imgType) {
					case 'A':
						mStartBtn.setEnabled(true);
						dismissProgressingDialog();
						break;
					case 'B':
						mStartBtn.setEnabled(false);
						break;
					default:
						break;
					}
				}
			} else if (OadUtil.ACTION_DATA_OAD_READ.equals(action)) {
				// 读取回复无需处理
			} else if (Constants.ACTION_GATT_CONNECTED.equals(action)) {
				// A fresh connection clears the consecutive-failure count used by programBlock.
				mCountOfFailed = 0;
				mConnStateTxt.setText(getString(R.string.oad_connected));
				isConnected = true;
			} else if (Constants.ACTION_GATT_DISCONNECTED.equals(action)) {
				mConnStateTxt
						.setText(getString(R.string.oad_disconnected));
				isConnected = false;
			} else if (Constants.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
				// Repeats the lookup done in onCreate, since the services may not be discovered
				// yet when the activity is created.
				initGatt();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_oad);

		initView();
		// Registered before the mode-switch command so that broadcasts caused by it are caught.
		registerReceiver(mGattUpdateReceiver, makeFilter());
		toOad();   //让手环切换至OAD模式
		initGatt();   //初始化Gatt对象，准备后面的固件升级的Ble操作
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Keeps the screen on during the update; it is acquired in onResume and released in
		// onPause.
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
				"OadActivity");
		//下载升级固件
		String loadUrl = getIntent().getStringExtra(EXTRA_LOAD_URL);
		if (loadUrl == null) {
			Log.e(TAG, "下载地址为空");
		} else {
			Log.i(TAG, "下载地址：" + loadUrl);
			new Thread(new DownloadRunnable(loadUrl)).start();
		}
	}

	@Override
	protected void onResume() {
		mWakeLock.acquire();
		super.onResume();
	}

	@Override
	protected void onPause() {
		mWakeLock.release();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mGattUpdateReceiver);
		super.onDestroy();
	}

	private void initView() {
		findViewById(R.id.back_layout).setOnClickListener(this);
		mConnStateTxt = (TextView) findViewById(R.id.txt_connection_state);
		mStartBtn = (Button) findViewById(R.id.oad_btn_start);
		mStartBtn.setOnClickListener(this);

		Display currentDisplay = getWindow().getWindowManager()
				.getDefaultDisplay();
		// The progress circle is the display width wide and 0.7 times that high: a 1080 px display
		// gives 1080 by 756.
		int dw = currentDisplay.getWidth();
		float percentage = 0.7f;
		float size = 1.0f;
		cpv = new CircularProgressView(this, (int) (dw * size),
				(int) (dw * percentage));
		RelativeLayout oad_progress_layout = (RelativeLayout) findViewById(R.id.oad_progress_layout);
		RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
				(int) (dw * size), (int) (dw * percentage));
		layoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
		cpv.setLayoutParams(layoutParams1);
		oad_progress_layout.addView(cpv);
		mPercentTxt = new TextView(this);
		mPercentTxt.setTextSize(48);
		mPercentTxt.setText("0%");
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		mPercentTxt.setLayoutParams(layoutParams);
		oad_progress_layout.addView(mPercentTxt);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			// While blocks are being sent, the back control only shows a toast, so the activity
			// cannot finish mid-update.
			if (mProgramming) {
				Toast.makeText(getApplicationContext(), R.string.oad_toast_content, Toast.LENGTH_LONG).show();

			} else {
				finish();
			}
			break;
		case R.id.oad_btn_start:
			onStartOad(v);
			break;
		default:
			break;
		}
	}

	private IntentFilter makeFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(OadUtil.ACTION_DATA_OAD_IDENTIFY);
		intentFilter.addAction(OadUtil.ACTION_DATA_OAD_READ);
		intentFilter.addAction(Constants.ACTION_GATT_CONNECTED);
		intentFilter.addAction(Constants.ACTION_GATT_DISCONNECTED);
		intentFilter.addAction(Constants.ACTION_GATT_SERVICES_DISCOVERED);
		return intentFilter;
	}

	/**
	 * 获取将目标镜像信息(目标镜像信息的获取必须在发送通知使能后进行).
	 */
	private void getTargetImageInfo() {
		// The reply arrives as a notification, so notifications must be on before the writes. Then
		// 0x00 and 0x01 are written, and each step runs only if the previous one succeeded.
		boolean success = enableNotification(mCharIdentify, true); // 使能Gatt应答
		if (success) {
			success = writeCharacteristic(mCharIdentify, new byte[1]);
		}
		if (success) {
			success = writeCharacteristic(mCharIdentify, new byte[] { 0x01 });
		}
		if (!success) {
			Log.e(TAG, "Failed to get target info");
		}
	}

	private boolean writeCharacteristic(BluetoothGattCharacteristic c,
			byte[] v) {
		// Succeeds only if the write is accepted and the service then goes idle within 300 ms.
		boolean success = Tab.mBluetoothLeService.writeCharacteristic(c, v);
		if (success) {
			success = Tab.mBluetoothLeService.waitIdle(GATT_WRITE_TIMEOUT);
		}
		return success;
	}

	private boolean enableNotification(BluetoothGattCharacteristic c,
			boolean enable) {
		boolean success = Tab.mBluetoothLeService
				.setCharacteristicNotification(c, enable);
		if (success) {
			success = Tab.mBluetoothLeService.waitIdle(GATT_WRITE_TIMEOUT);
		}
		return success;
	}

	/**
	 * 使手环切换至OAD模式.
	 */
	private void toOad() {
		// Sends "AF01" through the default characteristic. The switching dialog appears only if
		// this send succeeded and the link is marked connected.
		boolean sendSuccess = GattAttributes.sendMessage(Tab.mBluetoothLeService.getGatt(), GattAttributes.UUID_SEND_DEFAULT_1, "AF01");
		if (isConnected && sendSuccess) {
			showProgressingDialog(this,R.string.oad_switching);
		}
		try {
			// Blocks the calling thread, the UI thread when called from onCreate, for 300 ms
			// before initGatt runs.
			Thread.sleep(300);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 在获取到所有的服务后，获得OAD服务，初始化OadService对象
	 */
	private void initGatt() {
		// Returns quietly when the service or GATT is not ready; the services-discovered broadcast
		// calls this method again later.
		if (Tab.mBluetoothLeService == null) {
			return;
		}
		mGatt = Tab.mBluetoothLeService.getGatt();
		if (mGatt == null) {
			return;
		}
		mOadService = mGatt.getService(OadUtil.OAD_SERVICE_UUID);
		if (mOadService != null) {
			mCharIdentify = mOadService
					.getCharacteristic(OadUtil.OAD_IDENTIFY_UUID);
			mCharBlock = mOadService.getCharacteristic(OadUtil.OAD_BLOCK_UUID);
		}
		// 没有主服务时关闭切换模式的提示框
		BluetoothGattService service = mGatt
				.getService(UUID.fromString(GattAttributes.GATT_SERVICE_PRIMARY));
		if (isConnected && service == null) {
			dismissProgressingDialog();
		}
		
		// Target info is requested only when both characteristics were found.
		if (mCharIdentify != null && mCharBlock != null) {
			getTargetImageInfo();
		}
	}

	/**
	 * 点击开始更新
	 */
	public void onStartOad(View v) {
		if (!Tab.mBluetoothAdapter.isEnabled()) {
			ToastNoRepeatUtil.show(this,getString(R.string.oad_toast_bt_disabled),Toast.LENGTH_LONG);
			return;
		}
		if (!isConnected) {
			ToastNoRepeatUtil.show(this,getString(R.string.oad_not_connect_bracelet),Toast.LENGTH_LONG);
			return;
		}
		if(mProgramming) {
			stopProgramming();
		}
		else {
			startProgramming();
		}
	}

	private void startProgramming() {
		// A path longer than 4 characters ending in ".bin" is treated as the downloaded firmware.
		if (mFilePath != null && mFilePath.length() > 4
				&& mFilePath.endsWith(".bin")) {
			// 使用已下载的固件升级
			if (!loadFile(mFilePath, false)) {
				return;
			}
		} else {
			if (!loadFile(OAD_FILE_NAME, true)) {
				return;
			}
		}
		mProgramming = true;
		updateStartBtn();
		// Bytes 0 to 3 hold the version and length, low byte first, and bytes 4 to 7 hold the uid.
		// Bytes 8 to 11 stay zero.
		byte[] msg = new byte[12];
		msg[0] = OadUtil.loUint16(mFileImgHdr.ver);
		msg[1] = OadUtil.hiUint16(mFileImgHdr.ver);
		msg[2] = OadUtil.loUint16(mFileImgHdr.len);
		msg[3] = OadUtil.hiUint16(mFileImgHdr.len);
		System.arraycopy(mFileImgHdr.uid, 0, msg, 4, 4);
		// The result is not checked; the timers start either way.
		writeCharacteristic(mCharIdentify, msg);

		// Reset after loadFile so that nBlocks comes from the newly loaded header.
		mProgInfo.reset();
		mCountOfFailed = 0;
		startOADTimer();
		startTimer();
	}

	private void stopProgramming() {
		cancelOADTimer();
		cancelTimer();
		mProgramming = false;

		// Counts as finished only when every block was sent and at least one was; stopping at 300
		// of 1024 just restores the button.
		if (mProgInfo.iBlocks != mProgInfo.nBlocks || mProgInfo.iBlocks == 0) {
			mHandler.sendEmptyMessage(MSG_UPDATE_START_BTN);
		} else {
			isProgramOver = true;
			mStartBtn.setEnabled(false);
			mStartBtn.setText(R.string.oad_programing_finished);
			// mTime is in seconds, so 125 is logged as 02:05.
			int m = mTime / 60;
			int s = mTime % 60;
			Log.i(TAG, "升级完毕，用时：" + String.format(Locale.US, "%02d:%02d", m, s));
			finish();
		}
	}

	/**
	 * 根据是否正在更新固件,更新开始按钮的文本和是否可用状态.
	 */
	private void updateStartBtn() {
		if (mProgramming) {
			mStartBtn.setText(R.string.oad_programing);
			mStartBtn.setEnabled(false);
		} else {
			mStartBtn.setText(R.string.oad_start);
			mStartBtn.setEnabled(true);
		}
	}

	/**
	 * 加载升级固件文件
	 */
	private boolean loadFile(String filepath, boolean isAsset) {
		boolean status = false;

		/* Read in input file, starting with the header */
		Log.i(TAG, "loadFile() - 加载升级文件：" + filepath);
		try {
			InputStream stream;
			if(isAsset) {
				stream = getAssets().open(filepath);
			} else {
				File f = new File(filepath);
				stream = new FileInputStream(f);
			}

			try {
				// A single read call fills at most the 262144-byte buffer.
				stream.read(mFileBuffer, 0, mFileBuffer.length);
			} finally {
				stream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return status;
		}

		// The file header uses the same layout as the identify reply, offset by 4: version at
		// bytes 4 and 5, length at bytes 6 and 7.
		mFileImgHdr.ver = OadUtil.buildUint16(mFileBuffer[5], mFileBuffer[4]);
		mFileImgHdr.len = OadUtil.buildUint16(mFileBuffer[7], mFileBuffer[6]);
		mFileImgHdr.imgType = ((mFileImgHdr.ver & 0x01) == 0x01) ? 'B' : 'A';
		System.arraycopy(mFileBuffer, 8, mFileImgHdr.uid, 0, 4);

		// Verify image type
		if (mFileImgHdr.imgType != mTargImgHdr.imgType) {
			status = true;
		}
		mStartBtn.setEnabled(status);
		return status;
	}

	/**
	 * 更新一个数据包.
	 */
	private void programBlock() {
		if (mProgramming) {
			if (mProgInfo.iBlocks < mProgInfo.nBlocks) {
				mOadBuffer[0] = OadUtil.loUint16(mProgInfo.iBlocks);
				mOadBuffer[1] = OadUtil.hiUint16(mProgInfo.iBlocks);
				// Copies 16 bytes starting at iBytes, right after the 2-byte index written above.
				System.arraycopy(mFileBuffer, mProgInfo.iBytes, mOadBuffer, 2,
						OAD_BLOCK_SIZE);
				boolean success = writeCharacteristic(mCharBlock, mOadBuffer);

				if (success) {
					mCountOfFailed = 0;
					mProgInfo.iBlocks++;
					mProgInfo.iBytes += OAD_BLOCK_SIZE;
					mHandler.sendEmptyMessage(MSG_UPDATE_PERCENT);
				} else {
					// Counts consecutive failures, and any success resets the count. The 101st
					// failure in a row stops sending and disconnects.
					mCountOfFailed++;
					if (mCountOfFailed > 100) {
						Log.e(TAG, "连续100次发送数据失败");
						mProgramming = false;
						Tab.mBluetoothLeService.disconnect();
					}
				}
				// Waits again for the link to go idle after every attempt, success or not, before
				// the next tick.
				success = Tab.mBluetoothLeService.waitIdle(GATT_WRITE_TIMEOUT);
				if (!success) {
					Log.e(TAG, "GATT write characteristic timeout");
				}
			} else {
				mProgramming = false;
			}
			// Posted to the UI thread because stopProgramming changes views and cancels the
			// timers.
			if (!mProgramming) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						stopProgramming();
					}
				});
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bFlag = true;
		// The hardware back key is blocked the same way as the on-screen back control while
		// programming.
		if (keyCode == KeyEvent.KEYCODE_BACK && mProgramming) {
			Toast.makeText(getApplicationContext(),
					R.string.oad_toast_content,
					Toast.LENGTH_LONG).show();
		} else {
			bFlag = super.onKeyDown(keyCode, event);
		}
		return bFlag;
	}

	/**
	 * mTime is reset only when a new timer is created, and it is incremented once per second on
	 * the timer thread.
	 */
	private void startTimer() {
		if (mTimer == null) {
			mTime = 0;
			mTimer = new Timer();
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					mTime++;
				}
			}, TIMER_INTERVAL, TIMER_INTERVAL);
		}
	}

	private void cancelTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
			Log.w(TAG, "cancelTimer()");
		}
	}

	private void startOADTimer() {
		if (mOADTimer == null) {
			mOADTimer = new Timer();
			// The send interval is timed from the end of each programBlock call, so a slow write
			// delays the next block instead of stacking calls.
			mOADTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					programBlock();
				}
			}, SEND_INTERVAL, SEND_INTERVAL);
		}
	}

	private void cancelOADTimer() {
		if (mOADTimer != null) {
			mOADTimer.cancel();
			mOADTimer = null;
			Log.w(TAG, "cancelOADTimer()");
		}
	}
	
	private void showProgressingDialog(Activity context,int msgId) {
		// The dialog window is configured only once per instance, but its content is inflated
		// again on every call to change the message.
		if (mProgressingDialog == null) {
			mProgressingDialog = new Dialog(context);
			mProgressingDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			mProgressingDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
			mProgressingDialog.getWindow().getAttributes().alpha = 0.7f;
			mProgressingDialog.setCancelable(false);
		}
		LayoutInflater inflater = context.getLayoutInflater();
		View convertView = inflater.inflate(R.layout.dialog_progressing, null);
		TextView msg = (TextView) convertView.findViewById(R.id.txt_msg);
		msg.setText(msgId);
		mProgressingDialog.setContentView(convertView);
		
		if (!mProgressingDialog.isShowing()) {
			mProgressingDialog.show();
			// Closes the dialog after 15 s even if no identify reply arrives.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					dismissProgressingDialog();
				}
			}, 15000);
		}
	}
	
	private void dismissProgressingDialog() {
		if (mProgressingDialog != null && mProgressingDialog.isShowing()) {
			mProgressingDialog.dismiss();
			// Cleared so that the next showProgressingDialog builds a fresh dialog.
			mProgressingDialog = null;
		}
	}
	//下载的url地址
	public static final String EXTRA_LOAD_URL = "com.telvitor.ble_bracelet_02.oad.OadActivity.EXTRA_LOAD_URL";
}
