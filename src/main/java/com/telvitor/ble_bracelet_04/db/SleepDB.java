/*
 * Stores one row of deep and light sleep minutes plus a quality value per date and phone number,
 * and uses _upload_times to mark whether a day is still pending upload (0) or not (1). insertSleep
 * adds new local minutes onto an existing day, while updateSleepByDownload reconciles a day with
 * downloaded values and keeps the larger total; both drop any write whose day total would exceed
 * 1440 minutes. The day, week and month readers split minutes into hours and minutes, the
 * not-uploaded readers return raw minutes, and updateUploadTimes sets the flag for one day. Every
 * query is scoped to the phone number read from getPhoneNumber().
 */
package com.telvitor.ble_bracelet_04.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.telvitor.ble_bracelet_04.info.SleepInfo;
import com.telvitor.ble_bracelet_04.util.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class SleepDB {

    private static final String TAG = "SleepDB";

    private DBHelper dbHelper;
    private SQLiteDatabase db;
    private SharedPreferenceUtil sp;

    public SleepDB(Context context) {
        dbHelper = new DBHelper(context);
        db = dbHelper.getWritableDatabase();
        sp = new SharedPreferenceUtil(context);
    }

    /**
     * 新增睡眠数据 : 如果已存在同一天的，数据相加，如果不存在同一天的，直接新增
     *
     * @param date
     * @param deep_minute
     * @param light_minute
     * @param quality
     */
    public void insertSleep(String date, int deep_minute, int light_minute, int quality) {
        ContentValues values = new ContentValues();
        values.put("_date", date);
        values.put("_phone", sp.getPhoneNumber());
        // A day added or merged locally is marked as pending upload (0), even if it had been
        // uploaded before.
        values.put("_upload_times", 0);
        values.put("_quality", quality);
        // Days are compared through SQLite date(), so a date string with a time part still matches
        // the same calendar day.
        Cursor c = db.rawQuery("select * from table_sleep where date(_date) = date(?) and _phone = ?", new String[]{String.valueOf(date), String.valueOf(sp.getPhoneNumber())});
        if (c.moveToFirst()) {

            // 判断 超过1440
            if ((deep_minute + light_minute + c.getInt(c.getColumnIndex("_deep_minute")) + c.getInt(c.getColumnIndex("_light_minute"))) <= 1440) {
                values.put("_deep_minute", c.getInt(c.getColumnIndex("_deep_minute")) + deep_minute);
                values.put("_light_minute", c.getInt(c.getColumnIndex("_light_minute")) + light_minute);
            } else {
                c.close();
                return ;
            }

            // The lookup used date(), but this match is on the exact _date text, so the row is
            // only updated when date is passed in the same form it was stored; quality is
            // replaced, not added.
            String whereClause = "_date=? AND _phone=?";
            String[] whereArgs = new String[]{date, sp.getPhoneNumber()};
            db.update("table_sleep", values, whereClause, whereArgs);
        } else {

            // 判断 超过1440
            if ((deep_minute + light_minute) <= 1440) {
                values.put("_deep_minute", deep_minute);
                values.put("_light_minute", light_minute);
            } else {
                c.close();
                return ;
            }

            db.insert("table_sleep", null, values);
        }
        c.close();
    }

    /**
     * 更新手環睡眠数据到本地数据库
     *
     * @param date
     * @param deep_sleep
     * @param light_sleep
     * @param quality
     */
    public void updateSleepByDownload(String date, int deep_sleep, int light_sleep, int quality) {
        ContentValues values = new ContentValues();
        values.put("_date", date);
        values.put("_phone", sp.getPhoneNumber());
        // Downloaded data is already on the server, so it counts as uploaded (1).
        values.put("_upload_times", 1);
        values.put("_deep_minute", deep_sleep);
        values.put("_light_minute", light_sleep);
        values.put("_quality", quality);
        Cursor c = db.rawQuery("select * from table_sleep where date(_date) = date(?) and _phone = ?", new String[]{String.valueOf(date), String.valueOf(sp.getPhoneNumber())});
        if (c.moveToFirst()) {

            // stored total sleep < downloaded total sleep
            int new_sleep_minute_total = deep_sleep + light_sleep;
            int old_sleep_minute_total = c.getInt(c.getColumnIndex("_deep_minute")) + c.getInt(c.getColumnIndex("_light_minute"));
            // Example: stored 300 + 120 = 420 and downloaded 360 + 120 = 480, so the downloaded
            // values replace the row and it is marked uploaded; equal totals leave the row
            // untouched.
            if (new_sleep_minute_total > old_sleep_minute_total) {

                // 判断 超过1440
                if (new_sleep_minute_total > 1440) {
                    c.close();
                    return ;
                }

                String whereClause = "_date=? AND _phone=?";
                String[] whereArgs = new String[]{date, sp.getPhoneNumber()};
                db.update("table_sleep", values, whereClause, whereArgs);

            } else if (new_sleep_minute_total == old_sleep_minute_total) {

                c.close();

                return;

            } else { // downloaded total sleep < stored total sleep

                // The values are cleared so only the flag changes: the larger local minutes stay,
                // and the row goes back to 0, which the not-uploaded queries select again.
                values.clear();
                values.put("_upload_times", 0);

                String whereClause = "_date=? AND _phone=?";
                String[] whereArgs = new String[]{date, sp.getPhoneNumber()};
                db.update("table_sleep", values, whereClause, whereArgs);
            }

        } else {

            // 判断 超过1440
            if ((deep_sleep + light_sleep) <= 1440) {
                // For a new day the *_last columns start at 0, and a total over 1440 is dropped as
                // in insertSleep.
                values.put("_deep_minute_last", 0);
            } else {
                c.close();
                return ;
            }

            values.put("_light_minute_last", 0);
            db.insert("table_sleep", null, values);
        }
        c.close();
    }

    /**
     * update每一筆睡眠數據是否需上傳
     *
     * @param date
     */
    public void updateUploadTimes(String date, int times) {
        // Nothing is written when no row matches the day.
        Cursor c = db.rawQuery("select * from table_sleep where date(_date) = date(?) and _phone = ?", new String[]{String.valueOf(date), String.valueOf(sp.getPhoneNumber())});
        if (c.moveToFirst()) {
            ContentValues values = new ContentValues();
            values.put("_upload_times", times);
            String whereClause = "_date=? AND _phone=?";
            String[] whereArgs = new String[]{date, sp.getPhoneNumber()};
            db.update("table_sleep", values, whereClause, whereArgs);
        }
        c.close();
    }

    public SleepInfo selectSleepByDay(String date) {
        Cursor c = db.rawQuery("select * from table_sleep where date(_date) = date(?) and _phone = ?", new String[]{String.valueOf(date), String.valueOf(sp.getPhoneNumber())});
        // When the day has no row, a fresh SleepInfo with no date set is returned rather than
        // null.
        SleepInfo entity = new SleepInfo();
        if (c.moveToFirst()) {
            entity.setDate(date);
            // Stored minutes are split into hours and remaining minutes: 125 deep minutes give 2
            // hours and 5 minutes, and the total is split the same way from the sum of deep and
            // light.
            entity.setDeep_hour(c.getInt(c.getColumnIndex("_deep_minute")) / 60);
            entity.setDeep_minute(c.getInt(c.getColumnIndex("_deep_minute")) % 60);
            entity.setLight_hour(c.getInt(c.getColumnIndex("_light_minute")) / 60);
            entity.setLight_minute(c.getInt(c.getColumnIndex("_light_minute")) % 60);
            entity.setTotal_hour((c.getInt(c.getColumnIndex("_deep_minute")) + c.getInt(c.getColumnIndex("_light_minute"))) / 60);
            entity.setTotal_minute((c.getInt(c.getColumnIndex("_deep_minute")) + c.getInt(c.getColumnIndex("_light_minute"))) % 60);

            entity.setTotal_minute_last(c.getInt(c.getColumnIndex("_total_minute_last")));
            entity.setDeep_minute_last(c.getInt(c.getColumnIndex("_deep_minute_last")));
            entity.setLight_minute_last(c.getInt(c.getColumnIndex("_light_minute_last")));

            entity.setQuality(c.getInt(c.getColumnIndex("_quality")));
        }
        else {
            Log.i(TAG, "selectSleepByDay no data");
        }
        c.close();
        return entity;
    }

    public List<SleepInfo> selectSleepByWeek(String date) {
        // week graph
        List<SleepInfo> list = new ArrayList<SleepInfo>();
        // The range runs from six days before date up to date itself, seven calendar days, oldest
        // first; days without a row are absent, so the list can hold fewer than seven entries.
        Cursor c = db.rawQuery("select * from table_sleep where (date(_date) between date(?, 'start of day', '-6 day') and date(?)) and _phone = ? order by date(_date) asc", new String[]{String.valueOf(date), String.valueOf(date), String.valueOf(sp.getPhoneNumber())});

        while (c.moveToNext()) {// 是否有下一行
            SleepInfo entity = new SleepInfo();
            // Unlike selectSleepByDay, the date is the stored _date text, and no totals or *_last
            // values are filled.
            entity.setDate(c.getString(c.getColumnIndex("_date")));
            entity.setDeep_hour(c.getInt(c.getColumnIndex("_deep_minute")) / 60);
            entity.setDeep_minute(c.getInt(c.getColumnIndex("_deep_minute")) % 60);
            entity.setLight_hour(c.getInt(c.getColumnIndex("_light_minute")) / 60);
            entity.setLight_minute(c.getInt(c.getColumnIndex("_light_minute")) % 60);
            entity.setQuality(c.getInt(c.getColumnIndex("_quality")));

            list.add(entity);
        }
        c.close();
        return list;
    }

    public List<SleepInfo> selectSleepByMonth(String date) {

        List<SleepInfo> list = new ArrayList<SleepInfo>();
        // The range is the whole calendar month of date: for any day in a 30-day month, start of
        // month plus one month minus one day lands on day 30.
        Cursor c = db.rawQuery("select * from table_sleep where (date(_date) between date(?, 'start of month') and date(?, 'start of month', '+1 month', '-1 day')) and _phone = ? order by date(_date) asc", new String[]{String.valueOf(date), String.valueOf(date), String.valueOf(sp.getPhoneNumber())});

        while (c.moveToNext()) {// 是否有下一行
            SleepInfo entity = new SleepInfo();
            entity.setDate(c.getString(c.getColumnIndex("_date")));
            entity.setDeep_hour(c.getInt(c.getColumnIndex("_deep_minute")) / 60);
            entity.setDeep_minute(c.getInt(c.getColumnIndex("_deep_minute")) % 60);
            entity.setLight_hour(c.getInt(c.getColumnIndex("_light_minute")) / 60);
            entity.setLight_minute(c.getInt(c.getColumnIndex("_light_minute")) % 60);
            entity.setQuality(c.getInt(c.getColumnIndex("_quality")));

            list.add(entity);
        }
        c.close();
        return list;
    }

    /**
     * 取该月份所有未上传的睡眠数据
     *
     * @param date
     * @return
     */
    public List<SleepInfo> selectSleepByMonthAndNotUpload(String date) {
        List<SleepInfo> list = new ArrayList<SleepInfo>();
        // Same month range as selectSleepByMonth, limited to rows still pending upload (0).
        Cursor c = db.rawQuery("select * from table_sleep where (date(_date) between date(?, 'start of month') and date(?, 'start of month', '+1 month', '-1 day')) and _phone = ? and _upload_times = 0 order by date(_date) asc", new String[]{String.valueOf(date), String.valueOf(date), String.valueOf(sp.getPhoneNumber())});
        while (c.moveToNext()) {// 是否有下一行

            SleepInfo entity = new SleepInfo();

            entity.setDate(c.getString(c.getColumnIndex("_date")));

            // Raw minute totals go into the minute fields without an hour split, so values above
            // 59 appear here.
            entity.setDeep_minute(c.getInt(c.getColumnIndex("_deep_minute")));
            entity.setLight_minute(c.getInt(c.getColumnIndex("_light_minute")));

            entity.setQuality(c.getInt(c.getColumnIndex("_quality")));

            list.add(entity);
        }
        c.close();
        return list;
    }

    public List<SleepInfo> selectSleepByNotUpload(String date) {
        List<SleepInfo> list = new ArrayList<SleepInfo>();
        // Runs from the start of a fixed month up to the day before date, so the day of date
        // itself is never returned.
        Cursor c = db.rawQuery("select * from table_sleep where (date(_date) between date('" + "2015-04-01" + "', 'start of month') and date(?, '-1 day')) and _phone = ? and _upload_times = 0 order by date(_date) asc", new String[]{String.valueOf(date), String.valueOf(sp.getPhoneNumber())});
        while (c.moveToNext()) {// 是否有下一行

            SleepInfo entity = new SleepInfo();

            entity.setDate(c.getString(c.getColumnIndex("_date")));

            entity.setDeep_minute(c.getInt(c.getColumnIndex("_deep_minute")));
            entity.setLight_minute(c.getInt(c.getColumnIndex("_light_minute")));

            entity.setQuality(c.getInt(c.getColumnIndex("_quality")));

            list.add(entity);
        }
        c.close();
        return list;
    }

    public void deleteSleepByDay(String date) {
        // The existence check uses date(), but the delete below removes the row only when date
        // equals the stored _date text.
        Cursor c = db.rawQuery("select _id from table_sleep where (date(_date) = date(?)) and _phone = ?", new String[]{String.valueOf(date), String.valueOf(sp.getPhoneNumber())});
        if (c.moveToFirst()) {
            String whereClause = "_date=? AND _phone=?";
            String[] whereArgs = new String[]{date, sp.getPhoneNumber()};
            db.delete("table_sleep", whereClause, whereArgs);
        }
        c.close();
    }

    public void close() {
        db.close();
    }
}
