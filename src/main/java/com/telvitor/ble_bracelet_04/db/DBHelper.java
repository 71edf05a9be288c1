/*
 * Defines the SQLite schema that ClockDB, CurrentDB and CurrentSleepDB share, in the file named by
 * Constants.DB_NAME at schema version 2. Each of those classes builds its own DBHelper and opens a
 * writable database from it. SQLiteOpenHelper runs onCreate when the file is new and onUpgrade
 * when the stored version is below 2.
 */
package com.telvitor.ble_bracelet_04.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telvitor.ble_bracelet_04.constant.Constants;

public class DBHelper extends SQLiteOpenHelper {
	public DBHelper(Context context) {
		// Raising this number makes existing installs run onUpgrade on their next open; without
		// that, edits to onCreate reach only fresh installs.
		super(context, Constants.DB_NAME, null, 2);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		db.execSQL("CREATE table IF NOT EXISTS table_step (" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"_date DATE, _phone TEXT, " +
				"_upload_times INTEGER, " +
				"_walk_step INTEGER,  _walk_mileage REAL, _walk_calorie REAL, " +
				"_run_step INTEGER, _run_mileage REAL, _run_calorie REAL, " +
				"_walk_step_last INTEGER, _walk_mileage_last REAL, _walk_calorie_last REAL, " +
				"_run_step_last INTEGER, _run_mileage_last REAL, _run_calorie_last REAL)");

		// _quality is declared INTEGERS. SQLite gives integer affinity to any declared type
		// containing INT, so this column stores values like the INTEGER columns do.
		db.execSQL("CREATE table IF NOT EXISTS table_sleep (" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT, _date DATE, _phone TEXT, _upload_times INTEGER, " +
				"_total_minute INTEGER, _deep_minute INTEGER, _light_minute INTEGER, " +
				"_quality INTEGERS, _total_minute_last INTEGER, _deep_minute_last INTEGER, _light_minute_last INTEGER)");

		db.execSQL("CREATE TABLE IF NOT EXISTS table_current_sleep(" +
				" _id INTEGER PRIMARY KEY AUTOINCREMENT, _date DATE, _phone TEXT, _upload_times INTEGER, " +
				"_total_minute INTEGER, " +
				"_deep_current_minute INTEGER, " +
				"_light_current_minute INTEGER, " +
				"_quality INTEGERS)");

		// The table has both _id, the row key, and id, the clock number that ClockDB queries by.
		// Nothing here makes id and _phone unique together, so ClockDB's select-before-write is
		// what keeps each pair in one row.
		db.execSQL("CREATE table IF NOT EXISTS table_clock (_id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER, _phone TEXT, _hour INTEGER, " +
				"_minutes INTEGER, _monday INTEGER, _tuesday INTEGER, _wednesday INTEGER, _thursday INTEGER, _friday INTEGER, " +
				"_saturday INTEGER, _sunday INTEGER, _tag TEXT, _switch INTEGER)");
		
		db.execSQL("CREATE table IF NOT EXISTS table_light(_id INTEGER PRIMARY KEY AUTOINCREMENT, _phone TEXT, _phone_code TEXT, " +
				"_group_id INTEGER, _group_name TEXT, _group_select INTEGER, _light_number INTEGER, _mac TEXT)");

		// There is no _phone column, so daily totals are not separated by phone number. _date has
		// no unique constraint, so CurrentDB's lookups are what keep one row per day.
		db.execSQL("CREATE table IF NOT EXISTS table_current (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				" _date DATE, _walk_step INTEGER,  _walk_mileage REAL, _walk_calorie REAL, " +
					"_run_step INTEGER, _run_mileage REAL, _run_calorie REAL, _deep_minute INTEGER, " +
					"_light_minute INTEGER, _quality INTEGER)");

		db.execSQL("CREATE table IF NOT EXISTS table_time_step (" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"_phone TEXT, " +
				"_mac TEXT, " +
				"_time TIME, " +
				"_step INTEGER,  _mileage REAL, _calorie REAL, " +
				"_step_last INTEGER, _mileage_last REAL, _calorie_last REAL)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only table_current_sleep is dropped, which loses its rows. onCreate then rebuilds it,
		// while IF NOT EXISTS leaves the other tables and their data as they were, so column
		// changes to those tables never reach upgraded installs.
		db.execSQL("DROP TABLE IF EXISTS table_current_sleep");
		onCreate(db);
	}
}
