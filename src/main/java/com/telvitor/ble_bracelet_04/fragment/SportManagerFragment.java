/*
 * Shows walking and running step statistics for a day, week or month as a chart plus four totals,
 * reading them from the local StepDB and TimeStepDB databases. The date text in tv_date is the
 * shared state: the arrow buttons move it by one unit, the radio group picks the unit, and each
 * redraw (lifecycle, clicks, broadcasts, server replies) calls updateView with that text and
 * date_unit. On creation, and when the left arrow changes the shown month, postGetSportMessage
 * downloads that month's records on a worker thread and saves past days into StepDB. It then posts
 * to handler, which reports errors and redraws. currentYear and currentMonth must follow tv_date
 * because they form the download period.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvitor.ble_bracelet_04.R;
import com.telvitor.ble_bracelet_04.chart.ChartUtil;
import com.telvitor.ble_bracelet_04.constant.Constants;
import com.telvitor.ble_bracelet_04.db.StepDB;
import com.telvitor.ble_bracelet_04.db.TimeStepDB;
import com.telvitor.ble_bracelet_04.info.HttpInfo;
import com.telvitor.ble_bracelet_04.info.StepInfo;
import com.telvitor.ble_bracelet_04.info.TimeStepInfo;
import com.telvitor.ble_bracelet_04.util.HttpUtils;
import com.telvitor.ble_bracelet_04.util.JsonUtil;
import com.telvitor.ble_bracelet_04.util.ProgressDialogUtil;
import com.telvitor.ble_bracelet_04.util.SharedPreferenceUtil;
import com.telvitor.ble_bracelet_04.util.TimeUtil;
import com.telvitor.ble_bracelet_04.util.ToastNoRepeatUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 運動管理的片段類
 */
public class SportManagerFragment extends Fragment implements OnClickListener {

    private final String TAG = "SportManagerFragment";

	private RadioGroup radioGroup;
	/**
	 * lay_table holds the chart built by ChartUtil; each redraw removes all its views before
	 * adding the new chart, so charts never stack.
	 */
	private RelativeLayout lay_table,lay_upload;
	private TextView tv_date, tv_total_walk_steps, tv_total_run_steps, tv_total_mileage, tv_total_calorie;
	private ImageButton ibtn_left, ibtn_right;
	private ChartUtil chartUtil;
    private SharedPreferenceUtil sp;

    /**
     * Codes for the chart period held in date_unit; the radio group sets them, and updateView and
     * both arrow handlers branch on them.
     */
    private static final int date_unit_day = 0, date_unit_week = 1, date_unit_month = 2;
	private int date_unit = date_unit_day;

    public SportManagerFragment() {
        Log.i(TAG, "SportManagerFragment()");
    }

	/**
	 * Order matters here: initView must bind tv_date before today's date is written into it, and
	 * updateCurrentYearAndMonth reads that text, so it has to follow setText; the download that
	 * follows uses the year and month just read.
	 */
	@SuppressLint("SimpleDateFormat")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		chartUtil = new ChartUtil(getActivity());
        sp = new SharedPreferenceUtil(getActivity());
		View view = inflater.inflate(R.layout.fragment_sport_manager, null);
		// 获取时间的数据
		SimpleDateFormat formatter = new SimpleDateFormat(Constants.DATE_FORMAT);
		Date curDate = new Date(System.currentTimeMillis());
		String today = formatter.format(curDate);
		initView(view);
		tv_date.setText(today);
        updateCurrentYearAndMonth();
        // 更新视图数据
		updateView(today, date_unit);
        // Local data is drawn first; the handler draws again once the month's reply has been
        // stored.
        postGetSportMessage();
        registerReceiver();
		return view;
	}

    /**
     * Takes the year from characters 0 to 4 and the month from characters 5 to 7 of tv_date, so
     * Constants.DATE_FORMAT text must start with a four-digit year and carry a two-digit month at
     * positions 5 and 6.
     */
    private void updateCurrentYearAndMonth(){
        String str = tv_date.getText().toString();
        currentYear = str.substring(0, 4);
        currentMonth = str.substring(5, 7);
    }

    private void registerReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.ACTION_SYNC_SUCCESS);
        filter.addAction(Constants.ACTION_SPORT_INIT);
        getActivity().registerReceiver(receiver, filter);
    }

    /**
     * The first resume after onCreateView is skipped because the view was just drawn. Once the
     * fragment has stopped, each later resume redraws, since isOnStoped is not reset, picking up
     * data written while the screen was hidden.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        if (isOnStoped){
            updateView(tv_date.getText().toString(), date_unit);
        }
    }

    /**
     * Set in onStop and read by onResume to tell the first resume apart from a return to the
     * screen.
     */
    private boolean isOnStoped = false;
    @Override
    public void onStop() {
        super.onStop();
        Log.i(TAG, "onStop");
        isOnStoped = true;
    }

    /**
	 * 初始化视图
	 */
	private void initView(View view) {
		radioGroup = (RadioGroup) view.findViewById(R.id.sport_manager_group);
		lay_table = (RelativeLayout) view.findViewById(R.id.sport_manager_lay_table);
        lay_upload = (RelativeLayout) view.findViewById(R.id.sport_manager_lay_upload);
		tv_date = (TextView) view.findViewById(R.id.sport_manager_tv_date);
		tv_total_walk_steps = (TextView) view.findViewById(R.id.sport_manager_tv_total_walk_steps);
		tv_total_run_steps = (TextView) view.findViewById(R.id.sport_manager_tv_total_run_steps);
		tv_total_mileage = (TextView) view.findViewById(R.id.sport_manager_tv_total_mileage);
		tv_total_calorie = (TextView) view.findViewById(R.id.sport_manager_tv_total_calorie);
		ibtn_left = (ImageButton) view.findViewById(R.id.sport_manager_ibtn_left);
		ibtn_right = (ImageButton) view.findViewById(R.id.sport_manager_ibtn_right);
		// 绑定监听事件
		ibtn_left.setOnClickListener(this);
		ibtn_right.setOnClickListener(this);
        lay_upload.setOnClickListener(this);
		// 绑定监听
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each case stores the new unit before redrawing, because the arrow buttons later
				// read date_unit to decide whether to step by day, week or month; the shown date
				// itself is kept.
				switch (checkedId) {
				case R.id.sport_manager_day:
					date_unit = date_unit_day;
					updateView(tv_date.getText().toString(), date_unit);
					break;
				case R.id.sport_manager_week:
					date_unit = date_unit_week;
					updateView(tv_date.getText().toString(), date_unit);
					break;
				case R.id.sport_manager_month:
					date_unit = date_unit_month;
					updateView(tv_date.getText().toString(), date_unit);
					break;
				}
			}
		});
	}

    /**
     * 更新视图
     *
     * @param date 時間
     * @param current_date_unit 日期單位
     */
	public void updateView(String date, int current_date_unit){
		
		// Totals start at zero and are filled by whichever branch runs; they are written to the
		// text views after the switch, so a period with no records shows zeros.
		int total_walk_steps = 0;
		int total_run_steps = 0;
		float total_mileage = 0;
		float total_calorie = 0;
		
		// Recreated if null, since broadcasts and handler messages call this method directly.
		if (chartUtil == null){
			chartUtil = new ChartUtil(getActivity());
		}
		// 不同颜色的标示
		String[] titles = new String[]{getActivity().getString(R.string.sport_manager_walk_bar_unit),
                getActivity().getString(R.string.sport_manager_run_bar_unit)};
		// Walk bars use the bar_color resource and run bars blue; titles and colors follow the
		// same order as the two series added to the values list.
		int[] colors = new int[]{getActivity().getResources().getColor(R.color.bar_color), Color.BLUE};
		// One StepDB serves the whole call and is closed after the switch, so each branch must
		// reach the end rather than return early.
		StepDB db = new StepDB(getActivity());
		// 判断当前的日期单位，根据日期单位来作相应的日期统计
		switch(current_date_unit){
		// Day view: the totals always come from the day's StepDB row, but the chart differs. A
		// past day gets a two-bar walk/run chart, while today gets a 24-slot hourly chart built
		// from TimeStepDB.
		case date_unit_day:
			StepInfo entity = db.selectStepByDay(date);
			List<Date[]> dates = new ArrayList<Date[]>();
			List<double[]> values = new ArrayList<double[]>();
			SimpleDateFormat formatter = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
			Date curDate = new Date(System.currentTimeMillis());
			String today = formatter.format(curDate);
			total_walk_steps = entity.getWalk_step();
			total_run_steps = entity.getRun_step();
			total_mileage = entity.getWalk_mileage()+ entity.getRun_mileage();
			total_calorie = entity.getWalk_calorie() + entity.getRun_calorie();
			// Compares formatted strings, so date must be in Constants.DATE_FORMAT exactly as
			// tv_date holds it.
			if (!today.equals(date)){
				double[] walk_steps = {entity.getWalk_step()};
				double[] run_steps = {entity.getRun_step()};
				// A zero count is replaced by -10000 before reaching the chart, the same value the
				// week and month views use for days with no row.
				if (entity.getWalk_step() == 0)
					walk_steps[0] = -10000;
				if (entity.getRun_step() == 0)
					run_steps[0] = -10000;
				values.add(walk_steps);
				values.add(run_steps);
				// 释放组件的图表
				lay_table.removeAllViews();
				lay_table.addView(chartUtil.getTableView(date, values, titles, colors));
			} else {
                // The database is closed right after the query because only the returned list is
                // used below.
                TimeStepDB timeStepDB = new TimeStepDB(getActivity());
                List<TimeStepInfo> timeStepList = timeStepDB.selectTimeStepByDay(date);
                timeStepDB.close();
                // 將資料變成實際步數
                List<TimeStepInfo> totalRealList = new ArrayList<TimeStepInfo>();
                SimpleDateFormat format = new SimpleDateFormat(Constants.DATE_TIME_FORMAT, Locale.getDefault());
                // Treats each stored step value as a running counter and turns it into per-row
                // increments. The first row is kept as read unless it is zero. Later rows keep the
                // difference from the previous row and drop a zero difference; a negative
                // difference keeps the raw value, treating the counter as restarted. Example:
                // values 100, 150, 150, 30 give 100, 50, nothing, 30.
                for (int i = 0; i < timeStepList.size(); i++) {
                    // 輸出資料庫內的數值
                    Log.i(TAG, timeStepList.get(i).getTime() + "," + timeStepList.get(i).getStep());
                    TimeStepInfo info = new TimeStepInfo();
                    if (i == 0) {
                        if (timeStepList.get(i).getStep() == 0) {
                            continue;
                        } else {
                            info.setTime(timeStepList.get(i).getTime());
                            info.setStep(timeStepList.get(i).getStep());
                        }
                    } else {
                        // The difference uses the previous raw row even when that row was skipped;
                        // a skipped row had a zero difference, so the next increment is unchanged.
                        int realStep = timeStepList.get(i).getStep()
                                - timeStepList.get(i - 1).getStep();
                        if (realStep < 0) {
                            info.setTime(timeStepList.get(i).getTime());
                            info.setStep(timeStepList.get(i).getStep());
                        } else if (realStep == 0) {
                            continue;
                        } else {
                            info.setTime(timeStepList.get(i).getTime());
                            info.setStep(realStep);
                        }
                    }
                    Log.i(TAG, timeStepList.get(i).toString());
                    totalRealList.add(info);
                }
                String[] today_titles = {getActivity().getString(R.string.sport_manager_steps_chart_unit)};
                // Twenty-four hourly slots for today's chart.
                Date[] array_date = new Date[24];
                double[] array_value = new double[24];
                for (int i = 0; i < totalRealList.size(); i++) {
                    String datetime = totalRealList.get(i).getTime();
                    // The hour is read from characters 11 to 13 of the time text, and slot n holds
                    // hour n+1; for example hour 13 lands in array_value[12]. When several rows
                    // share an hour, the last one overwrites the earlier ones rather than adding
                    // to them.
                    array_value[Integer.parseInt(datetime.substring(11, 13)) - 1] = totalRealList.get(i).getStep();
                }
                // With no increments for today, both arrays are rebuilt. The dates get today's
                // hours 00 to 23, zero-padded below 10 and parsed with DATE_TIME_FORMAT, and every
                // value is set to -1. A parse failure is only logged and leaves that slot's date
                // null.
                if (totalRealList.size() == 0){
                    array_date = new Date[24];
                    array_value = new double[24];
                    for (int i = 0; i < 24; i++) {
                        try {
                            if ( i < 10 ) {
                                array_date[i] = format.parse(date + " 0" + i + ":00:00");
                            } else {
                                array_date[i] = format.parse(date + " " + i + ":00:00");
                            }
                            array_value[i] = -1;
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
                values.add(array_value);
                dates.add(array_date);
                // Today's chart has a single series, so it gets exactly one title and one color to
                // match.
                int[] colors1 = new int[]{getActivity().getResources().getColor(R.color.bar_color)};
                lay_table.removeAllViews();
                lay_table.addView(chartUtil.getTableView(date, values, today_titles, colors1));
			}
			break;
		case date_unit_week:
			// Week view: the result of getDayOfWeek is used as a position from 1 to 7, as the
			// indexing below needs. The query date is moved forward by 7 - weekday days, so the
			// week query gets the seventh day of the week holding date. Example: weekday 3 moves
			// date forward by 4 days.
			int weekday = chartUtil.getDayOfWeek(date);
			List<double[]> valuesWeek = new ArrayList<double[]>();
			List<StepInfo> weekList = db.selectStepByWeek(chartUtil
					.getDateCalculate(Constants.DATE_FORMAT, date, Calendar.DAY_OF_YEAR, 7 - weekday));
			// Every day starts at -10000 and is overwritten only by days that have a row, so a day
			// without a record stays apart from a day with zero steps.
			double[] week_walk_steps = {-10000,-10000,-10000,-10000,-10000,-10000,-10000}; // 存放這週每一天的步行步數
			double[] week_run_steps = {-10000,-10000,-10000,-10000,-10000,-10000,-10000};// 存放這週每一天的跑步步數
			for (StepInfo stepInfo : weekList) {
				int dayOfWeek = chartUtil.getDayOfWeek(stepInfo.getDate());
				// Position 1 maps to index 0; each row is placed by its own stored date, not by
				// the order the query returned it.
				week_walk_steps[dayOfWeek - 1] = stepInfo.getWalk_step();
				week_run_steps[dayOfWeek - 1] = stepInfo.getRun_step();
				total_walk_steps += stepInfo.getWalk_step();
				total_run_steps += stepInfo.getRun_step();
				total_mileage += stepInfo.getWalk_mileage() + stepInfo.getRun_mileage();
                total_calorie += stepInfo.getWalk_calorie() + stepInfo.getRun_calorie();
			}
			valuesWeek.add(week_walk_steps);
			valuesWeek.add(week_run_steps);
			lay_table.removeAllViews();
			lay_table.addView(chartUtil.getTableView(date, valuesWeek, titles, colors));
			break;
		case date_unit_month:
			List<double[]> valuesMonth = new ArrayList<double[]>();
			List<StepInfo> monthList = db.selectStepByMonth(date);
			// Both arrays are sized to the days in date's month, e.g. 30 slots for a 30-day month.
			// Each row goes to slot day-of-month minus 1, so day 1 is index 0 and day 30 is index
			// 29.
			double[] month_walk_steps = new double[chartUtil.getMonthDays(date)]; // 存放這個月每一天的步行步數
			double[] month_run_steps = new double[chartUtil.getMonthDays(date)];// 存放這個月每一天的跑步步數
            for (int i = 0 ; i < chartUtil.getMonthDays(date) ; i++){
                month_walk_steps[i] = -10000;
                month_run_steps[i] = -10000;
            }
			for (StepInfo stepInfo : monthList) {
				int dayNum = chartUtil.getDayOfMonth(stepInfo.getDate());
				month_walk_steps[dayNum - 1] = stepInfo.getWalk_step();
				month_run_steps[dayNum - 1] = stepInfo.getRun_step();
				total_walk_steps += stepInfo.getWalk_step();
				total_run_steps += stepInfo.getRun_step();
				total_mileage += stepInfo.getWalk_mileage() + stepInfo.getRun_mileage();
                total_calorie += stepInfo.getWalk_calorie() + stepInfo.getRun_calorie();
			}
			valuesMonth.add(month_walk_steps);
			valuesMonth.add(month_run_steps);
			lay_table.removeAllViews();
			lay_table.addView(chartUtil.getTableView(date, valuesMonth, titles, colors));
			break;
		}
		db.close();
		tv_total_walk_steps.setText(total_walk_steps + "");
		tv_total_run_steps.setText(total_run_steps + "");
		// Rounds to two decimals: 3.14159 times 100 is 314.159, Math.round gives 314, and dividing
		// by 100.0 gives 3.14. The result is cast to float before being turned into text.
		tv_total_mileage.setText((float) (Math.round(total_mileage * 100) / 100.0) + "");
		tv_total_calorie.setText((float)(Math.round(total_calorie * 100) / 100.0) + "");
	}

	/*
	 * 點擊事件的監聽器
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Both arrows move tv_date by one day, week or month according to date_unit. The left
		// arrow has no lower limit, while the right arrow will not go past the current time.
		switch (v.getId()) {
		case R.id.sport_manager_ibtn_left: // 当点击了左按钮
			if (chartUtil == null) {
				chartUtil = new ChartUtil(getActivity());
			}
			// 如果是以天为单位，那么获取上一天的日期
			if (date_unit == date_unit_day) {
				// getDateCalculate returns text in Constants.DATE_FORMAT, so tv_date keeps the
				// layout that updateCurrentYearAndMonth slices.
				tv_date.setText(chartUtil.getDateCalculate(Constants.DATE_FORMAT, tv_date.getText().toString(), Calendar.DAY_OF_YEAR, -1));
			} else // 如果是以周为单位，那么获取上一周的日期
			if (date_unit == date_unit_week) {
				tv_date.setText(chartUtil.getDateCalculate(Constants.DATE_FORMAT, tv_date.getText().toString(), Calendar.WEEK_OF_YEAR, -1));
			} else // 如果是以月为单位，那么获取上一月的日期
			if (date_unit == date_unit_month) {
				tv_date.setText(chartUtil.getDateCalculate(Constants.DATE_FORMAT, tv_date.getText().toString(), Calendar.MONTH, -1));
			}
            // Only the month part is compared. When it changes, the year and month are refreshed
            // and that month is downloaded; handler redraws after the reply, so no local
            // updateView is needed on that path. Otherwise the view is redrawn at once from the
            // database.
            if (!currentMonth.equals(tv_date.getText().toString().subSequence(5, 7))) {
                updateCurrentYearAndMonth();
                postGetSportMessage();
            } else {
                updateView(tv_date.getText().toString(), date_unit);
            }
			break;
		case R.id.sport_manager_ibtn_right: // 当点击了右按钮
			if (chartUtil == null) {
				chartUtil = new ChartUtil(getActivity());
			}
			// newDate is parsed from text with no time part, so it is midnight of that day.
			// Comparing it with the current instant lets the arrow reach today but not tomorrow.
			// Example: at 10:00, stepping from yesterday gives today's midnight, which is earlier,
			// so the step is taken.
			SimpleDateFormat formatter = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
			Date curDate = new Date(System.currentTimeMillis());
			Date newDate = null;
			//如果是以天为单位，那么获取下一天的日期
			if (date_unit == date_unit_day) {
				try {
					newDate = formatter.parse(chartUtil.getDateCalculate(Constants.DATE_FORMAT, tv_date.getText().toString(), Calendar.DAY_OF_YEAR, 1));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// 不能超过当前日期
				if (newDate.getTime() > curDate.getTime()){
					// Leaves the switch with nothing changed: no new date and no redraw.
					break;
				}
				tv_date.setText(chartUtil.getDateCalculate(Constants.DATE_FORMAT, tv_date.getText().toString(), Calendar.DAY_OF_YEAR, 1));
			} else // 如果是以周为单位，那么获取下一周的日期
			if (date_unit == date_unit_week) {
				try {
					newDate = formatter.parse(chartUtil.getDateCalculate(Constants.DATE_FORMAT, tv_date.getText().toString(), Calendar.WEEK_OF_YEAR, 1));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// 不能超过当前日期
				if (newDate.getTime() > curDate.getTime()){
					break;
				}
				tv_date.setText(chartUtil.getDateCalculate(Constants.DATE_FORMAT, tv_date.getText().toString(), Calendar.WEEK_OF_YEAR, 1));
			} else // 如果是以月为单位，那么获取下一月的日期
			if (date_unit == date_unit_month) {
				try {
					newDate = formatter.parse(chartUtil.getDateCalculate(Constants.DATE_FORMAT, tv_date.getText().toString(), Calendar.MONTH, 1));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// 不能超过当前日期
				if (newDate.getTime() > curDate.getTime()){
					break;
				}
				tv_date.setText(chartUtil.getDateCalculate(Constants.DATE_FORMAT, tv_date.getText().toString(), Calendar.MONTH, 1));
			}
            // Unlike the left arrow, a month change here only refreshes currentYear and
            // currentMonth without a download; the view is redrawn from local data in each case.
            if (!currentMonth.equals(tv_date.getText().toString().subSequence(5, 7))) {
                updateCurrentYearAndMonth();
            }
            updateView(tv_date.getText().toString(), date_unit);
			break;
		}
	}
	
	/**
	 * Bundle key under which the worker thread hands the raw server reply to handler.
	 */
	private final String MSG_CALL_BACK = "BUNDLE_STRING";
	/**
	 * msg.what codes that choose the branch in handler: a finished download or a finished upload.
	 */
	private final int MSG_WHAT_GET_SUCCESS = 1001;
	private final int MSG_WHAT_UPLOAD_SUCCESS = 1002;
	private String user_id = null;
	private String sign = null;
	private String date = null;
	private String step_walk = null;
	private String mileage_walk = null;
	private String calorie_walk = null;
	private String step_run = null;
	private String mileage_run = null;
	private String calorie_run = null;
	/**
	 * Year and month sent as the download period; onCreateView overwrites these initial values
	 * from tv_date before the first request.
	 */
	private String currentYear = "2015";
	private String currentMonth = "12";
    private String mac = null;
	private List<String> uploadDateList = new ArrayList<String>();
    /**
     * Cleared when an upload result reaches handler.
     */
    private boolean isUploadingStepMessage = false;
    /**
     * Shows a progress dialog, then runs the request on a new thread. The activity is captured
     * first because getActivity can return null once the fragment leaves its activity while the
     * request is still running. currentYear and currentMonth are read when the thread runs, not
     * when it is started. After processing, the thread posts MSG_WHAT_GET_SUCCESS with the raw
     * reply, whether or not it succeeded.
     */
    private void postGetSportMessage() {
        if (getActivity() != null) {
            ProgressDialogUtil.showProgressDialog(getActivity(),
                    getActivity().getString(R.string.sleep_manager_post_getting_message));
        } else {
            Log.e(TAG, "context == null");
        }
        // the screen may be left while the thread runs
        final Context context = getActivity();
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (sp == null) {
                    sp = new SharedPreferenceUtil(context);
                }
                // The sign is the MD5 of Constants.HTTP_SIGN_HEAD followed by the stored sign key,
                // and the period is the year and month joined, so "YYYY" and "MM" become "YYYYMM".
                String str = HttpUtils.postGetSportMessage(sp.getUserId() + "",
                        HttpUtils.md5(Constants.HTTP_SIGN_HEAD + sp.getSignKey()), "" + currentYear + currentMonth);
                // Empty, error and timeout replies, and replies not wrapped in braces, skip
                // storage here; handler checks the same string again to choose the message it
                // shows.
                if (str == null || str.length() == 0 || str.equals(Constants.HTTP_WRONG_CALL_BACK) || str.equals(Constants.HTTP_TIME_OUT)) {
                } else {
                    if (!str.startsWith("{") || !str.endsWith("}")) {
                    } else {
                        HttpInfo getInfo = JsonUtil.parseHttpCallBack(str);

                        // Records are stored only when status is 0 and data is present. Parsing
                        // and saving run on this worker thread, so the database work stays off the
                        // UI thread.
                        if (getInfo.getStatus() == 0) { // 取得資料
                            if (getInfo.getData() == null) {
                            } else {
                                List<StepInfo> list = JsonUtil.parseSportMessage(getInfo.getData());
                                StepDB db = new StepDB(context);
                                for (int i = 0; i < list.size(); i++){
                                    // today is recomputed for each record. A record is saved only
                                    // if its date is strictly before today, so this download
                                    // leaves today's StepDB row as stored locally.
                                    SimpleDateFormat formatter = new SimpleDateFormat(
                                            Constants.DATE_FORMAT, Locale.getDefault());
                                    Date curDate = new Date(System.currentTimeMillis());
                                    String today = formatter.format(curDate);
                                    long today_date_milliseconds = TimeUtil.toMilliseconds(today, Constants.DATE_FORMAT);
                                    long current_date_milliseconds = TimeUtil.toMilliseconds(list.get(i).getDate(), Constants.DATE_FORMAT);
                                    // 只保存今天以前的資料
                                    if (today_date_milliseconds > current_date_milliseconds) {
                                        db.updateStepByDownload(list.get(i));
                                    }
                                }
                                db.close();
                            }
                        }
                    }
                }
                // The raw reply, which may be null, travels in a Bundle so handler can classify it
                // on its own thread.
                Bundle bundle = new Bundle();
                bundle.putString(MSG_CALL_BACK, str);
                Message msg = new Message();
                msg.setData(bundle);
                msg.what = MSG_WHAT_GET_SUCCESS;
                handler.sendMessage(msg);
            }
        }).start();
    }
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the fragment. Both branches cancel the progress dialog first so it cannot stay open. They
     * then stop if the fragment has no activity, since getString and updateView need one.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            String strGetSport = null;
            String strUploadSport = null;
            HttpInfo infoGetSport = null;
            HttpInfo infoUploadSport = null;
            switch (msg.what) {
                case MSG_WHAT_GET_SUCCESS:
                    ProgressDialogUtil.cancelProgressDialog();
                    if (getActivity() == null) { // the screen was left
                        break;
                    }
                    strGetSport = msg.getData().getString(MSG_CALL_BACK);
                    // Null, empty and wrong-call-back replies show the network error toast, and a
                    // timeout shows its own toast. A JSON reply with a non-zero status goes to
                    // showErrorCause, while a reply without braces shows nothing. In every case
                    // the view is then redrawn from what the database now holds.
                    if (strGetSport == null || strGetSport.length() == 0 || strGetSport.equals(Constants.HTTP_WRONG_CALL_BACK)) {
                        ToastNoRepeatUtil.show(getActivity(), getActivity().getString(R.string.http_internet_error), Toast.LENGTH_LONG);
                    } else if (strGetSport.equals(Constants.HTTP_TIME_OUT)) {
                        ToastNoRepeatUtil.show(getActivity(), getActivity().getString(R.string.http_time_out), Toast.LENGTH_LONG);
                    } else {
                        if (!strGetSport.startsWith("{") || !strGetSport.endsWith("}")) {
                        } else {
                            infoGetSport = JsonUtil.parseHttpCallBack(strGetSport);
                            if (infoGetSport.getStatus() == 0) { // 取得資料
                            } else {
                                HttpUtils.showErrorCause(getActivity(), infoGetSport.getStatus());
                            }
                        }
                    }
                    updateView(tv_date.getText().toString(), date_unit);
                    break;
                case MSG_WHAT_UPLOAD_SUCCESS:
                    // Cleared before the activity check, so the flag resets even when the screen
                    // was left.
                    isUploadingStepMessage = false;
                    ProgressDialogUtil.cancelProgressDialog();
                    if (getActivity() == null) { // the screen was left
                        break;
                    }
                    strUploadSport = msg.getData().getString(MSG_CALL_BACK);
                    if (strUploadSport == null || strUploadSport.length() == 0 || strUploadSport.equals(Constants.HTTP_WRONG_CALL_BACK)) {
                        ToastNoRepeatUtil.show(getActivity(), getActivity().getString(R.string.http_internet_error), Toast.LENGTH_LONG);
                    } else if (strUploadSport.equals(Constants.HTTP_TIME_OUT)) {
                        ToastNoRepeatUtil.show(getActivity(), getActivity().getString(R.string.http_time_out), Toast.LENGTH_LONG);
                    } else {
                        if (!strUploadSport.startsWith("{") || !strUploadSport.endsWith("}")) {
                        } else {
                            infoUploadSport = JsonUtil.parseHttpCallBack(strUploadSport);
                            if (infoUploadSport.getStatus() == 0) { // 上傳資料成功
                                Log.i(TAG, "upload sport message success!");
                            } else {
                                HttpUtils.showErrorCause(getActivity(), infoUploadSport.getStatus());
                            }
                        }
                    }
                    // Redrawn even after a failed upload, so the chart matches the database.
                    updateView(tv_date.getText().toString(), date_unit);
                    break;
            }
        };
    };

    /**
     * Both actions lead to the same redraw of the current date and unit.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Constants.ACTION_SYNC_SUCCESS)){
                updateView(tv_date.getText().toString(), date_unit);
            } else if (intent.getAction().equals(Constants.ACTION_SPORT_INIT)){
                updateView(tv_date.getText().toString(), date_unit);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver called from onCreateView; it relies on getActivity still
        // returning the activity here.
        getActivity().unregisterReceiver(receiver);
    }
}
