/*
 * Edits the time and repeat days of one alarm, chosen by the "clock_id" extra. The screen fills
 * its seven weekday checkboxes and the 24-hour picker from the stored ClockDB row. Saving needs at
 * least one day ticked. It then writes the row, schedules the alarm message to be sent over BLE
 * 200 ms later if the service exists, and closes the screen. Leaving without saving writes
 * nothing.
 */
package com.telvitor.ble_bracelet_04.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.telvitor.ble_bracelet_04.R;
import com.telvitor.ble_bracelet_04.Tab;
import com.telvitor.ble_bracelet_04.db.ClockDB;
import com.telvitor.ble_bracelet_04.info.ClockInfo;
import com.telvitor.ble_bracelet_04.util.GattAttributes;
import com.telvitor.ble_bracelet_04.util.MessageUtil;
import com.telvitor.ble_bracelet_04.util.ToastNoRepeatUtil;

public class ClockSetActivity extends Activity implements View.OnClickListener{

    private TextView tv_back, tv_save;
    private CheckBox check_monday, check_tuesday, check_wednesday, check_thursday, check_friday, check_saturday, check_sunday;
    /**
     * The alarm id, 1 to 4 as ClockActivity sends it. The clock_id extra must be set before
     * initView() runs, because initView() uses it to load the row.
     */
    private int clock_id = 0;
    /**
     * saveToDB writes this field as the alarm's switch value.
     */
    private int clock_switch = 1;
    private TimePicker timePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Tab.currentActivityContextList.add(this);
        setContentView(R.layout.activity_clock_set);
        // getInt returns 0 when the key is missing. getExtras() must not be null here, or this
        // line throws.
        clock_id = getIntent().getExtras().getInt("clock_id");

        initView();
    }

    private void initView(){
        tv_back = (TextView)findViewById(R.id.clock_set_tv_back);
        tv_save = (TextView)findViewById(R.id.clock_set_tv_save);

        check_monday = (CheckBox)findViewById(R.id.clock_set_checkbox_monday);
        check_tuesday = (CheckBox)findViewById(R.id.clock_set_checkbox_tuesday);
        check_wednesday = (CheckBox)findViewById(R.id.clock_set_checkbox_wednesday);
        check_thursday = (CheckBox)findViewById(R.id.clock_set_checkbox_thursday);
        check_friday = (CheckBox)findViewById(R.id.clock_set_checkbox_friday);
        check_saturday = (CheckBox)findViewById(R.id.clock_set_checkbox_saturday);
        check_sunday = (CheckBox)findViewById(R.id.clock_set_checkbox_sunday);

        timePicker = (TimePicker)findViewById(R.id.clock_set_timepicker);
        // The picker shows hours from 0 to 23, the same range as the stored hour.
        timePicker.setIs24HourView(true);

        tv_back.setOnClickListener(this);
        tv_save.setOnClickListener(this);

        ClockDB clockDB = new ClockDB(this);
        // When no row exists for this id, the checkboxes and the picker keep their layout
        // defaults.
        ClockInfo clockObj = clockDB.selectClock(clock_id);
        clockDB.close();
        if(clockObj != null){
            if(clockObj.getMonday() == 1){
                check_monday.setChecked(true);
            }else{
                check_monday.setChecked(false);
            }

            if(clockObj.getTuesday() == 1){
                check_tuesday.setChecked(true);
            }else{
                check_tuesday.setChecked(false);
            }

            if(clockObj.getWednesday() == 1){
                check_wednesday.setChecked(true);
            }else{
                check_wednesday.setChecked(false);
            }

            if(clockObj.getThursday() == 1){
                check_thursday.setChecked(true);
            }else{
                check_thursday.setChecked(false);
            }

            if(clockObj.getFriday() == 1){
                check_friday.setChecked(true);
            }else{
                check_friday.setChecked(false);
            }

            if(clockObj.getSaturday() == 1){
                check_saturday.setChecked(true);
            }else{
                check_saturday.setChecked(false);
            }

            if(clockObj.getSunday() == 1){
                check_sunday.setChecked(true);
            }else{
                check_sunday.setChecked(false);
            }

            timePicker.setCurrentHour(clockObj.getHour());
            timePicker.setCurrentMinute(clockObj.getMinutes());
        }
    }

    @Override
    public void onClick(View v){
        switch(v.getId()){
            case R.id.clock_set_tv_back:
                finish();
                break;
            case R.id.clock_set_tv_save:
                saveToDB();
                break;
        }
    }


    /**
     * Each checkbox becomes 0 or 1 in the same Monday-to-Sunday order that ClockActivity reads
     * back.
     */
    private void saveToDB(){
        int mon = 0, tues = 0, wed = 0, thur = 0, fri = 0, sat = 0, sun = 0;
        if(check_monday.isChecked()){
            mon = 1;
        }
        if(check_tuesday.isChecked()){
            tues = 1;
        }
        if(check_wednesday.isChecked()){
            wed = 1;
        }
        if(check_thursday.isChecked()){
            thur = 1;
        }
        if(check_friday.isChecked()){
            fri = 1;
        }
        if(check_saturday.isChecked()){
            sat = 1;
        }
        if(check_sunday.isChecked()){
            sun = 1;
        }
        // A sum of 0 means no day is ticked. The toast asks for a day, and the screen stays open
        // with nothing saved.
        if(mon+tues+wed+thur+fri+sat+sun == 0){
            ToastNoRepeatUtil.show(ClockSetActivity.this, getString(R.string.clock_set_text_unselect_cycle), Toast.LENGTH_LONG);
        }else{
            int hour = timePicker.getCurrentHour();
            int minutes = timePicker.getCurrentMinute();

            ClockDB clockDB = new ClockDB(this);
            // Writes the row for clock_id with the chosen time, the seven day flags and
            // clock_switch.
            clockDB.insertClock(clock_id, clock_switch, hour, minutes, mon, tues, wed, thur, fri, sat, sun, "");
            clockDB.close();
            // The send is posted before finish(), so it still runs about 200 ms after this screen
            // has started closing.
            if(Tab.mBluetoothLeService != null){
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        GattAttributes.sendMessage(Tab.mBluetoothLeService.getGatt(), GattAttributes.UUID_SEND_DEFAULT_3, MessageUtil.getClockMessage(ClockSetActivity.this));
                    }
                }, 200);
            }
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the entry that onCreate added to the app-wide activity list.
        Tab.currentActivityContextList.remove(this);
    }
}
