/*
 * Stores step counts for individual time points in table_time_step. Each row is tagged with the
 * phone number and the currently bound bracelet MAC, and carries walking mileage and calories
 * derived from its step count. insertTimeStep writes by time and phone, replacing any row already
 * at that time. The reads return the time and step of every row in one day, either as one
 * ascending list or grouped into one list per MAC. Each instance opens its own writable database,
 * released by close().
 */
package com.telvitor.ble_bracelet_04.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.telvitor.ble_bracelet_04.info.TimeStepInfo;
import com.telvitor.ble_bracelet_04.util.MessageUtil;
import com.telvitor.ble_bracelet_04.util.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class TimeStepDB {
	
	private static final String TAG = "TimeStepDB";

	private DBHelper dbHelper;

	private SQLiteDatabase db;
	
	private SharedPreferenceUtil sp;

	public TimeStepDB(Context context) {
		dbHelper = new DBHelper(context);
		db = dbHelper.getWritableDatabase();
		sp = new SharedPreferenceUtil(context);
	}

	/**
	 * An existing row with the same time and phone is overwritten in full, including _mac, so the
	 * last write for a time point wins. Mileage and calories always use the walking formulas.
	 */
	public void insertTimeStep(String time, int step) {
		Log.i(TAG, "insertTimeStep()-time:" + time);
		
		String mac = sp.getBoundMac();

		ContentValues values = new ContentValues();
		values.put("_phone", sp.getPhoneNumber());
		
		values.put("_mac", mac);
		values.put("_time", time);
		values.put("_step", step);
		
		values.put("_mileage", MessageUtil.getWalkMileage(sp.getHeight(), step));
		values.put("_calorie", MessageUtil.getWalkCalorie(sp.getHeight(), sp.getWeight(), step));

		Cursor c = db.rawQuery("select * from table_time_step"
				+ " where (datetime(_time) = datetime(?)) AND _phone = ?",
				new String[] { String.valueOf(time), String.valueOf(sp.getPhoneNumber()) });

		if (!c.moveToFirst()) {
			db.insert("table_time_step", null, values);
		} else {
			String where = "_time=? AND _phone=?";
			String[] whereValue = {time, sp.getPhoneNumber()};
			db.update("table_time_step", values, where, whereValue);
		}
		c.close();
	}
	
	public List<TimeStepInfo> selectTimeStepByDay(String date) {
		List<TimeStepInfo> list = new ArrayList<TimeStepInfo>();
		// The day spans date + " 00:00:00" to date + " 23:59:59" inclusive. No phone or MAC filter
		// is applied, so rows from every phone and bracelet in that window are returned together,
		// ascending by time.
		Cursor c = db.rawQuery("select * from table_time_step"
				+ " where (datetime(_time) between datetime(?) and datetime(?))"
				+ " order by datetime(_time) asc",
				new String[] { date + " 00:00:00", date + " 23:59:59" });
		
		while(c.moveToNext()){
			TimeStepInfo info = new TimeStepInfo();
			info.setStep(c.getInt(c.getColumnIndex("_step")));
			info.setTime(c.getString(c.getColumnIndex("_time")));
			list.add(info);
		}
		c.close();
		
		return list;
	}
	
	public List<List<TimeStepInfo>> selectTimeStepByDayPerMac(String date) {
		List<List<TimeStepInfo>> lists = new ArrayList<List<TimeStepInfo>>();
		String mac = null;
		// Finds each MAC that has rows in the day, then runs one query per MAC. The result is one
		// time-ordered list per bracelet, with no phone filter.
		Cursor c = db.rawQuery("select distinct _mac from table_time_step"
				+ " where datetime(_time) between datetime(?) and datetime(?)"
				+ " order by datetime(_time) asc",
				new String[] { date + " 00:00:00", date + " 23:59:59" });
		// one list of time steps per bracelet
		while(c.moveToNext()){
			List<TimeStepInfo> list = new ArrayList<TimeStepInfo>();
			mac = c.getString(c.getColumnIndex("_mac"));
			Cursor cc = db.rawQuery("select * from table_time_step"
					+ " where (datetime(_time) between datetime(?) and datetime(?))"
					+ " AND _mac = ?"
					+ " order by datetime(_time) asc",
					new String[] { date + " 00:00:00", date + " 23:59:59", String.valueOf(mac) });
			while(cc.moveToNext()){
				TimeStepInfo info = new TimeStepInfo();
				info.setStep(cc.getInt(cc.getColumnIndex("_step")));
				info.setTime(cc.getString(cc.getColumnIndex("_time")));
				list.add(info);
			}
			// Each inner cursor is closed before the next MAC is read, so only the outer cursor
			// stays open across the loop.
			cc.close();
			lists.add(list);
		}
		
		c.close();
		return lists;
	}
	
	public void deleteTimeStepByDay(String date) {
		// Checks for rows of the current phone in the day's window first, and runs the delete only
		// when at least one exists, using the same bounds and phone.
		Cursor c = db.rawQuery("select _id from table_time_step"
				+ " where (datetime(_time) between datetime(?) and datetime(?)) and _phone = ?",
				new String[] { date + " 00:00:00", date + " 23:59:59", String.valueOf(sp.getPhoneNumber()) });

		if (c.moveToFirst()) {
			db.execSQL("delete from table_time_step"
					+ " where (datetime(_time) between datetime(?) and datetime(?)) and _phone = ?",
					new Object[] { date + " 00:00:00", date + " 23:59:59", String.valueOf(sp.getPhoneNumber()) });
		}
		c.close();
	}
	
	public void close() {
		db.close();
	}
}
