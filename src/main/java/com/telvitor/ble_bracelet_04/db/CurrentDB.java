/*
 * Keeps one row of daily totals per calendar day in table_current: walking and running steps,
 * distance and calories, plus deep and light sleep minutes and a quality value. Each writer builds
 * ContentValues for its own columns only, looks the day up through SQLite's date(), then updates
 * or inserts. Columns a writer leaves out keep their stored values on update and stay NULL on
 * insert. Rows carry no phone column, so unlike ClockDB every phone number shares them.
 */
package com.telvitor.ble_bracelet_04.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.telvitor.ble_bracelet_04.info.CurrentInfo;
import com.telvitor.ble_bracelet_04.util.MessageUtil;
import com.telvitor.ble_bracelet_04.util.SharedPreferenceUtil;

public class CurrentDB {
	private final static String TAG = "TodayDB";
	private DBHelper dbHelper;
	private SQLiteDatabase db;
	
	private SharedPreferenceUtil sp;

	public CurrentDB(Context context) {
		dbHelper = new DBHelper(context);
		db = dbHelper.getWritableDatabase();
		sp = new SharedPreferenceUtil(context);
	}
	
	/**
	 * Distances and calories are derived here from the step counts through MessageUtil, using the
	 * height and weight saved in preferences at call time; rows already written keep their old
	 * figures.
	 */
	public void insertSteps(String date, int walk_steps, int run_steps) {
		ContentValues values = new ContentValues();
		values.put("_date", date);
		values.put("_walk_step", walk_steps);
		values.put("_run_step", run_steps);
		values.put("_walk_mileage", MessageUtil.getWalkMileage(sp.getHeight(), walk_steps));
		values.put("_walk_calorie", MessageUtil.getWalkCalorie(sp.getHeight(), sp.getWeight(), walk_steps));
		values.put("_run_mileage", MessageUtil.getRunMileage(sp.getHeight(), run_steps));
		values.put("_run_calorie", MessageUtil.getRunCalorie(sp.getHeight(), sp.getWeight(), run_steps));

		// The lookup compares calendar days, while the update below matches the _date text
		// exactly, so it changes a row only when the stored string equals date as passed.
		Cursor c = db.rawQuery("select * from table_current where date(_date) = date(?)", new String[]{String.valueOf(date)});
		if (c.moveToFirst()) {
			String[] whereArgs = {date};
			db.update("table_current", values, "_date=?", whereArgs);
		} else {
			db.insert("table_current", null, values);
		}
		
		c.close();
		
	}
	
	/**
	 * Only the walk distance and calories change here and the stored step counts stay; a later
	 * insertSteps recomputes and replaces both values.
	 */
	public void insertWalkCalories(String date, float walk_mileage, float walk_calorie) {
		ContentValues values = new ContentValues();
		values.put("_date", date);
		values.put("_walk_mileage", walk_mileage);
		values.put("_walk_calorie", walk_calorie);
		
		Cursor c = db.rawQuery("select * from table_current where date(_date) = date(?)", new String[]{String.valueOf(date)});
		if (c.moveToFirst()) {
			String[] whereArgs = {date};
			db.update("table_current", values, "_date=?", whereArgs);
		} else {
			db.insert("table_current", null, values);
		}
		
		c.close();
		
	}
	
	public void insertRunCalorie(String date, float run_mileage, float run_calorie) {
		ContentValues values = new ContentValues();
		values.put("_date", date);
		values.put("_run_mileage", run_mileage);
		values.put("_run_calorie", run_calorie);
		
		Cursor c = db.rawQuery("select * from table_current where date(_date) = date(?)", new String[]{String.valueOf(date)});
		if (c.moveToFirst()) {
			String[] whereArgs = {date};
			db.update("table_current", values, "_date=?", whereArgs);
		} else {
			db.insert("table_current", null, values);
		}
		
		c.close();
		
	}
	
	public void insertSleep(String date, int deep_minute, int light_minute, int quality) {
		ContentValues values = new ContentValues();
		values.put("_date", date);
		values.put("_deep_minute", deep_minute);
		values.put("_light_minute", light_minute);
		values.put("_quality", quality);
		
		Cursor c = db.rawQuery("select * from table_current where date(_date) = date(?)", new String[]{String.valueOf(date)});
		if (c.moveToFirst()) {
			String[] whereArgs = {date};
			// 1440 is the number of minutes in a day (24 × 60). For example, 600 deep plus 900
			// light minutes is 1500, so the call returns without writing and the stored sleep
			// values stay.
			if ((deep_minute + light_minute) > 1440) {
				// The cursor is closed before the early return, because that return skips the
				// close at the end.
				c.close();
				return ;
			}
			db.update("table_current", values, "_date=?", whereArgs);
		} else {
			if ((deep_minute + light_minute) > 1440) {
				c.close();
				return ;
			}
			db.insert("table_current", null, values);
		}
		
		c.close();
		
	}
	
	/**
	 * This lookup matches _date exactly rather than by day. With no row, the CurrentInfo is
	 * returned as built from the date, with no setters applied.
	 */
	public CurrentInfo selectCurrentByDates(String date) {
		CurrentInfo info = new CurrentInfo(date);
		Cursor c = db.rawQuery("select * from table_current where _date = ?", new String[]{String.valueOf(date)});
		if (c.moveToFirst()){
			info.setWalk_steps(c.getInt(c.getColumnIndex("_walk_step")));
			info.setWalk_mileage(c.getFloat(c.getColumnIndex("_walk_mileage")));
			info.setWalk_calorie(c.getFloat(c.getColumnIndex("_walk_calorie")));
			info.setRun_steps(c.getInt(c.getColumnIndex("_run_step")));
			info.setRun_mileage(c.getFloat(c.getColumnIndex("_run_mileage")));
			info.setRun_calorie(c.getFloat(c.getColumnIndex("_run_calorie")));
			info.setDeep_minutes(c.getInt(c.getColumnIndex("_deep_minute")));
			info.setLight_minutes(c.getInt(c.getColumnIndex("_light_minute")));
			info.setSleep_quality(c.getInt(c.getColumnIndex("_quality")));
		}
		c.close();
		return info;
	}
	
	public void deleteAll() {
		// Deletes every row whose _date differs from the argument. By SQL rules a NULL _date never
		// satisfies !=, so those rows survive, as does any row whose _date equals the argument.
		String[] whereArgs = {""};
		db.delete("table_current", "_date != ?", whereArgs);
		
		Log.i(TAG, "delete all table_current");
	}
	
	public void close() {
		db.close();
	}
}
