/*
 * Screen for the bracelet's anti-lost and find features. It loads the anti-lost switch and range
 * slider from SharedPreferenceUtil, writes each change back there and, when
 * Tab.mBluetoothLeService exists, sends the matching command over its GATT. The find toggle sends
 * a start or stop command, and a 5 second timer on mHandler unchecks it again. gattReceiver is
 * registered in onCreate and unregistered in onDestroy. It shows or hides the disconnect views as
 * services are discovered or the link drops, and unchecks the find toggle on a disconnect or a
 * matching notification.
 */
package com.telvitor.ble_bracelet_04.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.telvitor.ble_bracelet_04.R;
import com.telvitor.ble_bracelet_04.Tab;
import com.telvitor.ble_bracelet_04.constant.Constants;
import com.telvitor.ble_bracelet_04.util.EncodeUtil;
import com.telvitor.ble_bracelet_04.util.GattAttributes;
import com.telvitor.ble_bracelet_04.util.MessageUtil;
import com.telvitor.ble_bracelet_04.util.SharedPreferenceUtil;

public class FindActivity extends Activity implements View.OnClickListener {

    private TextView tv_back;
    private TextView tv_disconnect;
    private Switch switch_anti_lost;
    private SeekBar seekbar_range;
    private ToggleButton tbtn_find;
    private ImageButton ibtn_disconnect;

    /**
     * Runs mStopFindRunnable 5000 ms after the find toggle is checked; removeCallbacks on this
     * same handler cancels it when the user unchecks first.
     */
    private Handler mHandler = new Handler(); // 停止寻找手机开关计时器
    private SharedPreferenceUtil sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_find);

        // Paired with the remove in onDestroy, so the list holds this activity only while it
        // exists.
        Tab.currentActivityContextList.add(this);

        // 创建SharedPreference
        sp = new SharedPreferenceUtil(this);
        // 初始化界面
        initView();

        // With a live connection the disconnect views are hidden at once; otherwise they keep the
        // layout's visibility until gattReceiver reports services discovered.
        if (Tab.getBleConnectStates(sp)) {
            setDisconnectViewGone();
        }

        // Registered after initView because the receiver touches tbtn_find and the disconnect
        // views, which must already be bound.
        registerReceiver(gattReceiver, getGattFilter());
    }

    private void initView() {

        tv_back = (TextView) findViewById(R.id.find_tv_back);
        tv_disconnect = (TextView) findViewById(R.id.find_tv_disconnect);
        switch_anti_lost = (Switch) findViewById(R.id.find_switch_on_off);
        seekbar_range = (SeekBar) findViewById(R.id.find_seekbar_range);
        tbtn_find = (ToggleButton) findViewById(R.id.find_tbtn_find);
        ibtn_disconnect = (ImageButton) findViewById(R.id.find_ibtn_disconnect);

        // Switch and slider state are set here before the change listener is attached, so
        // restoring the saved state sends no command to the bracelet.
        if (sp.getAntiLostEnable()) {
            seekbar_range.setEnabled(true);
            switch_anti_lost.setChecked(true);
        } else {
            seekbar_range.setEnabled(false);
            switch_anti_lost.setChecked(false);
        }

        tv_back.setOnClickListener(this);
        switch_anti_lost
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {

                        // Each change first saves the flag and enables or disables the slider. It
                        // then posts a new Handler job that sends "01" or "00" on
                        // UUID_SEND_DEFAULT_5 200 ms later. The service is checked for null only
                        // when the job runs, so if it is gone by then nothing is sent.
                        if (isChecked) {
                            sp.setAntiLostEnable(true);
                            seekbar_range.setEnabled(true);
                            // 主动打开防丢提醒
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    if (Tab.mBluetoothLeService != null) {
                                        GattAttributes
                                                .sendMessage(
                                                        Tab.mBluetoothLeService
                                                                .getGatt(),
                                                        GattAttributes.UUID_SEND_DEFAULT_5,
                                                        "01");
                                    }
                                }

                            }, 200); // delay 200ms
                        } else {
                            sp.setAntiLostEnable(false);
                            seekbar_range.setEnabled(false);
                            // 主动关闭防丢提醒
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    if (Tab.mBluetoothLeService != null) {
                                        GattAttributes
                                                .sendMessage(
                                                        Tab.mBluetoothLeService
                                                                .getGatt(),
                                                        GattAttributes.UUID_SEND_DEFAULT_5,
                                                        "00");
                                    }
                                }
                            }, 200); // delay 200ms
                        }
                    }

                });

        tbtn_find.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // ToggleButton点击事件
                if (Tab.mBluetoothLeService == null) { // as in the switch and slider paths
                    return;
                }
                // isChecked already holds the new state when the click listener runs, so checked
                // means the user just switched finding on.
                if (tbtn_find.isChecked()) {
                    GattAttributes.sendMessage(Tab.mBluetoothLeService.getGatt(),
                            GattAttributes.UUID_SEND_DEFAULT_5, MessageUtil.SEND_OTHER_FIND_ON);

                    // 进行计时
                    mHandler.postDelayed(mStopFindRunnable, 5000);
                } else {
                    // 取消计时
                    mHandler.removeCallbacks(mStopFindRunnable);
                    // 发送指令
                    GattAttributes.sendMessage(Tab.mBluetoothLeService.getGatt(),
                            GattAttributes.UUID_SEND_DEFAULT_5, MessageUtil.SEND_OTHER_FIND_OFF);
                }

            }

        });

        // Progress 0..109 maps to stored anti-lost values 10..119 by adding 10, so the stored
        // value is shifted back by 10 here.
        seekbar_range.setMax(109);
        seekbar_range.setProgress(sp.getAntiLostValue() - 10);
        seekbar_range.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saved and sent only when the finger lifts, not on every progress step. Example:
                // progress 45 stores 55, and 55 / 10 is 5, which Integer.toHexString turns into
                // "5". That passes through MessageUtil.hexStringToZeroString and follows
                // SEND_OTHER_RANGE_HEAD on UUID_SEND_DEFAULT_1. Progress 109 stores 119, and 119 /
                // 10 = 11 becomes "b".
                sp.setAntiLostValue(seekBar.getProgress() + 10);
                if (Tab.mBluetoothLeService != null) {
                    GattAttributes.sendMessage(Tab.mBluetoothLeService.getGatt(),
                            GattAttributes.UUID_SEND_DEFAULT_1,
                            MessageUtil.SEND_OTHER_RANGE_HEAD
                                    + MessageUtil.hexStringToZeroString(Integer
                                            .toHexString(sp.getAntiLostValue() / 10)));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Leaving by the back text sends "00" first while there is a bracelet service.
        case R.id.find_tv_back:
            // 发送取消寻找手机指令
            if (Tab.mBluetoothLeService != null) {
                // Stops any running find on the bracelet before the screen closes, whatever the
                // toggle state.
                GattAttributes.sendMessage(Tab.mBluetoothLeService.getGatt(),
                        GattAttributes.UUID_SEND_DEFAULT_5, MessageUtil.SEND_OTHER_FIND_OFF);
            }
            finish();
            break;

        default:
            break;
        }
    }

    /**
     * Only unchecks the toggle; because setChecked skips the click listener, no GATT message is
     * sent from here.
     */
    private Runnable mStopFindRunnable = new Runnable() {

        @Override
        public void run() {
            // 设置ToggleButton为false
            tbtn_find.setChecked(false);
        }
    };

    private BroadcastReceiver gattReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The actions come from getGattFilter, so only these three cases are expected; any
            // other action falls through every branch.
            if (intent.getAction().equals(
                    Constants.ACTION_GATT_SERVICES_DISCOVERED)) {
                setDisconnectViewGone();

            } else if (intent.getAction().equals(
                    Constants.ACTION_GATT_DISCONNECTED)) {
                setDisconnectViewVisible();
                // A lost link ends any find shown on screen; a pending timer stays posted and
                // later unchecks an already unchecked button.
                if (tbtn_find.isChecked()) {
                    tbtn_find.setChecked(false);
                }
            } else if (intent.getAction().equals(
                    Constants.ACTION_DATA_AVAILABLE)) {
                // 处理蓝牙返回的数据
                byte[] data = intent.getByteArrayExtra(Constants.EXTRA_DATA);
                // Notification bytes are compared as a hex string. Only data from
                // UUID_NOTIFY_DEFAULT_11 whose hex starts with RE_OTHER_HEAD resets the toggle;
                // other characteristics and prefixes are ignored.
                String dataStr = EncodeUtil.Bytes2HexString(data);
                String uuid_str = intent.getStringExtra(Constants.EXTRA_UUID);
                
                if (GattAttributes.UUID_NOTIFY_DEFAULT_11.toString().equals(uuid_str)) {
                    if (dataStr != null && dataStr.startsWith(MessageUtil.RE_OTHER_HEAD)) {
                        // 复位寻找开关
                        tbtn_find.setChecked(false);
                    }
                }
            }
        }
    };

    private IntentFilter getGattFilter() {

        IntentFilter gattFilter = new IntentFilter();
        gattFilter.addAction(Constants.ACTION_DATA_AVAILABLE);
        gattFilter.addAction(Constants.ACTION_GATT_DISCONNECTED);
        gattFilter.addAction(Constants.ACTION_GATT_SERVICES_DISCOVERED);
        return gattFilter;
    }

    private void setDisconnectViewVisible() {
        tv_disconnect.setVisibility(View.VISIBLE);
        ibtn_disconnect.setVisibility(View.VISIBLE);
    }

    private void setDisconnectViewGone() {
        tv_disconnect.setVisibility(View.GONE);
        ibtn_disconnect.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Must match the registerReceiver in onCreate; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(gattReceiver);
        Tab.currentActivityContextList.remove(this);
    }
}
