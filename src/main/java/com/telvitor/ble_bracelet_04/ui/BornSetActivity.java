/*
 * Lets the user pick a birth date, starting from the stored one, and saves it only if it is not in
 * the future. Confirm builds a "year-month-day" string from the picker and parses it with
 * Constants.DATE_FORMAT to compare it against the current time. It then writes year, month and day
 * to SharedPreferenceUtil, broadcasts Constants.ACTION_SETTING_INIT and closes. The activity adds
 * itself to Tab.currentActivityContextList on create and removes itself on destroy.
 */
package com.telvitor.ble_bracelet_04.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.Toast;

import com.telvitor.ble_bracelet_04.R;
import com.telvitor.ble_bracelet_04.Tab;
import com.telvitor.ble_bracelet_04.constant.Constants;
import com.telvitor.ble_bracelet_04.util.SharedPreferenceUtil;
import com.telvitor.ble_bracelet_04.util.ToastNoRepeatUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BornSetActivity extends Activity implements View.OnClickListener {
	private SharedPreferenceUtil sp;
	private DatePicker datePicker;
	private Button btn_cancel, btn_sure;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Tab.currentActivityContextList.add(this);
		setContentView(R.layout.activity_born_set);
		sp = new SharedPreferenceUtil(this);
		initView();
	}

	private void initView() {
		btn_cancel = (Button) findViewById(R.id.bornset_btn_cancel);
		btn_sure = (Button) findViewById(R.id.bornset_btn_sure);
		datePicker = (DatePicker) findViewById(R.id.bornset_datepicker);

		btn_cancel.setOnClickListener(this);
		btn_sure.setOnClickListener(this);
		// DatePicker months are zero-based while the stored month is 1-based, hence the -1 here
		// and the +1 on save; a stored 3 for March shows as index 2.
		datePicker.init(sp.getBornYear(), sp.getBornMonth() - 1,
				sp.getBornDay(), new OnDateChangedListener() {

					@Override
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {

					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bornset_btn_cancel:
			finish();
			break;
		case R.id.bornset_btn_sure:
			long nowTime = System.currentTimeMillis();
			// Picking 5 March 1990 gives "1990-3-5", with the month shifted back to 1-based; the
			// string has to fit Constants.DATE_FORMAT for the parse to work.
			String date = new StringBuilder(String.valueOf(datePicker.getYear()))
					.append("-").append(datePicker.getMonth() + 1).append("-")
					.append(datePicker.getDayOfMonth()).toString();
			long setTime = toMilliseconds(date, Constants.DATE_FORMAT);
			// The parsed value is the start of the chosen day, so today's date passes the check. A
			// future date only shows the toast, stores nothing and keeps the screen open.
			if(setTime > nowTime){//如果设置的时间比当前时间大
				ToastNoRepeatUtil.show(getApplicationContext(), getString(R.string.setting_text_borndate_wrong), Toast.LENGTH_LONG);
				break;
			}
			
			// The stored month is 1-based, matching the -1 applied when the picker is initialised.
			sp.setBornYear(datePicker.getYear());
			sp.setBornMonth(datePicker.getMonth() + 1);
			sp.setBornDay(datePicker.getDayOfMonth());
			
			// The broadcast goes out only after all three values are stored, so receivers that
			// reload settings see the new date.
			Intent intent = new Intent(Constants.ACTION_SETTING_INIT);
			sendBroadcast(intent);
			finish();
			break;
		}
	}

	// 把一个日期转换成毫秒数
	public long toMilliseconds(String date, String pattern) {
		// SimpleDateFormat uses the default locale and time zone, so the returned milliseconds are
		// the start of that day in local time.
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		Date nowDate = null;
		try {
			nowDate = format.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return nowDate.getTime();
	}

	protected void onDestroy() {
		super.onDestroy();
		// Paired with the add in onCreate, so the shared list holds this activity only while it is
		// alive.
		Tab.currentActivityContextList.remove(this);
	}
}
