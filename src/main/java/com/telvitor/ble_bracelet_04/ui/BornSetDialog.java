/*
 * Offers the same birth-date picker as a dialog owned by RegisterActivity, with the same rule that
 * the date may not lie in the future. A valid confirm stores the date in SharedPreferenceUtil,
 * passes year, 1-based month and day to the owner's setBornDate, and closes. Cancel just closes
 * without saving.
 */
package com.telvitor.ble_bracelet_04.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.Toast;

import com.telvitor.ble_bracelet_04.R;
import com.telvitor.ble_bracelet_04.constant.Constants;
import com.telvitor.ble_bracelet_04.util.SharedPreferenceUtil;
import com.telvitor.ble_bracelet_04.util.ToastNoRepeatUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BornSetDialog extends Dialog implements View.OnClickListener {
	/**
	 * Typed as RegisterActivity because confirm calls its setBornDate; it also supplies the
	 * preferences and the strings.
	 */
	private RegisterActivity context;
	private SharedPreferenceUtil sp;
	private DatePicker datePicker;
	private Button btn_cancel, btn_sure;

	public BornSetDialog(RegisterActivity context) {
		super(context);
		this.context = context;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_borndate_set);
		sp = new SharedPreferenceUtil(context);
		initView();
	}

	private void initView() {
		btn_cancel = (Button) findViewById(R.id.dialog_born_btn_cancel);
		btn_sure = (Button) findViewById(R.id.dialog_born_btn_sure);
		datePicker = (DatePicker) findViewById(R.id.dialog_born_datepicker);

		btn_cancel.setOnClickListener(this);
		btn_sure.setOnClickListener(this);
		// The stored month is 1-based and the picker is zero-based, so a stored 12 opens on
		// December, index 11.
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
		case R.id.dialog_born_btn_cancel:
			cancel();
			break;
		case R.id.dialog_born_btn_sure:
			long nowTime = System.currentTimeMillis();
			// For 31 December 1985 this builds "1985-12-31", which is parsed with
			// Constants.DATE_FORMAT and compared against the current time.
			String date = new StringBuilder(String.valueOf(datePicker.getYear()))
					.append("-").append(datePicker.getMonth() + 1).append("-")
					.append(datePicker.getDayOfMonth()).toString();
			long setTime = toMilliseconds(date, Constants.DATE_FORMAT);
			// A date later than now shows the toast and leaves the dialog open. Nothing is stored
			// and setBornDate is not called.
			if(setTime > nowTime){//如果设置的时间比当前时间大
				ToastNoRepeatUtil.show(context, context.getString(R.string.setting_text_borndate_wrong), Toast.LENGTH_LONG);
				break;
			}
			
			sp.setBornYear(datePicker.getYear());
			sp.setBornMonth(datePicker.getMonth() + 1);
			sp.setBornDay(datePicker.getDayOfMonth());
			// The owner gets the same 1-based month that was just stored, for example 3 for March.
			context.setBornDate(datePicker.getYear(),(datePicker.getMonth() + 1), datePicker.getDayOfMonth());
			cancel();
			break;
		}
	}

	// 把一个日期转换成毫秒数
	public long toMilliseconds(String date, String pattern) {
		// Parsing uses the default locale and time zone, so the result is local midnight of the
		// given day.
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		Date nowDate = null;
		try {
			nowDate = format.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return nowDate.getTime();
	}
}
