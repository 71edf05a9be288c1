/*
 * Page of the first-run setup that lets the user pick a birth date on a DatePicker, starting from
 * the stored year, month and day. Each date change is written straight to the preferences. The
 * picked day is then turned into milliseconds and compared with the current time. A date in the
 * future shows a toast and disables the setup activity's next button, and any other date enables
 * it. The page needs its host to be a FirstSetActivity.
 */
package com.telvitor.ble_bracelet_04.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.Toast;

import com.telvitor.ble_bracelet_04.R;
import com.telvitor.ble_bracelet_04.constant.Constants;
import com.telvitor.ble_bracelet_04.ui.FirstSetActivity;
import com.telvitor.ble_bracelet_04.util.SharedPreferenceUtil;
import com.telvitor.ble_bracelet_04.util.ToastNoRepeatUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("ValidFragment")
public class FirstBornFragment extends Fragment {
	private FirstSetActivity context;
	private SharedPreferenceUtil sp;//预存对象
	private DatePicker datePicker;

	public FirstBornFragment(FirstSetActivity context) {
		this.context = context;
	}

	/** The framework recreates a page with this constructor; the page then takes its context on attach. */
	public FirstBornFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast means the page can only be attached to a FirstSetActivity; any other host
		// throws ClassCastException here.
		context = (FirstSetActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		sp = new SharedPreferenceUtil(context);
		View view = inflater.inflate(R.layout.fragment_born, null);
		initView(view);
		return view;
	}

	private void initView(View view) {
		datePicker = (DatePicker) view
				.findViewById(R.id.first_born_datepicker);
		// 日历控件初始化 ， 初始化时，月份为setMonth-1
		datePicker.init(sp.getBornYear(), sp.getBornMonth()-1,
				sp.getBornDay(), new DatePicker.OnDateChangedListener() {
					@Override
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// Stored months run 1 to 12 while the picker's run 0 to 11, so picking
						// March arrives as 2 and is saved as 3. The values are saved before the
						// future-date check below, so that check only changes the next button's
						// state.
						sp.setBornYear(year);
						sp.setBornMonth(monthOfYear + 1);
						sp.setBornDay(dayOfMonth);
						long nowTime = System.currentTimeMillis();
						// 设定的时间是月份+1
						String date = datePicker.getYear() + "-"+ (datePicker.getMonth() + 1) + "-"+ datePicker.getDayOfMonth();
						//将日期转换为毫秒
						long setTime = toMilliseconds(date, Constants.DATE_FORMAT);
						//设置一个时间，将该时间与系统时间比较
						if (setTime > nowTime) {
							ToastNoRepeatUtil
									.show(context,getString(R.string.setting_text_borndate_wrong),Toast.LENGTH_LONG);
							//出现错误下一步按钮不可用
							context.setNextEnable(false);
						}else{
							//正确情况下下一步可用
							context.setNextEnable(true);
						}
					}
				});
	}

	/** 将一个制定的日期字符串，按照一定的格式转换为毫秒 */
	public  long toMilliseconds(String date, String pattern) {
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
