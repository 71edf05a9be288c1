/*
 * Shows today's walking, running and total steps, mileage and calories from StepDB, and compares
 * the total with the target steps held in SharedPreferenceUtil. init() reads and redraws
 * everything; it runs on every onResume and whenever an ACTION_SPORT_INIT broadcast arrives. The
 * receiver lives from onCreate to onDestroy, so it also refreshes the screen while the activity is
 * in the background. Tapping the sync label sends two requests to the bracelet over GATT, 100 ms
 * apart, and the Back key offers to end the whole app process.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telvitor.ble_bracelet_04.R;
import com.telvitor.ble_bracelet_04.Tab;
import com.telvitor.ble_bracelet_04.constant.Constants;
import com.telvitor.ble_bracelet_04.db.StepDB;
import com.telvitor.ble_bracelet_04.info.StepInfo;
import com.telvitor.ble_bracelet_04.util.GattAttributes;
import com.telvitor.ble_bracelet_04.util.MessageUtil;
import com.telvitor.ble_bracelet_04.util.SharedPreferenceUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/*
 *
 *
 *	运动功能 Activity
 *
 *
 */

public class SportActivity extends Activity{
	
	private static final String TAG = SportActivity.class.getSimpleName();
	
	private TextView tv_walk_steps;	//步行步数
	private TextView tv_walk_calorie;	//步行卡路里
	private TextView tv_walk_mileage;	//步行里程
	
	private TextView tv_run_steps;		//跑步步数
	private TextView tv_run_calorie;	//跑步卡路里
	private TextView tv_run_mileage;	//跑步里程
	
	private TextView tv_all_steps;	//总步数
	
	private TextView tv_target;		//目标计划
	private TextView tv_percent;	//百分比
	
	private TextView tv_says;
	
	private TextView tv_sync;	//同步
	
	/**
	 * Display-only progress bar, disabled and given a range of 0 to 100 in initView; init() sets
	 * it to today's percentage of the target.
	 */
	private SeekBar seekBar;
	
	private SharedPreferenceUtil sp;
	/**
	 * Handler shared with Tab; it tells Tab which screen is current and also times the second sync
	 * request.
	 */
	private Handler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sport);
		sp = new SharedPreferenceUtil(this);
		// The handler must be set before onResume uses it, and onCreate always runs first.
		handler = Tab.getHandler();
		initView();
		// Registered here and unregistered in onDestroy, so the registration matches the
		// activity's lifetime rather than its visible time.
		registerReceiver(receiver, getActionFilter());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		init();
		// Each time the screen returns to the front, Tab's handler gets a message whose what is
		// CURRENT_ACTIVITY_SPORT.
		handler.sendEmptyMessage(Constants.CURRENT_ACTIVITY_SPORT);
	}
	
	private void initView(){
		tv_walk_steps = (TextView) findViewById(R.id.sport_tv_walk_steps);
		tv_walk_calorie = (TextView) findViewById(R.id.sport_tv_walk_calorie);
		tv_walk_mileage = (TextView) findViewById(R.id.sport_tv_walk_mileage);
		
		tv_run_steps = (TextView) findViewById(R.id.sport_tv_run_steps);
		tv_run_calorie = (TextView) findViewById(R.id.sport_tv_run_calorie);
		tv_run_mileage = (TextView) findViewById(R.id.sport_tv_run_mileage);
		
		tv_all_steps = (TextView) findViewById(R.id.sport_tv_all_steps);
		
		tv_target = (TextView) findViewById(R.id.sport_tv_target_steps);
		tv_percent = (TextView) findViewById(R.id.sport_tv_percent);
		
		tv_says = (TextView) findViewById(R.id.sport_tv_says);
		
		tv_sync = (TextView) findViewById(R.id.sport_tv_sync);
		
		seekBar = (SeekBar) findViewById(R.id.sport_seekbar);
		// Disabled so the user cannot drag it; only init() moves it.
		seekBar.setEnabled(false);
		seekBar.setMax(100);
		
		tv_sync.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Nothing is sent while there is no service object to reach the GATT connection.
				if (Tab.mBluetoothLeService == null) { // not bound yet, or gone
					return;
				}
				GattAttributes.sendMessage(Tab.mBluetoothLeService.getGatt(), GattAttributes.UUID_SEND_DEFAULT_1, MessageUtil.SEND_GET_SPORT_DAY);
				// The hour request goes out 100 ms after the day request instead of back to back.
				// The runnable reads Tab.mBluetoothLeService again when it runs.
				handler.postDelayed(new Runnable() {
					public void run() {
						GattAttributes.sendMessage(Tab.mBluetoothLeService.getGatt(), GattAttributes.UUID_SEND_DEFAULT_1, MessageUtil.SEND_GET_SPORT_HOUR);
					}
				}, 100);
			}
		});
	}
	
	//运动信息初始化
	private void init(){
		// Formats the current time with Constants.DATE_FORMAT and uses that string as the key for
		// today's StepDB row.
		SimpleDateFormat formatter = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());     
		Date curDate = new Date(System.currentTimeMillis()); 
		String today = formatter.format(curDate);
		
		StepDB stepDB = new StepDB(SportActivity.this);
		StepInfo stepInfo = stepDB.selectStepByDay(today);
		// The database is opened for this one read and closed at once.
		stepDB.close();
		
		// The two int counts are added before "" is appended, because + is evaluated left to
		// right. 3000 + 1200 gives "4200", not "30001200".
		tv_all_steps.setText(stepInfo.getWalk_step()+stepInfo.getRun_step()+"");
		
		tv_walk_steps.setText(stepInfo.getWalk_step()+getResources().getString(R.string.sport_manager_total_steps_unit));
		// Rounds to two decimals. 1.23456 × 100 = 123.456, which rounds to 123, and 123 / 100.0
		// gives 1.23, cast to float before the unit string is appended. The same pattern applies
		// to the other three mileage and calorie fields.
		tv_walk_mileage.setText((float)(Math.round(stepInfo.getWalk_mileage()*100.0F)/100.0)+getResources().getString(R.string.sport_manager_total_mileage_unit));
		tv_walk_calorie.setText((float)(Math.round(stepInfo.getWalk_calorie()*100.0F)/100.0)+getResources().getString(R.string.sport_manager_total_calorie_unit));
		
		tv_run_steps.setText(stepInfo.getRun_step()+getResources().getString(R.string.sport_manager_total_steps_unit));
		tv_run_mileage.setText((float)(Math.round(stepInfo.getRun_mileage()*100.0F)/100.0)+getResources().getString(R.string.sport_manager_total_mileage_unit));
		tv_run_calorie.setText((float)(Math.round(stepInfo.getRun_calorie()*100.0F)/100.0)+getResources().getString(R.string.sport_manager_total_calorie_unit));
		
		tv_target.setText(sp.getTargetSteps()+"");
		
		// Integer percent that truncates: 4200 × 100 / 10000 gives 42, shown as "42%". The target
		// must be nonzero, because integer division by zero throws.
		tv_percent.setText((stepInfo.getWalk_step()+stepInfo.getRun_step())*100/sp.getTargetSteps()+"%");
		
		// Values above 100 exceed the bar's max, and ProgressBar clamps them, so the bar shows
		// full past the target.
		seekBar.setProgress((stepInfo.getWalk_step()+stepInfo.getRun_step())*100/sp.getTargetSteps());
		
		// Integer quotient with a target of 10000: up to 9999 steps gives 0 (not reached), 10000
		// to 19999 gives 1 (equal), and 20000 or more gives 2 or higher (more).
		if(((stepInfo.getWalk_step()+stepInfo.getRun_step())/sp.getTargetSteps())<1)
		{
			tv_says.setText(getString(R.string.sport_text_says));
		}
		else if(((stepInfo.getWalk_step()+stepInfo.getRun_step())/sp.getTargetSteps())==1)
		{
			tv_says.setText(getString(R.string.sport_text_says_equals));
		}
		else if(((stepInfo.getWalk_step()+stepInfo.getRun_step())/sp.getTargetSteps())>1)
		{
			tv_says.setText(getString(R.string.sport_text_says_more));
		}
		
	}
	
	/**
	 * Listens only for the sport-refresh action.
	 */
	private IntentFilter getActionFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.ACTION_SPORT_INIT);
		return filter;
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each matching broadcast re-reads today's row from the database and redraws all
			// fields.
			if (intent.getAction().equals(Constants.ACTION_SPORT_INIT)) {
				init();
			}
		};
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back is consumed here, so the activity does not finish by default; the exit dialog
		// decides instead.
		case KeyEvent.KEYCODE_BACK:
			exitDialog();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
	
	private void exitDialog() {

		// Theme 0 makes the builder use the context's default alert dialog theme.
		AlertDialog.Builder builder = new AlertDialog.Builder(SportActivity.this, 0);

		builder.setTitle(getString(R.string.tab_exit_dialog_text_title));

		builder.setMessage(getString(R.string.tab_exit_dialog_text_message));

		// The empty listener only lets the button dismiss the dialog.
		builder.setNegativeButton(getString(R.string.tab_exit_dialog_text_cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		builder.setPositiveButton(getString(R.string.tab_exit_dialog_text_exit), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Besides finishing this screen, the app kills its own process, so all of its
				// activities and services stop.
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
		// Balances the registerReceiver call in onCreate.
		unregisterReceiver(receiver);
	}
}
