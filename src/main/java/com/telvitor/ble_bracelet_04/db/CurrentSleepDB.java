/*
 * Keeps one current sleep summary per phone number in table_current_sleep. insertCurrentSleep
 * overwrites it with deep and light minutes, their sum and a quality value, and selectCurrentSleep
 * reads it back split into hours and minutes. The phone number from SharedPreferenceUtil scopes
 * both of these calls, while deleteCurrentSleep clears the rows of all numbers. The database
 * opened in the constructor stays open until close().
 */
package com.telvitor.ble_bracelet_04.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.telvitor.ble_bracelet_04.info.SleepInfo;
import com.telvitor.ble_bracelet_04.util.SharedPreferenceUtil;

public class CurrentSleepDB {
    private final String TAG = getClass().getSimpleName();

    private static final String TABLE_NAME = "table_current_sleep";

    private SQLiteDatabase db;
    private DBHelper dbHelper;
    private SharedPreferenceUtil sp;

    public CurrentSleepDB(Context context) {
        dbHelper = new DBHelper(context);
        db = dbHelper.getWritableDatabase();
        sp = new SharedPreferenceUtil(context);
    }

    public void insertCurrentSleep(int deep_current_minutes, int light_current_minutes, int quality) {
        ContentValues values = new ContentValues();
        values.put("_phone", sp.getPhoneNumber());

        values.put("_deep_current_minute", deep_current_minutes);
        values.put("_light_current_minute", light_current_minutes);
        // The total is stored rather than worked out on read; 95 deep plus 250 light minutes
        // stores 345.
        values.put("_total_minute", deep_current_minutes + light_current_minutes);
        values.put("_quality", quality);

        // This existence check picks update or insert, which keeps at most one row per phone as
        // long as every write goes through this method.
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE _phone=?",
                                new String[]{String.valueOf(sp.getPhoneNumber())});
        if (cursor.moveToFirst()) {
            String[] whereArgs = {sp.getPhoneNumber()};
            db.update(TABLE_NAME, values, "_phone=?", whereArgs);
        } else {
            db.insert(TABLE_NAME, null, values);
        }
        cursor.close();
    }

    public SleepInfo selectCurrentSleep() {
        SleepInfo sleepInfo = new SleepInfo();

        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE _phone=?",
                                    new String[]{String.valueOf(sp.getPhoneNumber())});
        if (cursor.moveToFirst()) {
            int total_minutes = cursor.getInt(cursor.getColumnIndex("_total_minute"));
            int deep_minutes = cursor.getInt(cursor.getColumnIndex("_deep_current_minute"));
            int light_minutes = cursor.getInt(cursor.getColumnIndex("_light_current_minute"));
            int quality = cursor.getInt(cursor.getColumnIndex("_quality"));
            // Integer division and remainder split the minutes: 345 becomes 5 hours and 45
            // minutes, and any value under 60 gives 0 hours.
            sleepInfo.setTotal_hour(total_minutes / 60);
            sleepInfo.setTotal_minute(total_minutes % 60);
            sleepInfo.setDeep_hour(deep_minutes / 60);
            sleepInfo.setDeep_minute(deep_minutes % 60);
            sleepInfo.setLight_hour(light_minutes / 60);
            sleepInfo.setLight_minute(light_minutes % 60);
            sleepInfo.setQuality(quality);
        } else {
            // With no row, the SleepInfo comes back as constructed rather than null, so only this
            // log shows that the data was missing.
            Log.e(TAG, "ERROR : data is not EXISTS");
        }
        cursor.close();

        return sleepInfo;
    }

    /**
     * Deletes every row whatever its phone number; the query before it only skips the DELETE when
     * the table is already empty.
     */
    public void deleteCurrentSleep() {
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME, null);
        if (cursor.moveToFirst()) {
            db.execSQL("DELETE FROM " + TABLE_NAME);
        }
        cursor.close();
    }

    public void close() {
        db.close();
    }
}
