/*
 * Shows two sleep summaries side by side: yesterday's record, read from SleepDB by date, and the
 * current record, read from CurrentSleepDB. Each summary has total time, deep and light time, and
 * a quality label. initView binds the labels once in onCreate. init then re-reads both databases
 * and rewrites every label, both on each onResume and whenever an ACTION_SLEEP_INIT broadcast
 * arrives. The receiver is registered in onCreate and unregistered in onDestroy. The back key
 * opens a dialog whose exit button ends the whole process.
 */
package com.telvitor.ble_bracelet_04.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TextView;

import com.telvitor.ble_bracelet_04.R;
import com.telvitor.ble_bracelet_04.Tab;
import com.telvitor.ble_bracelet_04.chart.ChartUtil;
import com.telvitor.ble_bracelet_04.constant.Constants;
import com.telvitor.ble_bracelet_04.db.CurrentSleepDB;
import com.telvitor.ble_bracelet_04.db.SleepDB;
import com.telvitor.ble_bracelet_04.info.SleepInfo;
import com.telvitor.ble_bracelet_04.util.MessageUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SleepActivity extends Activity { 
	
	/**
	 * Comes from Tab in onCreate and is used in onResume to tell Tab that this screen is the
	 * current one.
	 */
	private Handler handler;
	private TextView tv_total_hour;
	private TextView tv_total_minute;
	private TextView tv_deep_time;
	private TextView tv_light_time;
	
	private TextView tv_yesterday_total_hour;
	private TextView tv_yesterday_total_minute;
	private TextView tv_yesterday_deep_time;
	private TextView tv_yesterday_light_time;
	
	private TextView tv_today_quality;
	private TextView tv_yesterday_quality;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_sleep);
		
		/**
		 * 获取tab的handler
		 */
		handler = Tab.getHandler();
		
		initView();
		// The receiver calls init, which writes to the text views, so registration must come after
		// initView; onDestroy removes it again.
		registerReceiver(receiver, getActionFilter());
	} 
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-querying on every resume means a return from another screen shows fresh figures
		// without a broadcast.
		init();
		handler.sendEmptyMessage(Constants.CURRENT_ACTIVITY_SLEEP);
	}
	
	private void initView(){
		tv_total_hour = (TextView) findViewById(R.id.sleep_tv_today_total_hours);
		tv_total_minute = (TextView) findViewById(R.id.sleep_tv_today_total_minutes);
		tv_deep_time = (TextView) findViewById(R.id.sleep_tv_today_deep_time);
		tv_light_time = (TextView) findViewById(R.id.sleep_tv_today_light_time);
		
		tv_yesterday_total_hour = (TextView) findViewById(R.id.sleep_tv_yesterday_total_hours);
		tv_yesterday_total_minute = (TextView) findViewById(R.id.sleep_tv_yesterday_total_minutes);
		tv_yesterday_deep_time = (TextView) findViewById(R.id.sleep_tv_yesterday_deep_time);
		tv_yesterday_light_time = (TextView) findViewById(R.id.sleep_tv_yesterday_light_time);
		
		tv_today_quality = (TextView) findViewById(R.id.sleep_tv_today_sleep_quality);
		tv_yesterday_quality = (TextView) findViewById(R.id.sleep_tv_yesterday_sleep_quality);
	}
	
	private void init(){
		SimpleDateFormat formatter = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间  
		String today = formatter.format(curDate);  
		// Yesterday's date is derived from today's formatted string: ChartUtil gets the same
		// format, Calendar.DAY_OF_YEAR and -1, so both dates are keyed in one format.
		String yesterday = new ChartUtil(this).getDateCalculate(Constants.DATE_FORMAT, today, Calendar.DAY_OF_YEAR, -1);
		SleepDB db = new SleepDB(this);
		SleepInfo entity = db.selectSleepByDay(yesterday);
		// Carries overflowing minutes into hours, e.g. 1 h 135 min becomes 1 + 135/60 = 3 h and
		// 135 % 60 = 15 min. A value under 60 is left as is; only yesterday's record gets this
		// step.
		if (entity.getDeep_minute() >= 60) {
			entity.setDeep_hour(entity.getDeep_hour() + entity.getDeep_minute() / 60);
			entity.setDeep_minute(entity.getDeep_minute() % 60);
		}
		if (entity. getLight_minute() >= 60) {
			entity.setLight_hour(entity.getLight_hour() + entity.getLight_minute() / 60);
			entity.setLight_minute(entity.getLight_minute() % 60);
		}
		
		// Total hours and minutes are shown exactly as stored, with no carry.
		tv_yesterday_total_hour.setText(entity.getTotal_hour()+"");
		tv_yesterday_total_minute.setText(entity.getTotal_minute()+"");
		tv_yesterday_deep_time.setText(entity.getDeep_hour()+getString(R.string.sleep_text_hours)
				+entity.getDeep_minute()+getString(R.string.sleep_text_minutes));
		tv_yesterday_light_time.setText(entity.getLight_hour()+getString(R.string.sleep_text_hours)
				+entity.getLight_minute()+getString(R.string.sleep_text_minutes));
		
		// Quality is judged on whole minutes, e.g. 3 h 15 min deep gives 3*60 + 15 = 195. A result
		// of 2, 1 or 0 maps to high, mid or low; any other value shows the unknown text.
		int yesterdayQuality = MessageUtil.getSleepQuality(entity.getDeep_hour()*60 + entity.getDeep_minute(),
				entity.getLight_hour()*60 + entity.getLight_minute());
		if (yesterdayQuality == 2) {
			tv_yesterday_quality.setText(getString(R.string.sleep_quality_high));
		}else if (yesterdayQuality == 1) {
			tv_yesterday_quality.setText(getString(R.string.sleep_quality_mid));
		}else if (yesterdayQuality == 0) {
			tv_yesterday_quality.setText(getString(R.string.sleep_quality_low));
		}else {
			tv_yesterday_quality.setText(getString(R.string.sleep_quality_unknow));
		}
		
		CurrentSleepDB currentSleepDB = new CurrentSleepDB(this);
		SleepInfo sleepInfo = currentSleepDB.selectCurrentSleep();
    	// This database is closed right after its single read, while SleepDB stays open until the
    	// end of init.
    	currentSleepDB.close();
		Log.e("SleepActivity","deep minute:"+sleepInfo.getDeep_minute()+",light minute:"+sleepInfo.getLight_minute());
		tv_total_hour.setText(sleepInfo.getTotal_hour()+"");
		tv_total_minute.setText(sleepInfo.getTotal_minute()+"");
		tv_deep_time.setText(sleepInfo.getDeep_hour()+getString(R.string.sleep_text_hours)+
				sleepInfo.getDeep_minute()+getString(R.string.sleep_text_minutes));
		tv_light_time.setText(sleepInfo.getLight_hour()+getString(R.string.sleep_text_hours)
				+sleepInfo.getLight_minute()+getString(R.string.sleep_text_minutes));
		
		int todayQuality = MessageUtil.getSleepQuality(sleepInfo.getDeep_hour()*60 + sleepInfo.getDeep_minute(),
				sleepInfo.getLight_hour()*60 + sleepInfo.getLight_minute());
		if (todayQuality == 2) {
			tv_today_quality.setText(getString(R.string.sleep_quality_high));
		}else if (todayQuality == 1) {
			tv_today_quality.setText(getString(R.string.sleep_quality_mid));
		}else if (todayQuality == 0) {
			tv_today_quality.setText(getString(R.string.sleep_quality_low));
		}else {
			tv_today_quality.setText(getString(R.string.sleep_quality_unknow));
		}
		
		db.close();
	}
	
	// 广播接收器
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only ACTION_SLEEP_INIT is added to the filter, so this test holds for every
			// broadcast delivered here.
			if(intent.getAction().equals(Constants.ACTION_SLEEP_INIT)){
				init();
			} 
		}
	};

	private IntentFilter getActionFilter() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constants.ACTION_SLEEP_INIT); 
		return intentFilter;
	}
	
	/**
	 * 按键的处理方法
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
		// Returning true consumes the back key, so the activity is not closed by default; the
		// dialog decides instead.
		case KeyEvent.KEYCODE_BACK:
			exitDialog();
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	
	/**
	 * 弹出框，退出应用时使用
	 */
	private void exitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, 0);  
		builder.setTitle(getString(R.string.tab_exit_dialog_text_title));
		builder.setMessage(getString(R.string.tab_exit_dialog_text_message));  
		// The empty listener means Cancel only dismisses the dialog and leaves the app running.
		builder.setNegativeButton(getString(R.string.tab_exit_dialog_text_cancel),
				new DialogInterface.OnClickListener() {  
					@Override  
					public void onClick(DialogInterface dialog, int which) {   
						
					}  
				}); 
		builder.setPositiveButton(getString(R.string.tab_exit_dialog_text_exit),
				new DialogInterface.OnClickListener() {  
					@Override  
					public void onClick(DialogInterface dialog, int which) {    
						// After finishing this activity, the code kills the app's own process and
						// then calls System.exit, so no other screen of the app is left.
						finish();
						android.os.Process.killProcess(android.os.Process.myPid());
						System.exit(0);
					}
				});  
		builder.show(); 
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver); 
		Log.e("SleepActivity","onDestory()");
	}
	  
}
