/*
 * Shows the bracelet's four alarms and lets the user turn each on or off or open it for editing.
 * Each time the screen resumes, init() reads alarm ids 1 to 4 from ClockDB and fills one time
 * label, one weekday tag and one switch per alarm. Flipping a switch writes the new state to
 * ClockDB and, while a BLE service exists, sends the alarm message to the bracelet 200 ms later. A
 * broadcast receiver, registered in onCreate and unregistered in onDestroy, shows or hides the
 * disconnect banner as GATT connection broadcasts arrive.
 */
package com.telvitor.ble_bracelet_04.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.telvitor.ble_bracelet_04.R;
import com.telvitor.ble_bracelet_04.Tab;
import com.telvitor.ble_bracelet_04.constant.Constants;
import com.telvitor.ble_bracelet_04.db.ClockDB;
import com.telvitor.ble_bracelet_04.info.ClockInfo;
import com.telvitor.ble_bracelet_04.util.GattAttributes;
import com.telvitor.ble_bracelet_04.util.MessageUtil;
import com.telvitor.ble_bracelet_04.util.SharedPreferenceUtil;

public class ClockActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "ClockActivity";

    /**
     * Slot j holds the alarm with id j + 1, as loaded by init(). A slot is null when selectClock
     * returns nothing for that id.
     */
    private ClockInfo clockObj[] = new ClockInfo[4];
    /**
     * Filled in the same order as clockObj, so switches[j] and clockObj[j] always refer to the same
     * alarm.
     */
    private Switch[] switches = new Switch[4];

    private TextView tv_back, tv_time1, tv_time2, tv_time3, tv_time4, tv_tag1, tv_tag2, tv_tag3, tv_tag4;
    private TextView tv_disconnect;
    private ImageButton ibtn_disconnect;
    private RelativeLayout lay_one, lay_two, lay_three, lay_four;
    /**
     * These are the same four objects as switches[0..3]. onClick reads them directly to pass each
     * alarm's current on/off state.
     */
    private Switch switch_one, switch_two, switch_three, switch_four;

    /**
     * Used here only to read the stored connection state when the screen is created.
     */
    private SharedPreferenceUtil sp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Added to the app-wide activity list, and removed again in onDestroy.
        Tab.currentActivityContextList.add(this);
        setContentView(R.layout.activity_clock);

        sp = new SharedPreferenceUtil(this);

        initView();
        // The banner is hidden only when already connected at creation. Otherwise it keeps its
        // layout visibility until a GATT broadcast arrives.
        if(Tab.getBleConnectStates(sp)){
            setDisconnectViewGone();
        }
        registerReceiver(gattReceiver, getGattFilter());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The alarms are reloaded on every resume, so changes saved in ClockSetActivity appear
        // when the user returns here.
        init();
    }

    /** 初始化实例界面**/
    private void initView(){
        tv_back = (TextView)findViewById(R.id.clock_tv_back);
        tv_time1 = (TextView)findViewById(R.id.clock_tv_time1);
        tv_time2 = (TextView)findViewById(R.id.clock_tv_time2);
        tv_time3 = (TextView)findViewById(R.id.clock_tv_time3);
        tv_time4 = (TextView)findViewById(R.id.clock_tv_time4);

        tv_tag1 = (TextView)findViewById(R.id.clock_tv_tag1);
        tv_tag2 = (TextView)findViewById(R.id.clock_tv_tag2);
        tv_tag3 = (TextView)findViewById(R.id.clock_tv_tag3);
        tv_tag4 = (TextView)findViewById(R.id.clock_tv_tag4);

        tv_disconnect = (TextView)findViewById(R.id.clock_tv_disconnect);
        ibtn_disconnect = (ImageButton)findViewById(R.id.clock_ibtn_disconnect);

        lay_one = (RelativeLayout)findViewById(R.id.clock_lay_one);
        lay_two = (RelativeLayout)findViewById(R.id.clock_lay_two);
        lay_three = (RelativeLayout)findViewById(R.id.clock_lay_three);
        lay_four = (RelativeLayout)findViewById(R.id.clock_lay_four);

        switch_one = (Switch)findViewById(R.id.clock_switch_one);
        switch_two = (Switch)findViewById(R.id.clock_switch_two);
        switch_three = (Switch)findViewById(R.id.clock_switch_three);
        switch_four = (Switch)findViewById(R.id.clock_switch_four);

        // This order gives init() its index mapping: slot 0 is alarm 1, and so on up to slot 3 for
        // alarm 4.
        switches[0] = switch_one;
        switches[1] = switch_two;
        switches[2] = switch_three;
        switches[3] = switch_four;

        tv_back.setOnClickListener(this);
        lay_one.setOnClickListener(this);
        lay_two.setOnClickListener(this);
        lay_three.setOnClickListener(this);
        lay_four.setOnClickListener(this);

        //鬧鐘開關監聽
        for(int i = 0 ; i < switches.length ; i++){
            // The alarm id comes from the view id, not from the loop index i, so each listener
            // works out its alarm by itself.
            switches[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Falls back to alarm 1 if the view id matches none of the four switches.
                    int clockID = 1;
                    switch(buttonView.getId()){
                        case R.id.clock_switch_one:
                            clockID = 1;
                            break;
                        case R.id.clock_switch_two:
                            clockID = 2;
                            break;
                        case R.id.clock_switch_three:
                            clockID = 3;
                            break;
                        case R.id.clock_switch_four:
                            clockID = 4;
                            break;
                    }
                    // The stored switch value is 1 for on and 2 for off. This matches the
                    // clock_switch extra built in onClick.
                    if(isChecked){
                        ClockDB clockDB = new ClockDB(ClockActivity.this);
                        clockDB.updateClockSwitch(clockID, 1);
                        clockDB.close();
                    }else{
                        ClockDB clockDB = new ClockDB(ClockActivity.this);
                        clockDB.updateClockSwitch(clockID, 2);
                        clockDB.close();
                    }
                    // The send happens only when a BLE service exists. It runs on a Handler 200 ms
                    // after the database write, and the message is built when the Runnable runs,
                    // not when the switch flips.
                    if(Tab.mBluetoothLeService != null){
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                GattAttributes.sendMessage(Tab.mBluetoothLeService.getGatt(), GattAttributes.UUID_SEND_DEFAULT_3, MessageUtil.getClockMessage(ClockActivity.this));
                            }
                        }, 200);
                    }
                }
            });
        }
    }

    /** BLE連接監聽**/
    private BroadcastReceiver gattReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // ACTION_DATA_AVAILABLE is part of the filter, but its branch does nothing.
            if(intent.getAction().equals(Constants.ACTION_GATT_SERVICES_DISCOVERED)){
                setDisconnectViewGone();
            }else if(intent.getAction().equals(Constants.ACTION_GATT_DISCONNECTED)){
                setDisconnectViewVisible();
            }else if(intent.getAction().equals(Constants.ACTION_DATA_AVAILABLE)){

            }
        }
    };

    /**
     * Loads all four rows first and then fills the views. If a row is null, that alarm's switch,
     * time and tag keep whatever they last showed.
     */
    private void init(){
        ClockDB clockDB = new ClockDB(this);
        for(int i = 1 ; i < 5 ; i++){
            clockObj[i - 1] = clockDB.selectClock(i);
        }
        // The database can be closed before the views are touched, because every value the loop
        // needs is already in clockObj.
        clockDB.close();
        TextView[] tv_times = {tv_time1, tv_time2, tv_time3, tv_time4};
        TextView[] tv_tags = {tv_tag1, tv_tag2, tv_tag3, tv_tag4};
        for(int j = 0 ; j < clockObj.length ; j++){
            if(clockObj[j] != null){
                if(clockObj[j].getClock_switch() == 1){
                    // setChecked fires the switch listener only when the state actually changes.
                    // When it does, the database write and the delayed BLE send run as well. Any
                    // stored value other than 1 shows as off.
                    switches[j].setChecked(true);
                }else{
                    switches[j].setChecked(false);
                }
                //設置時間
                tv_times[j].setText(addZero(clockObj[j].getHour()) + ":" + addZero(clockObj[j].getMinutes()));
                //設置循環
                if(clockObj[j].getMonday() == 1 && clockObj[j].getTuesday() == 1 && clockObj[j].getWednesday() == 1
                        && clockObj[j].getThursday() == 1 && clockObj[j].getFriday() == 1 && clockObj[j].getSaturday() == 1
                        && clockObj[j].getSunday() == 1){
                    // The branches are tested in this order: every day, then Monday to Friday with
                    // Saturday and Sunday exactly 0, then Saturday and Sunday only.
                    tv_tags[j].setText(" " + getString(R.string.clock_set_text_cycle_everyday));
                }else if(clockObj[j].getMonday() == 1 && clockObj[j].getTuesday() == 1 && clockObj[j].getWednesday() == 1
                        && clockObj[j].getThursday() == 1 && clockObj[j].getFriday() == 1 && clockObj[j].getSaturday() == 0
                        && clockObj[j].getSunday() == 0){
                    tv_tags[j].setText(" " + getString(R.string.clock_set_text_cycle_workday));
                }else if(clockObj[j].getMonday() == 0 && clockObj[j].getTuesday() == 0 && clockObj[j].getWednesday() == 0
                        && clockObj[j].getThursday() == 0 && clockObj[j].getFriday() == 0 && clockObj[j].getSaturday() == 1
                        && clockObj[j].getSunday() == 1){
                    tv_tags[j].setText(" " + getString(R.string.clock_set_text_cycle_weekend));
                }else{
                    // Any other mix lists the chosen days from Monday to Sunday, each with a
                    // leading space. For example, Monday and Wednesday give " <monday hint>
                    // <wednesday hint>", and a row with no days gives an empty tag.
                    String cycleStr = "";
                    if(clockObj[j].getMonday() == 1){
                        cycleStr += " " + getString(R.string.clock_set_text_cycle_monday_hint);
                    }
                    if(clockObj[j].getTuesday() == 1){
                        cycleStr += " " + getString(R.string.clock_set_text_cycle_tuesday_hint);
                    }
                    if(clockObj[j].getWednesday() == 1){
                        cycleStr += " " + getString(R.string.clock_set_text_cycle_wednesday_hint);
                    }
                    if(clockObj[j].getThursday() == 1){
                        cycleStr += " " + getString(R.string.clock_set_text_cycle_thursday_hint);
                    }
                    if(clockObj[j].getFriday() == 1){
                        cycleStr += " " + getString(R.string.clock_set_text_cycle_friday_hint);
                    }
                    if(clockObj[j].getSaturday() == 1){
                        cycleStr += " " + getString(R.string.clock_set_text_cycle_saturday_hint);
                    }
                    if(clockObj[j].getSunday() == 1){
                        cycleStr += " " + getString(R.string.clock_set_text_cycle_sunday_hint);
                    }
                    tv_tags[j].setText(cycleStr);
                }
            }
        }
    }

    @Override
    public void onClick(View v){
        switch(v.getId()){
            case R.id.clock_tv_back:
                // Back only logs the current alarm message and closes the screen. Nothing is sent
                // to the bracelet.
                String str = MessageUtil.getClockMessage(this);
                Log.i(TAG, str);
                finish();
                break;
            case R.id.clock_lay_one:{
                // ClockSetActivity receives the alarm id (1 to 4) and the switch state from the
                // visible switch, 1 if checked and 2 if not.
                Intent intent1 = new Intent(this, ClockSetActivity.class);
                intent1.putExtra("clock_id", 1);
                if(switch_one.isChecked()){
                    intent1.putExtra("clock_switch", 1);
                }else{
                    intent1.putExtra("clock_switch", 2);
                }
                startActivity(intent1);
                break;
            }
            case R.id.clock_lay_two: {
                Intent intent2 = new Intent(this, ClockSetActivity.class);
                intent2.putExtra("clock_id", 2);
                if(switch_two.isChecked()){
                    intent2.putExtra("clock_switch", 1);
                }else{
                    intent2.putExtra("clock_switch", 2);
                }
                startActivity(intent2);
                break;
            }
            case R.id.clock_lay_three: {
                Intent intent3 = new Intent(this, ClockSetActivity.class);
                intent3.putExtra("clock_id", 3);
                if(switch_three.isChecked()){
                    intent3.putExtra("clock_switch", 1);
                }else{
                    intent3.putExtra("clock_switch", 2);
                }
                startActivity(intent3);
                break;
            }
            case R.id.clock_lay_four: {
                Intent intent4 = new Intent(this, ClockSetActivity.class);
                intent4.putExtra("clock_id", 4);
                if(switch_four.isChecked()){
                    intent4.putExtra("clock_switch", 1);
                }else{
                    intent4.putExtra("clock_switch", 2);
                }
                startActivity(intent4);
                break;
            }
        }
    }

    /**
     * These are the three actions that gattReceiver compares against.
     */
    private IntentFilter getGattFilter(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.ACTION_DATA_AVAILABLE);
        intentFilter.addAction(Constants.ACTION_GATT_DISCONNECTED);
        intentFilter.addAction(Constants.ACTION_GATT_SERVICES_DISCOVERED);
        return intentFilter;
    }

    /**
     * Shows both the disconnect text and its button together. setDisconnectViewGone hides the same
     * pair.
     */
    private void setDisconnectViewVisible(){
        tv_disconnect.setVisibility(View.VISIBLE);
        ibtn_disconnect.setVisibility(View.VISIBLE);
    }

    private void setDisconnectViewGone(){
        tv_disconnect.setVisibility(View.GONE);
        ibtn_disconnect.setVisibility(View.GONE);
    }

    /**
     * Pads values below 10 to two digits, so 7 becomes "07" and 15 stays "15". For example, hour 7
     * and minute 5 display as "07:05".
     */
    private String addZero(int num){
        return num < 10 ? "0" + num : num + "";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that was registered in onCreate.
        unregisterReceiver(gattReceiver);
        Tab.currentActivityContextList.remove(this);
    }
}
