/*
 * Keeps one row per calendar day and phone number in table_step. Each row holds walk and run
 * steps, mileage and calories, their _last counterparts, and an upload counter. Every write first
 * looks up that day's row, matching the calendar day of _date and the phone number from
 * SharedPreferenceUtil, and then either updates the row or inserts a new one. Writes from the
 * bracelet set _upload_times to 0, and the two "not upload" queries return only those rows;
 * updateUploadTimes and updateStepByDownload set the counter to other values. Each instance opens
 * its own writable database in the constructor, and close() must be called to release it.
 */
package com.telvitor.ble_bracelet_04.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.telvitor.ble_bracelet_04.info.StepInfo;
import com.telvitor.ble_bracelet_04.util.MessageUtil;
import com.telvitor.ble_bracelet_04.util.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class StepDB {
	private static final String TAG = "StepDB";

	private DBHelper dbHelper;

	/**
	 * Writable handle opened by the constructor; every method below uses it until close().
	 */
	private SQLiteDatabase db;

	/**
	 * Supplies the phone number that scopes every lookup and write, plus the height and weight
	 * used to derive mileage and calories.
	 */
	private SharedPreferenceUtil sp;

	public StepDB(Context context) {
		dbHelper = new DBHelper(context);
		db = dbHelper.getWritableDatabase();
		sp = new SharedPreferenceUtil(context);
	}

	/**
	 * Adds one batch of bracelet amounts to the day's row. The six current walk/run totals are
	 * summed with the stored ones, while the six _last values and _upload_times overwrite what is
	 * stored. Example: a stored _walk_step of 1000 and walk_steps 250 give 1250, and
	 * _walk_step_last becomes exactly walk_steps_last.
	 */
	public void insertSteps(String date, int walk_steps, float walk_mileage,
			float walk_calorie, int run_steps, float run_mileage,
			float run_calorie, int walk_steps_last, float walk_mileage_last,
			float walk_calorie_last, int run_steps_last, float run_mileage_last,
			float run_calorie_last) {
		Log.e(TAG, date + " insert by day");

		ContentValues values = new ContentValues();
		values.put("_date", date);
		values.put("_phone", sp.getPhoneNumber());
		values.put("_upload_times", 0);
		
		values.put("_walk_step", walk_steps);
		values.put("_walk_mileage", walk_mileage);
		values.put("_walk_calorie", walk_calorie);
		
		values.put("_run_step", run_steps);
		values.put("_run_mileage", run_mileage);
		values.put("_run_calorie", run_calorie);
		
		values.put("_walk_step_last", walk_steps_last);
		values.put("_walk_mileage_last", walk_mileage_last);
		values.put("_walk_calorie_last", walk_calorie_last);

		values.put("_run_step_last", run_steps_last);
		values.put("_run_mileage_last", run_mileage_last);
		values.put("_run_calorie_last", run_calorie_last);
		
		// date() reduces both sides to the calendar day, so a stored _date that carries a time
		// part still matches the given day.
		Cursor c = db.rawQuery("select * from table_step where date(_date) = date(?) and _phone = ?",
				new String[] { String.valueOf(date), String.valueOf(sp.getPhoneNumber()) });

		// On a hit the summed values replace the ones put above. On a miss the raw amounts become
		// the day's first totals.
		if (c.moveToFirst()) {
			// add the new amounts to the stored totals of the day
			values.put("_walk_step",
					c.getInt(c.getColumnIndex("_walk_step"))
							+ walk_steps);
			values.put("_walk_mileage", c.getFloat(c
					.getColumnIndex("_walk_mileage"))
					+ walk_mileage);
			values.put("_walk_calorie", c.getFloat(c
					.getColumnIndex("_walk_calorie"))
					+ walk_calorie);

			values.put("_run_step",
					c.getInt(c.getColumnIndex("_run_step"))
							+ run_steps);
			values.put("_run_mileage", c.getFloat(c
					.getColumnIndex("_run_mileage"))
					+ run_mileage);
			values.put("_run_calorie", c.getFloat(c
					.getColumnIndex("_run_calorie"))
					+ run_calorie);

			// The update matches _date by exact text equality rather than through date(), so it
			// only changes a row whose stored date string equals the given one.
			String where = "_date=? AND _phone=?";
			String[] whereValue = { date, sp.getPhoneNumber() };

			db.update("table_step", values, where, whereValue);
		} else {
			db.insert("table_step", null, values);
		}
		c.close();
	}

	/**
	 * Sets the day's totals to absolute step counts instead of adding to them. Mileage and
	 * calories are recomputed from those counts with the stored height and weight. Because no
	 * _last columns are put here, they keep their stored values on update.
	 */
	public void insertSteps(String date, int walk_steps, int run_steps) {
		Log.i(TAG, date + " insert by day");

		ContentValues values = new ContentValues();
		values.put("_date", date);

		values.put("_phone", sp.getPhoneNumber());
		values.put("_upload_times", 0);

		values.put("_walk_step", walk_steps);
		values.put("_run_step", run_steps);

		// Walking and running use separate MessageUtil formulas, so equal step counts can yield
		// different mileage and calories.
		values.put("_walk_mileage", MessageUtil
				.getWalkMileage(sp.getHeight(), walk_steps));
		values.put("_walk_calorie", MessageUtil
				.getWalkCalorie(sp.getHeight(), sp.getWeight(), walk_steps));

		values.put("_run_mileage", MessageUtil
				.getRunMileage(sp.getHeight(), run_steps));
		values.put("_run_calorie", MessageUtil.getRunCalorie(
				sp.getHeight(), sp.getWeight(), run_steps));

		// An existing row is overwritten with the new totals; without one, a row is inserted with
		// only these columns set.
		Cursor c = db.rawQuery("select * from table_step where date(_date) = date(?) and _phone = ?",
				new String[] { String.valueOf(date), String.valueOf(sp.getPhoneNumber()) });

		if (c.moveToFirst()) {
			String where = "_date=? AND _phone=?";
			String[] whereValue = { date, sp.getPhoneNumber() };

			db.update("table_step", values, where, whereValue);
		} else {
			db.insert("table_step", null, values);
		}
		c.close();
	}
	
	/**
	 * Adds walk mileage and calories to the day's totals without touching step counts. The walk
	 * _last values overwrite the stored ones, and _upload_times is reset to 0.
	 */
	public void insertWalkCalorie(String date, float walk_mileage, float walk_calorie, float walk_mileage_last, float walk_calorie_last) {

		ContentValues values = new ContentValues();
		values.put("_date", date);
		values.put("_phone", sp.getPhoneNumber());
		values.put("_upload_times", 0);
		
		values.put("_walk_mileage", walk_mileage);
		values.put("_walk_calorie", walk_calorie);
		
		values.put("_walk_mileage_last", walk_mileage_last);
		values.put("_walk_calorie_last", walk_calorie_last);
		
		Cursor c = db.rawQuery("select * from table_step where date(_date) = date(?) and _phone = ?",
				new String[] { String.valueOf(date), String.valueOf(sp.getPhoneNumber()) });

		// The sums replace the raw amounts only when the day already exists; otherwise the raw
		// amounts are inserted.
		if (c.moveToFirst()) {
			values.put("_walk_mileage", c.getFloat(c
					.getColumnIndex("_walk_mileage"))
					+ walk_mileage);
			values.put("_walk_calorie", c.getFloat(c
					.getColumnIndex("_walk_calorie"))
					+ walk_calorie);

			String where = "_date=? AND _phone=?";
			String[] whereValue = { date,  sp.getPhoneNumber()};

			db.update("table_step", values, where, whereValue);
		} else {
			db.insert("table_step", null, values);
		}
		c.close();
	}
	
	/**
	 * Run counterpart of insertWalkCalorie: it adds run mileage and calories, overwrites the run
	 * _last values and resets _upload_times to 0.
	 */
	public void insertRunCalorie(String date, float run_mileage, float run_calorie, float run_mileage_last, float run_calorie_last) {

		ContentValues values = new ContentValues();
		values.put("_date", date);
		values.put("_phone", sp.getPhoneNumber());
		values.put("_upload_times", 0);
		
		values.put("_run_mileage", run_mileage);
		values.put("_run_calorie", run_calorie);
		
		values.put("_run_mileage_last", run_mileage_last);
		values.put("_run_calorie_last", run_calorie_last);
		
		Cursor c = db.rawQuery("select * from table_step where date(_date) = date(?) and _phone = ?",
				new String[] { String.valueOf(date), String.valueOf(sp.getPhoneNumber()) });

		if (c.moveToFirst()) {
			values.put("_run_mileage", c.getFloat(c
					.getColumnIndex("_run_mileage"))
					+ run_mileage);
			values.put("_run_calorie", c.getFloat(c
					.getColumnIndex("_run_calorie"))
					+ run_calorie);

			String where = "_date=? AND _phone=?";
			String[] whereValue = { date,  sp.getPhoneNumber()};

			db.update("table_step", values, where, whereValue);
		} else {
			db.insert("table_step", null, values);
		}
		c.close();
	}

	/**
	 * Merges a day record fetched from the server by comparing total steps (walk plus run). If the
	 * server total is larger, it overwrites the local totals and _upload_times becomes 1. If the
	 * totals are equal, nothing changes. If the local total is larger, the local totals stay and
	 * the row is marked 0 so it is sent again. Example: server 8000 + 500 = 8500 against local
	 * 8000 + 0 = 8000 takes the server values. A day not stored locally is inserted with zeroed
	 * _last columns and _upload_times 1.
	 */
	public void updateStepByDownload(StepInfo info) {
		ContentValues values = new ContentValues();
		values.put("_date", info.getDate());
		values.put("_phone", sp.getPhoneNumber());
		values.put("_upload_times", 1);

		values.put("_walk_step", info.getWalk_step());
		values.put("_walk_mileage", info.getWalk_mileage());
		values.put("_walk_calorie", info.getWalk_calorie());

		values.put("_run_step", info.getRun_step());
		values.put("_run_mileage", info.getRun_mileage());
		values.put("_run_calorie", info.getRun_calorie());

		Cursor c = db.rawQuery("select * from table_step where date(_date) = date(?) and _phone = ?",
				new String[] { String.valueOf(info.getDate()), String.valueOf(sp.getPhoneNumber()) });

		if (c.moveToFirst()) {//if db has data
			int new_step = info.getWalk_step() + info.getRun_step();
			int old_step = c.getInt(c.getColumnIndex("_walk_step"))
					+ c.getInt(c.getColumnIndex("_run_step"));

			if (new_step > old_step) {// on line data is better
				String where = "_date=? AND _phone=?";
				String[] whereValue = { info.getDate(), sp.getPhoneNumber() };

				db.update("table_step", values, where, whereValue);
			} else if (new_step == old_step) {// on line data is the same ,return
				// The cursor must be closed here because the return skips the close at the end.
				c.close();
				return;
			} else {// local data is better, mark it as not uploaded
				// Clearing values makes the update touch only _upload_times, so the larger local
				// totals are kept.
				values.clear();
				values.put("_upload_times", 0);
				
				String where = "_date=? AND _phone=?";
				String[] whereValue = { info.getDate(), sp.getPhoneNumber() };

				db.update("table_step", values, where, whereValue);
			}
		} else {// insert
			values.put("_walk_step_last", 0);
			values.put("_walk_mileage_last", 0);
			values.put("_walk_calorie_last", 0);
			
			values.put("_run_step_last", 0);
			values.put("_run_mileage_last", 0);
			values.put("_run_calorie_last", 0);
			
			db.insert("table_step", null, values);
		}
		c.close();
	}

	/**
	 * Sets the upload counter of an existing day for the current phone; if the day has no row,
	 * nothing is written.
	 */
	public void updateUploadTimes(String date, int times) {
		Cursor c = db.rawQuery("select * from table_step where date(_date) = date(?) and _phone = ?",
				new String[] { String.valueOf(date), String.valueOf(sp.getPhoneNumber()) });
		
		if (c.moveToFirst()) {
			ContentValues values = new ContentValues();
			values.put("_upload_times", times);
			
			String where = "_date=? AND _phone=?";
			String[] whereValue = { date, sp.getPhoneNumber() };
			db.update("table_step", values, where, whereValue);
		}
		c.close();
	}
	
	/**
	 * Never returns null. When the day has no row, the caller gets a freshly constructed StepInfo
	 * with none of its setters called.
	 */
	public StepInfo selectStepByDay(String date) {
		Log.i(TAG, date + " select by day");

		StepInfo entity = new StepInfo();
		Cursor c = db.rawQuery("select * from table_step where (date(_date) = date(?)) and _phone = ?",
				new String[] { String.valueOf(date), String.valueOf(sp.getPhoneNumber()) });

		if (c.moveToFirst()) {
			entity.setDate(c.getString(c.getColumnIndex("_date")));
			
			entity.setWalk_step(c.getInt(c.getColumnIndex("_walk_step")));
			entity.setWalk_mileage(c.getFloat(c.getColumnIndex("_walk_mileage")));
			entity.setWalk_calorie(c.getFloat(c.getColumnIndex("_walk_calorie")));
			entity.setWalk_step_last(c.getInt(c.getColumnIndex("_walk_step_last")));
			entity.setWalk_mileage_last(c.getFloat(c.getColumnIndex("_walk_mileage_last")));
			entity.setWalk_calorie_last(c.getFloat(c.getColumnIndex("_walk_calorie_last")));
			
			entity.setRun_step(c.getInt(c.getColumnIndex("_run_step")));
			entity.setRun_mileage(c.getFloat(c.getColumnIndex("_run_mileage")));
			entity.setRun_calorie(c.getFloat(c.getColumnIndex("_run_calorie")));
			entity.setRun_step_last(c.getInt(c.getColumnIndex("_run_step_last")));
			entity.setRun_mileage_last(c.getFloat(c.getColumnIndex("_run_mileage_last")));
			entity.setRun_calorie_last(c.getFloat(c.getColumnIndex("_run_calorie_last")));
		}else{
			Log.i(TAG, "no data");
		}
		c.close();
		return entity;
	}

	public List<StepInfo> selectStepByWeek(String date) {
		Log.i(TAG, date + " select by week");

		List<StepInfo> list = new ArrayList<StepInfo>();
		// The window runs from six days before the given day through the given day, ascending, so
		// it spans seven days. Days without a row are simply absent, so the list can hold fewer
		// than seven entries.
		Cursor c = db.rawQuery("select * from table_step"
						+ " where (date(_date) between date(?, 'start of day', '-6 day') and date(?)) and"
						+ " _phone = ?"
						+ " order by date(_date) asc",
						new String[] { String.valueOf(date), String.valueOf(date), String.valueOf(sp.getPhoneNumber()) });

		while (c.moveToNext()) {
			StepInfo entity = new StepInfo();
			entity.setDate(c.getString(c.getColumnIndex("_date")));
			
			entity.setWalk_step(c.getInt(c.getColumnIndex("_walk_step")));
			entity.setWalk_mileage(c.getFloat(c.getColumnIndex("_walk_mileage")));
			entity.setWalk_calorie(c.getFloat(c.getColumnIndex("_walk_calorie")));
			entity.setWalk_step_last(c.getInt(c.getColumnIndex("_walk_step_last")));
			entity.setWalk_mileage_last(c.getFloat(c.getColumnIndex("_walk_mileage_last")));
			entity.setWalk_calorie_last(c.getFloat(c.getColumnIndex("_walk_calorie_last")));
			
			entity.setRun_step(c.getInt(c.getColumnIndex("_run_step")));
			entity.setRun_mileage(c.getFloat(c.getColumnIndex("_run_mileage")));
			entity.setRun_calorie(c.getFloat(c.getColumnIndex("_run_calorie")));
			entity.setRun_step_last(c.getInt(c.getColumnIndex("_run_step_last")));
			entity.setRun_mileage_last(c.getFloat(c.getColumnIndex("_run_mileage_last")));
			entity.setRun_calorie_last(c.getFloat(c.getColumnIndex("_run_calorie_last")));
			
			list.add(entity);
		}
		c.close();
		return list;
	}
	
	public List<StepInfo> selectStepByMonth(String date) {
		Log.i(TAG, date + " select by month");

		List<StepInfo> list = new ArrayList<StepInfo>();
		// The bounds are the first day of the month containing date and, by adding one month and
		// stepping back one day, the last day of that month.
		Cursor c = db.rawQuery("select * from table_step"
						+ " where (date(_date) between date(?, 'start of month') and date(?, 'start of month', '+1 month', '-1 day')) and"
						+ " _phone = ?"
						+ " order by date(_date) asc",
						new String[] { String.valueOf(date), String.valueOf(date), String.valueOf(sp.getPhoneNumber()) });

		while (c.moveToNext()) {
			StepInfo entity = new StepInfo();
			entity.setDate(c.getString(c.getColumnIndex("_date")));
			
			entity.setWalk_step(c.getInt(c.getColumnIndex("_walk_step")));
			entity.setWalk_mileage(c.getFloat(c.getColumnIndex("_walk_mileage")));
			entity.setWalk_calorie(c.getFloat(c.getColumnIndex("_walk_calorie")));
			entity.setWalk_step_last(c.getInt(c.getColumnIndex("_walk_step_last")));
			entity.setWalk_mileage_last(c.getFloat(c.getColumnIndex("_walk_mileage_last")));
			entity.setWalk_calorie_last(c.getFloat(c.getColumnIndex("_walk_calorie_last")));
			
			entity.setRun_step(c.getInt(c.getColumnIndex("_run_step")));
			entity.setRun_mileage(c.getFloat(c.getColumnIndex("_run_mileage")));
			entity.setRun_calorie(c.getFloat(c.getColumnIndex("_run_calorie")));
			entity.setRun_step_last(c.getInt(c.getColumnIndex("_run_step_last")));
			entity.setRun_mileage_last(c.getFloat(c.getColumnIndex("_run_mileage_last")));
			entity.setRun_calorie_last(c.getFloat(c.getColumnIndex("_run_calorie_last")));
			
			list.add(entity);
		}
		c.close();
		return list;
	}
	
	public List<StepInfo> selectStepByMonthAndNotUpload(String date){
		Log.i(TAG, date + " select by month");

		List<StepInfo> list = new ArrayList<StepInfo>();
		// Same month window as selectStepByMonth, limited to rows whose _upload_times is 0.
		Cursor c = db.rawQuery("select * from table_step"
						+ " where (date(_date) between date(?, 'start of month') and date(?, 'start of month', '+1 month', '-1 day')) and"
						+ " _phone = ?"
						+ " and _upload_times = 0"
						+ " order by date(_date) asc",
						new String[] { String.valueOf(date), String.valueOf(date), String.valueOf(sp.getPhoneNumber()) });

		while (c.moveToNext()) {
			StepInfo entity = new StepInfo();
			entity.setDate(c.getString(c.getColumnIndex("_date")));
			
			entity.setWalk_step(c.getInt(c.getColumnIndex("_walk_step")));
			entity.setWalk_mileage(c.getFloat(c.getColumnIndex("_walk_mileage")));
			entity.setWalk_calorie(c.getFloat(c.getColumnIndex("_walk_calorie")));
			entity.setWalk_step_last(c.getInt(c.getColumnIndex("_walk_step_last")));
			entity.setWalk_mileage_last(c.getFloat(c.getColumnIndex("_walk_mileage_last")));
			entity.setWalk_calorie_last(c.getFloat(c.getColumnIndex("_walk_calorie_last")));
			
			entity.setRun_step(c.getInt(c.getColumnIndex("_run_step")));
			entity.setRun_mileage(c.getFloat(c.getColumnIndex("_run_mileage")));
			entity.setRun_calorie(c.getFloat(c.getColumnIndex("_run_calorie")));
			entity.setRun_step_last(c.getInt(c.getColumnIndex("_run_step_last")));
			entity.setRun_mileage_last(c.getFloat(c.getColumnIndex("_run_mileage_last")));
			entity.setRun_calorie_last(c.getFloat(c.getColumnIndex("_run_calorie_last")));
			
			list.add(entity);
		}
		c.close();
		return list;
	}
	
	public List<StepInfo> selectStepByNotUpload(String date){
		Log.i(TAG, date + " select by month");

		List<StepInfo> list = new ArrayList<StepInfo>();
		// Returns every not-uploaded row from a fixed starting month up to the day before date.
		// The given day itself is excluded by the '-1 day' bound.
		Cursor c = db.rawQuery("select * from table_step"
						+ " where (date(_date) between date('2015-04-01', 'start of month') and date(?, '-1 day')) and"
						+ " _phone = ?"
						+ " and _upload_times = 0"
						+ " order by date(_date) asc",
						new String[] { String.valueOf(date), String.valueOf(sp.getPhoneNumber()) });

		while (c.moveToNext()) {
			StepInfo entity = new StepInfo();
			entity.setDate(c.getString(c.getColumnIndex("_date")));
			
			entity.setWalk_step(c.getInt(c.getColumnIndex("_walk_step")));
			entity.setWalk_mileage(c.getFloat(c.getColumnIndex("_walk_mileage")));
			entity.setWalk_calorie(c.getFloat(c.getColumnIndex("_walk_calorie")));
			entity.setWalk_step_last(c.getInt(c.getColumnIndex("_walk_step_last")));
			entity.setWalk_mileage_last(c.getFloat(c.getColumnIndex("_walk_mileage_last")));
			entity.setWalk_calorie_last(c.getFloat(c.getColumnIndex("_walk_calorie_last")));
			
			entity.setRun_step(c.getInt(c.getColumnIndex("_run_step")));
			entity.setRun_mileage(c.getFloat(c.getColumnIndex("_run_mileage")));
			entity.setRun_calorie(c.getFloat(c.getColumnIndex("_run_calorie")));
			entity.setRun_step_last(c.getInt(c.getColumnIndex("_run_step_last")));
			entity.setRun_mileage_last(c.getFloat(c.getColumnIndex("_run_mileage_last")));
			entity.setRun_calorie_last(c.getFloat(c.getColumnIndex("_run_calorie_last")));
			
			list.add(entity);
		}
		c.close();
		return list;
	}
	
	public void deleteStepByDay(String date) {
		// The select only checks whether the day exists; the delete then matches _date by exact
		// text and the current phone.
		Cursor c = db.rawQuery("select _id from table_step where (date(_date) = date(?)) and _phone = ?",
				new String[] { String.valueOf(date), String.valueOf(sp.getPhoneNumber()) });

		if (c.moveToFirst()) {
			String where = "_date=? AND _phone=?";
			String[] whereValue = { date, sp.getPhoneNumber()};
			db.delete("table_step", where, whereValue);
			
			Log.e(TAG, "delete from table_step :" + date);
		}
		c.close();
	}
	
	/**
	 * Closes this instance's handle; calling any other method afterwards is not supported.
	 */
	public void close() {
		db.close();
	}
}
