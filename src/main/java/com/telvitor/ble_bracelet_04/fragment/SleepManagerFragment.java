/*
 * Shows a sleep chart and light, deep and total sleep sums for one day, one week or one month
 * around the date held in the date label. Each redraw in updateView reads rows from SleepDB, turns
 * them into two bar series and writes the hour and minute sums into the text views. When the
 * screen opens, or when the left arrow crosses into another month, postGetSleepMessage fetches
 * that month from the server on a worker thread and stores past days in SleepDB. It then posts a
 * message to the main-thread handler, which reports errors and redraws. The date label is the
 * shared state: the arrows, the radio group, the sync broadcast and the lifecycle callbacks all
 * read it, then redraw.
 */
package com.telvitor.ble_bracelet_04.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvitor.ble_bracelet_04.R;
import com.telvitor.ble_bracelet_04.chart.ChartUtil;
import com.telvitor.ble_bracelet_04.constant.Constants;
import com.telvitor.ble_bracelet_04.db.SleepDB;
import com.telvitor.ble_bracelet_04.info.HttpInfo;
import com.telvitor.ble_bracelet_04.info.SleepInfo;
import com.telvitor.ble_bracelet_04.util.HttpUtils;
import com.telvitor.ble_bracelet_04.util.JsonUtil;
import com.telvitor.ble_bracelet_04.util.ProgressDialogUtil;
import com.telvitor.ble_bracelet_04.util.SharedPreferenceUtil;
import com.telvitor.ble_bracelet_04.util.TimeUtil;
import com.telvitor.ble_bracelet_04.util.ToastNoRepeatUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("ValidFragment")
public class SleepManagerFragment extends Fragment implements View.OnClickListener{
	
	private final String TAG = "SleepManagerFragment";

	
	private RadioGroup radioGroup;	
	// Tables
	private RelativeLayout lay_table;
	private RelativeLayout lay_upload;
	// Date
	private TextView tv_date;
	// Left and right button
	private ImageButton ibtn_left, ibtn_right;
	// Total sleep
	private TextView tv_total_sleep_hours;
	private TextView tv_total_sleep_minutes;
	// Total deep sleep
	private TextView tv_total_deep_hours;
	private TextView tv_total_deep_minutes;
	// Total light sleep
	private TextView tv_total_light_hours;
	private TextView tv_total_light_minutes;
	
	private ChartUtil chartUtil;
	
	private SharedPreferenceUtil sp;
	
	/**
	 * Selected range, one of the three constants below; the radio group sets it, and updateView
	 * and both arrow buttons branch on it.
	 */
	private int date_unit = date_unit_day;
	private static final int date_unit_day = 0;
	private static final int date_unit_week = 1;
	private static final int date_unit_month = 2;
	
	/**
	 * Request parameters for the monthly fetch, overwritten from the date label in onCreateView
	 * before any request reads them.
	 */
	private String currentYear = "2015";
	private String currentMonth = "12";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sleep_manager, null);
		
		chartUtil = new ChartUtil(getActivity());
		
		sp = new SharedPreferenceUtil(getActivity());
		
		// The label starts at today's date in Constants.DATE_FORMAT, and every later redraw and
		// fetch is keyed from this text.
		SimpleDateFormat formatter = new SimpleDateFormat(Constants.DATE_FORMAT);
		Date curDate = new Date(System.currentTimeMillis());// get now time
		String today = formatter.format(curDate);
		
		initView(view);
		
		tv_date.setText(today);
		
		// Must run before postGetSleepMessage, whose request reads currentYear and currentMonth.
		updateCurrentYearAndMonth();
		
		// Draws from local data right away, so the chart shows before the network reply arrives.
		updateView(tv_date.getText().toString(), date_unit);
		
		postGetSleepMessage();
		
		registerReceiver();
		
		return view;
	}
	
	/**
	 * Reads the year from characters 0-3 of the label and the month from characters 5-6, so the
	 * label must use a layout shaped like yyyy-MM-dd.
	 */
	private void updateCurrentYearAndMonth() {
		String str = tv_date.getText().toString();
		currentYear = str.substring(0,4);
		currentMonth = str.substring(5,7);
	}

	/**
	 * Set by onStop and never cleared, so every resume after the first stop redraws, while the
	 * first resume skips it because onCreateView has just drawn.
	 */
	private boolean isOnstoped = false;
	@Override
	public void onResume() {
		super.onResume();
		if (isOnstoped == true){
			updateView(tv_date.getText().toString(), date_unit);
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		isOnstoped = true;
	}
	
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.ACTION_SYNC_SUCCESS);
		getActivity().registerReceiver(receiver, filter);
	}
	
	/**
	 * Redraws the current range when a sync-success broadcast arrives, so new rows in SleepDB show
	 * up without user action.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Constants.ACTION_SYNC_SUCCESS)) {
				updateView(tv_date.getText().toString(), date_unit);
			}
		}
	};

	private void initView(View view) {
		radioGroup = (RadioGroup)view.findViewById(R.id.sleep_manager_group);
		lay_table = (RelativeLayout)view.findViewById(R.id.sleep_manager_lay_table);
		lay_upload = (RelativeLayout)view.findViewById(R.id.sleep_manager_lay_upload);
		tv_date = (TextView)view.findViewById(R.id.sleep_manager_tv_date);
		tv_total_sleep_hours = (TextView)view.findViewById(R.id.sleep_manager_tv_total_sleep_hours);
		tv_total_sleep_minutes = (TextView)view.findViewById(R.id.sleep_manager_tv_total_sleep_minutes);
		tv_total_deep_hours = (TextView)view.findViewById(R.id.sleep_manager_tv_total_deep_hours);
		tv_total_deep_minutes = (TextView)view.findViewById(R.id.sleep_manager_tv_total_deep_minutes);
		tv_total_light_hours = (TextView)view.findViewById(R.id.sleep_manager_tv_total_light_hours);
		tv_total_light_minutes = (TextView)view.findViewById(R.id.sleep_manager_tv_total_light_minutes);
		ibtn_left = (ImageButton)view.findViewById(R.id.sleep_manager_ibtn_left);
		ibtn_right = (ImageButton)view.findViewById(R.id.sleep_manager_ibtn_right);
		ibtn_left.setOnClickListener(this);
		ibtn_right.setOnClickListener(this);
		lay_upload.setOnClickListener(this);
		// Keeps the label date and changes only the range, then redraws, so switching tabs shows
		// the day, week or month that contains the same date.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.sleep_manager_day:
					date_unit = date_unit_day;
					updateView(tv_date.getText().toString() ,date_unit);
					break;
				case R.id.sleep_manager_week:
					date_unit = date_unit_week;
					updateView(tv_date.getText().toString() ,date_unit);
					break;
				case R.id.sleep_manager_month:
					date_unit = date_unit_month;
					updateView(tv_date.getText().toString() ,date_unit);
					break;
				default:
					break;
				}
			}
		});
	}
	
	/**
	 * Does nothing while the fragment is detached. It builds a list of two parallel series, light
	 * then deep, matching the order of titles and colors by index. A bar value of -24 means no
	 * data. A new SleepDB is opened on each call and closed after the switch.
	 */
	protected void updateView(String date, int current_date_unit) {
		if (getActivity() != null) {
			if(chartUtil == null)
				chartUtil = new ChartUtil(getActivity());
			String[] titles = {
					getActivity().getResources().getString(R.string.sleep_manager_total_light_time),
					getActivity().getResources().getString(R.string.sleep_manager_bar_deep_unit)
			};
			
			int[] colors = {getActivity().getResources().getColor(R.color.bar_color) , Color.BLUE};
			
			int total_hours = 0;
			int total_minutes = 0;
			int total_deep_hours = 0;
			int total_deep_minutes = 0;
			int total_light_hours = 0;
			int total_light_minutes = 0;
			
			SleepDB db = new SleepDB(getActivity());
			
			// -24 marks a bar without sleep data
			switch (current_date_unit) {
			case date_unit_day:
				SleepInfo entity = db.selectSleepByDay(date);
				
				// Converts hours and minutes to hours with one decimal, e.g. 7 h 25 min gives 7 +
				// 25/60 = 7.4166, times 10 is 74.166, rounded to 74, divided by 10 is 7.4.
				double decimalHour = entity.getLight_hour()+(double)entity.getLight_minute()/60;
				decimalHour = (double)Math.round(decimalHour*10)/10;
				// A value that rounds to zero is treated as no data, e.g. 2 min gives 0.033, which
				// rounds to 0.0, so the bar becomes -24.
				if (decimalHour == 0) {
					decimalHour = -24;
				}
				double[] decimalHours = {decimalHour};
				double decimalDeepHour = entity.getDeep_hour()+(double)entity.getDeep_minute()/60;
				decimalDeepHour = (double)Math.round(decimalDeepHour*10)/10;
				if (decimalDeepHour == 0) {
					decimalDeepHour = -24;
				}
				double[] decimalDeepHours = {decimalDeepHour};
				List<double[]> values = new ArrayList<double[]>();
				values.add(decimalHours);
				values.add(decimalDeepHours);
				
				lay_table.removeAllViews();
				lay_table.addView(chartUtil.getTableView(date, values, titles, colors));
				
				// Hours and minutes are summed apart, and any minutes over 60 are carried below
				// after the switch.
				total_hours = entity.getLight_hour()+entity.getDeep_hour();
				total_minutes = entity.getLight_minute()+entity.getDeep_minute();
				
				total_deep_hours = entity.getDeep_hour();
				total_deep_minutes = entity.getDeep_minute();
				
				total_light_hours = entity.getLight_hour();
				total_light_minutes = entity.getLight_minute();
				
				break;
			case date_unit_week:
				// The week query gets the date moved forward by 7 minus its weekday index, to the
				// day with index 7 in the same week, e.g. index 3 moves it 4 days.
				int weekday = chartUtil.getDayOfWeek(date);
				
				List<SleepInfo> weekList = db.selectSleepByWeek(chartUtil.getDateCalculate(Constants.DATE_FORMAT, date, java.util.Calendar.DAY_OF_YEAR, 7 - weekday));
				// One slot per weekday, preset to the no-data mark, so days without a row stay
				// blank.
				double[] week_sleeps = {-24,-24,-24,-24,-24,-24,-24};
				double[] week_deep_sleeps = {-24,-24,-24,-24,-24,-24,-24};
				for (SleepInfo item : weekList) {
					int day = chartUtil.getDayOfWeek(item.getDate());
					// getDayOfWeek is taken as 1-based here, so index 1 fills slot 0 and index 7
					// fills slot 6.
					week_sleeps[day-1] = item.getLight_hour()+(double)item.getLight_minute()/60;
					week_deep_sleeps[day-1] = item.getDeep_hour()+(double)item.getDeep_minute()/60;
					week_sleeps[day-1] = (double)Math.round(week_sleeps[day-1]*10)/10;
					week_deep_sleeps[day-1] = (double)Math.round(week_deep_sleeps[day-1]*10)/10;
					
					total_hours += item.getLight_hour()+item.getDeep_hour();
					total_minutes += item.getLight_minute()+item.getDeep_minute();
					
					total_deep_hours += item.getDeep_hour();
					total_deep_minutes += item.getDeep_minute();
					
					total_light_hours += item.getLight_hour();
					total_light_minutes += item.getLight_minute();
				}
				List<double[]> valuesWeek = new ArrayList<double[]>();
				valuesWeek.add(week_sleeps);
				valuesWeek.add(week_deep_sleeps);
				lay_table.removeAllViews();
				lay_table.addView(chartUtil.getTableView(date, valuesWeek, titles, colors));
				break;
			case date_unit_month:
				List<SleepInfo> monthList = db.selectSleepByMonth(date);
				// One slot per day of the month holding the date, indexed by day of month minus 1.
				double[] month_sleeps = new double[chartUtil.getMonthDays(date)];
				double[] month_deep_sleeps = new double[chartUtil.getMonthDays(date)];
				
				// Java zero-fills new double arrays, so each slot is set to the no-data mark
				// before the rows are placed.
				for (int i = 0; i < chartUtil.getMonthDays(date); i++) {
					month_sleeps[i] = -24;
					month_deep_sleeps[i] = -24;
				}
				
				for (SleepInfo item : monthList) {
					int day = chartUtil.getDayOfMonth(item.getDate());
					month_sleeps[day-1] = item.getLight_hour()+(double)item.getLight_minute()/60;
					month_deep_sleeps[day-1] = item.getDeep_hour()+(double)item.getDeep_minute()/60;
					month_sleeps[day-1] = (double)Math.round(month_sleeps[day-1]*10)/10;
					month_deep_sleeps[day-1] = (double)Math.round(month_deep_sleeps[day-1]*10)/10;
					
					total_hours += item.getLight_hour()+item.getDeep_hour();
					total_minutes += item.getLight_minute()+item.getDeep_minute();
					
					total_deep_hours += item.getDeep_hour();
					total_deep_minutes += item.getDeep_minute();
					
					total_light_hours += item.getLight_hour();
					total_light_minutes += item.getLight_minute();
				}
				List<double[]> valuesMonth = new ArrayList<double[]>();
				valuesMonth.add(month_sleeps);
				valuesMonth.add(month_deep_sleeps);
				lay_table.removeAllViews();
				lay_table.addView(chartUtil.getTableView(date, valuesMonth, titles, colors));
				break;
			}
			db.close();
			
			// Carries whole hours out of the summed minutes, e.g. 130 min adds 2 to the hours and
			// leaves 10 min.
			if (total_minutes >= 60) {
				total_hours = total_hours + total_minutes/60;
				total_minutes = total_minutes%60;
			}
			
			if (total_deep_minutes >= 60) {
				total_deep_hours = total_deep_hours + total_deep_minutes/60;
				total_deep_minutes = total_deep_minutes%60;
			}
			
			if (total_light_minutes >= 60) {
				total_light_hours = total_light_hours + total_light_minutes/60;
				total_light_minutes = total_light_minutes%60;
			}
			
			// Each total is shown as hour and minute digits in separate views.
			tv_total_sleep_hours.setText(total_hours+"");
			tv_total_sleep_minutes.setText(total_minutes+"");
			
			tv_total_deep_hours.setText(total_deep_hours+"");
			tv_total_deep_minutes.setText(total_deep_minutes+"");
			
			tv_total_light_hours.setText(total_light_hours+"");
			tv_total_light_minutes.setText(total_light_minutes+"");
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sleep_manager_ibtn_left:
			if(chartUtil == null)
				chartUtil = new ChartUtil(getActivity());
			// Steps the label back by one unit of the current range: a day, a week or a month.
			switch (date_unit) {
			case date_unit_day:
				tv_date.setText(chartUtil.getDateCalculate(Constants.DATE_FORMAT, tv_date.getText().toString(), java.util.Calendar.DAY_OF_YEAR, -1));
				break;
			case date_unit_week:
				tv_date.setText(chartUtil.getDateCalculate(Constants.DATE_FORMAT, tv_date.getText().toString(), java.util.Calendar.WEEK_OF_YEAR, -1));
				break;
			case date_unit_month:
				tv_date.setText(chartUtil.getDateCalculate(Constants.DATE_FORMAT, tv_date.getText().toString(), java.util.Calendar.MONTH, -1));
				break;
			default:
				break;
			}
			// Going back into another month refreshes year and month and refetches from the
			// server, and the handler redraws when the reply comes. Staying in the same month only
			// redraws from local data.
			if (!currentMonth.equals(tv_date.getText().toString().subSequence(5, 7))) {
				updateCurrentYearAndMonth();
				postGetSleepMessage();
			} else {
				updateView(tv_date.getText().toString(), date_unit);
			}
			break;
		case R.id.sleep_manager_ibtn_right:
			if(chartUtil == null)
				chartUtil = new ChartUtil(getActivity());
			// The right arrow moves forward only when the new date is not later than now, so the
			// label never passes today.
			SimpleDateFormat formatter = new SimpleDateFormat(Constants.DATE_FORMAT);
			Date curDate = new Date(System.currentTimeMillis());// get now time
			Date newDate = null;
			switch (date_unit) {
			case date_unit_day:
				try {
					newDate = formatter.parse(chartUtil.getDateCalculate(Constants.DATE_FORMAT, tv_date.getText().toString(), java.util.Calendar.DAY_OF_YEAR, 1));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// The label is set only when the step passes the check; otherwise it stays
				// unchanged and the redraw below repeats the current view.
				if (!(newDate.getTime() > curDate.getTime())) {
					tv_date.setText(chartUtil.getDateCalculate(Constants.DATE_FORMAT, tv_date.getText().toString(), java.util.Calendar.DAY_OF_YEAR, 1));
				}
				
				break;
			case date_unit_week:
				try {
					newDate = formatter.parse(chartUtil.getDateCalculate(Constants.DATE_FORMAT, tv_date.getText().toString(), java.util.Calendar.WEEK_OF_YEAR, 1));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				if (!(newDate.getTime() > curDate.getTime())) {
					tv_date.setText(chartUtil.getDateCalculate(Constants.DATE_FORMAT, tv_date.getText().toString(), java.util.Calendar.WEEK_OF_YEAR, 1));
				}
				break;
			case date_unit_month:
				try {
					newDate = formatter.parse(chartUtil.getDateCalculate(Constants.DATE_FORMAT, tv_date.getText().toString(), java.util.Calendar.MONTH, 1));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				if (!(newDate.getTime() > curDate.getTime())) {
					tv_date.setText(chartUtil.getDateCalculate(Constants.DATE_FORMAT, tv_date.getText().toString(), java.util.Calendar.MONTH, 1));
				}
				break;
			default:
				break;
			}
			// Moving forward into another month updates year and month but starts no fetch, so
			// that month shows only what SleepDB already holds.
			if (!currentMonth.equals(tv_date.getText().toString().subSequence(5, 7))) {
				updateCurrentYearAndMonth();
			}
			updateView(tv_date.getText().toString(), date_unit);
			break;
		}
	}
	
	private boolean isUploadingSleepMessage = false;
	private void postGetSleepMessage() {
		if (getActivity() != null) {
			// The progress dialog stays open until the handler receives MSG_WHAT_GET_SUCCESS.
			ProgressDialogUtil.showProgressDialog(getActivity(), getActivity().getString(R.string.sleep_manager_post_getting_message));
		} else {
			Log.e(TAG, "getActivity() == null");
		}
		// the screen may be left while the thread runs
		final Context context = getActivity();
		// The network call and the database writes run off the main thread, and results reach the
		// UI only through the handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (sp == null) {
					sp = new SharedPreferenceUtil(context);
				}
				// Asks for one month of data, sending the year and month strings joined, e.g. the
				// year digits followed by the two month digits.
				String strGetSleep = HttpUtils.postGetSleepMessage(sp.getUserId(),HttpUtils.md5(Constants.HTTP_SIGN_HEAD+sp.getSignKey()), currentYear+currentMonth);
				// Parses only a reply that is not empty, is neither error sentinel, and is wrapped
				// in braces like a JSON object.
				if (strGetSleep != null 
						&& strGetSleep.length() != 0
						&& !strGetSleep.equals(Constants.HTTP_WRONG_CALL_BACK)
						&& !strGetSleep.equals(Constants.HTTP_TIME_OUT)
						&& strGetSleep.startsWith("{")
						&& strGetSleep.endsWith("}")) {
					HttpInfo getInfo = JsonUtil.parseHttpCallBack(strGetSleep);
					// Stores rows only when the server status is 0 and a data part is present.
					if (getInfo.getStatus() == 0 && getInfo.getData() != null) {
						List<SleepInfo> list = JsonUtil.parseSleepMessage(getInfo.getData());
						SleepDB db = new SleepDB(context);
						for (int i = 0; i < list.size(); i++) {
							SimpleDateFormat formatter = new SimpleDateFormat(Constants.DATE_FORMAT);
							Date curDate =  new Date(System.currentTimeMillis());//获取当前时间
							String today = formatter.format(curDate);
							
							// Both values come from date strings in the same format, so the
							// comparison works at day precision.
							long today_date_milliseconds = TimeUtil.toMilliseconds(today, Constants.DATE_FORMAT);
							long current_date_milliseconds = TimeUtil.toMilliseconds(list.get(i).getDate(), Constants.DATE_FORMAT);
							// Writes only days strictly before today, so today's row is left to
							// local data.
							if (today_date_milliseconds > current_date_milliseconds) {
								db.updateSleepByDownload(list.get(i).getDate(), 
										list.get(i).getDeep_minute(), 
										list.get(i).getLight_minute(), 
										list.get(i).getQuality()
										);
							}
						}
						db.close();
					}
				}
				// The message is posted for every outcome, including a null or failed reply, so
				// the handler always closes the dialog and reports the result.
				Bundle bundle = new Bundle();
				bundle.putString(MSG_CALL_BACK, strGetSleep);
				Message msg = new Message();
				msg.setData(bundle);
				msg.what = MSG_WHAT_GET_SUCCESS;
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * Bundle key under which the raw server reply travels from the worker thread to the handler.
	 */
	private final String MSG_CALL_BACK = "BUNDLE_STRING";
	private final int MSG_WHAT_GET_SUCCESS = 1001;
	private final int MSG_WHAT_UPLOAD_SUCCESS = 1002;
	private String user_id = null;
	private String sign = null;
	private String date = null;
	private String mac = null;
	private String deep_sleep = null;
	private String light_sleep = null;
	private String quality = null;
	private String product_key = null;
	private List<String> uploadDateList = new ArrayList<String>();
	/**
	 * Built when the fragment is constructed, on the main thread, so handleMessage runs there and
	 * can touch views.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_WHAT_GET_SUCCESS:
				// The dialog is closed before the detach check, so it does not stay open after the
				// screen has been left.
				ProgressDialogUtil.cancelProgressDialog();
				if (getActivity() == null) { // the screen was left
					break;
				}
				String strGetSleep = msg.getData().getString(MSG_CALL_BACK);
				// Empty or wrong replies show a network error toast and timeouts show a timeout
				// toast. A reply without braces is ignored, and a nonzero status shows its cause.
				if (strGetSleep == null || strGetSleep.length() == 0 || strGetSleep.equals(Constants.HTTP_WRONG_CALL_BACK)) {
					ToastNoRepeatUtil.show(getActivity(), getActivity().getString(R.string.http_internet_error), Toast.LENGTH_LONG);
				} else if (strGetSleep.equals(Constants.HTTP_TIME_OUT)) {
					ToastNoRepeatUtil.show(getActivity(), getActivity().getString(R.string.http_time_out), Toast.LENGTH_LONG);
				} else if (!strGetSleep.startsWith("{") || !strGetSleep.endsWith("}")){
					
				} else {
					HttpInfo infoGetSleep = JsonUtil.parseHttpCallBack(strGetSleep);
					if (infoGetSleep.getStatus() != 0) {
						HttpUtils.showErrorCause(getActivity(),infoGetSleep.getStatus());
					}
				}
				// Redraws after every reply, even a failed one, showing whatever SleepDB now
				// holds.
				updateView(tv_date.getText().toString(), date_unit);
				
				break;
			case MSG_WHAT_UPLOAD_SUCCESS:
				// Clears the upload flag first, so it resets even when the fragment is detached.
				isUploadingSleepMessage = false;
				ProgressDialogUtil.cancelProgressDialog();
				if (getActivity() == null) { // the screen was left
					break;
				}
				String str = msg.getData().getString(MSG_CALL_BACK);
				if (str == null || str.length() == 0 || str.equals(Constants.HTTP_WRONG_CALL_BACK)) {
					ToastNoRepeatUtil.show(getActivity(), getActivity().getString(R.string.http_internet_error), Toast.LENGTH_LONG);
				} else if (str.equals(Constants.HTTP_TIME_OUT)) {
					ToastNoRepeatUtil.show(getActivity(), getActivity().getString(R.string.http_time_out), Toast.LENGTH_LONG);
				} else if (!str.startsWith("{") || !str.endsWith("}")){
					
				} else {
					// Status 0 is only logged, and any other status is shown to the user through
					// showErrorCause.
					HttpInfo info = JsonUtil.parseHttpCallBack(str);
					if (info.getStatus() == 0) {
						Log.i(TAG, "upload sleep message success!");
					} else {
						HttpUtils.showErrorCause(getActivity(),info.getStatus());
					}
				}
				updateView(tv_date.getText().toString(), date_unit);
				
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreateView, so the receiver stops getting broadcasts
		// once the fragment is destroyed.
		getActivity().unregisterReceiver(receiver);
	}
	
	
}
