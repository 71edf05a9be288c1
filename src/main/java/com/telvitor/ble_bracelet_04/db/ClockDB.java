/*
 * Stores alarm settings in table_clock, one row per pair of clock id and the phone number read
 * from SharedPreferenceUtil, so each stored phone number sees only its own clocks. Writes first
 * select and then insert or update, because the table has no unique key on that pair; reads map
 * each row onto a ClockInfo. The constructor opens a writable database that stays open until
 * close(), after which the other methods fail on the closed connection.
 */
package com.telvitor.ble_bracelet_04.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.telvitor.ble_bracelet_04.info.ClockInfo;
import com.telvitor.ble_bracelet_04.util.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class ClockDB {
	private final static String TAG = "ClockDB";
	private DBHelper dbHelper;
	private SQLiteDatabase db;
	/**
	 * The phone number is read from preferences on every call, so changing it switches which rows
	 * all later queries see.
	 */
	private SharedPreferenceUtil sp;
	
	public ClockDB(Context context) {
		dbHelper = new DBHelper(context);
		db = dbHelper.getWritableDatabase();
		sp = new SharedPreferenceUtil(context);
	}
	
	public void insertClock(int id,
							int clock_switch, 
							int hour, 
							int minutes, 
							int monday, 
							int tuesday, 
							int wednesday, 
							int thursday, 
							int friday, 
							int saturday, 
							int sunday,
							String tag) {
		
		// This query only tests whether a row for this id and phone exists; that result picks
		// insert or update below, and the cursor is closed at the end.
		Cursor c = db.rawQuery("select * from table_clock where id = " + id +" and _phone = ?", new String[]{String.valueOf(sp.getPhoneNumber())});
		
		// The key columns id and _phone go into the values so the same set serves both branches;
		// an update rewrites them with the values they already hold.
		ContentValues values = new ContentValues();
		
		values.put("id", id);
		values.put("_phone", sp.getPhoneNumber());
		values.put("_switch", clock_switch);
		values.put("_hour", hour);
		values.put("_minutes", minutes);
		values.put("_monday", monday);
		values.put("_tuesday", tuesday);
		values.put("_wednesday", wednesday);
		values.put("_thursday", thursday);
		values.put("_friday", friday);
		values.put("_saturday", saturday);
		values.put("_sunday", sunday);
		values.put("_tag", tag);

		if (!c.moveToFirst()) {
			db.insert("table_clock", null, values);
		} else {
			String[] whereArgs = {id + "", sp.getPhoneNumber()};
			db.update("table_clock", values, "id=? AND _phone=?", whereArgs);
		}
		
		c.close();
	}
	
	/**
	 * When the clock exists, only its on/off flag changes. Otherwise the clock is created with
	 * this flag, a fixed 6:30 time, every weekday flag set to 1 and an empty tag.
	 */
	public void updateClockSwitch(int clock_id, int clock_switch) {
		Cursor c = db.rawQuery("select * from table_clock where id = " + clock_id +" and _phone = ?", new String[]{String.valueOf(sp.getPhoneNumber())});
		
		if (c.moveToFirst()) {
			ContentValues values = new ContentValues();
			values.put("_switch", clock_switch);
			
			String[] whereArgs = {clock_id + "", sp.getPhoneNumber()};
			db.update("table_clock", values, "id=? AND _phone=?", whereArgs);
		} else {
			ContentValues values = new ContentValues();
			values.put("id", clock_id);
			values.put("_phone", sp.getPhoneNumber());
			values.put("_switch", clock_switch);
			values.put("_hour", 6);
			values.put("_minutes", 30);
			values.put("_monday", 1);
			values.put("_tuesday", 1);
			values.put("_wednesday", 1);
			values.put("_thursday", 1);
			values.put("_friday", 1);
			values.put("_saturday", 1);
			values.put("_sunday", 1);
			values.put("_tag", "");

			db.insert("table_clock", null, values);
		}
		
		c.close();
	}
	
	/**
	 * Returns null, not an empty ClockInfo, when no row matches, so callers must check the result;
	 * only the first matching row is read.
	 */
	public ClockInfo selectClock(int id) {
		ClockInfo object = new ClockInfo();
		Cursor c = db.rawQuery("select * from table_clock where id = " + id +" and _phone = ?", new String[]{String.valueOf(sp.getPhoneNumber())});
		if (c.moveToFirst()) {
			object.setId(id);
			object.setClock_switch(c.getInt(c.getColumnIndex("_switch")));
			object.setHour(c.getInt (c.getColumnIndex("_hour")));
			object.setMinutes(c.getInt(c.getColumnIndex("_minutes")));
			object.setMonday(c.getInt(c.getColumnIndex("_monday")));
			object.setTuesday(c.getInt(c.getColumnIndex("_tuesday")));
			object.setWednesday(c.getInt(c.getColumnIndex("_wednesday")));
			object.setThursday(c.getInt(c.getColumnIndex("_thursday")));
			object.setFriday(c.getInt(c.getColumnIndex("_friday")));
			object.setSaturday(c.getInt(c.getColumnIndex("_saturday")));
			object.setSunday(c.getInt(c.getColumnIndex("_sunday")));
			object.setTag(c.getString(c.getColumnIndex("_tag")));
		} else {
			object = null;
		}
		c.close();
		return object;
	}

	/**
	 * Rows come back sorted by id, which the padding below needs because it only appends: an id
	 * lower than an earlier one would land out of place.
	 */
	public List<ClockInfo> selectAllClock( ) {
		List<ClockInfo> list = new ArrayList<ClockInfo>();
		Cursor c = db.rawQuery("select * from table_clock where _phone = ? ORDER BY id asc", new String[]{String.valueOf(sp.getPhoneNumber())});
		while (c.moveToNext()) {
			ClockInfo object = new ClockInfo();
			object.setId(c.getInt(c.getColumnIndex("id")));
			object.setClock_switch(c.getInt(c.getColumnIndex("_switch")));
			object.setHour(c.getInt (c.getColumnIndex("_hour")));
			object.setMinutes(c.getInt(c.getColumnIndex("_minutes")));
			object.setMonday(c.getInt(c.getColumnIndex("_monday")));
			object.setTuesday(c.getInt(c.getColumnIndex("_tuesday")));
			object.setWednesday(c.getInt(c.getColumnIndex("_wednesday")));
			object.setThursday(c.getInt(c.getColumnIndex("_thursday")));
			object.setFriday(c.getInt(c.getColumnIndex("_friday")));
			object.setSaturday(c.getInt(c.getColumnIndex("_saturday")));
			object.setSunday(c.getInt(c.getColumnIndex("_sunday")));
			object.setTag(c.getString(c.getColumnIndex("_tag")));

			list.add(object);

			Log.i(TAG, "id=" + c.getInt(c.getColumnIndex("id")) + ",_switch=" + c.getInt(c.getColumnIndex("_switch")));
		}
		
		c.close();
		
		// fill gaps with default clocks so each clock sits at index id - 1, with at least four entries
		List<ClockInfo> realList = new ArrayList<ClockInfo>();
		// Example: stored ids 2 and 5 give ClockInfo(1), row 2, ClockInfo(3), ClockInfo(4), row 5,
		// for five entries, and no stored rows give ClockInfo(1) to ClockInfo(4). A repeated id is
		// appended again after its twin, which pushes later entries one place past id - 1.
		for (int i = 0; i < list.size(); i ++) {
			for (int j = realList.size(); j < (list.get(i).getId() - 1); j ++) {
				ClockInfo info = new ClockInfo(j + 1);
				realList.add(info);
			}
			realList.add(list.get(i));
		}
		// Padding only adds to the end, so a list with four or more entries is returned as built.
		while (realList.size() < 4) {
			ClockInfo info = new ClockInfo(realList.size()  + 1);
			realList.add(info);
		}
		
		return realList;
	}
	
	public void close() {
		db.close();
	}
}
