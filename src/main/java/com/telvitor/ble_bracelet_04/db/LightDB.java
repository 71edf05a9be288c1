/*
 * Keeps a local table of lights, one row per MAC address and phone number, where each row also
 * carries the group it belongs to and that group's select flag. Every read and insert takes the
 * phone number from getPhoneNumber() at call time, so they only see rows of the current number.
 * Groups have no table of their own: selectGroup derives them from the distinct group ids among
 * the light rows, and selectLightByGroups builds on it to return the lights group by group. The
 * constructor opens a writable database that every method uses until close() is called.
 */
package com.telvitor.ble_bracelet_04.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.telvitor.ble_bracelet_04.info.LightGroupInfo;
import com.telvitor.ble_bracelet_04.info.LightInfo;
import com.telvitor.ble_bracelet_04.util.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class LightDB {

    private static final String TAG = "LightDB";

    private DBHelper dbHelper;
    /**
     * Shared by all methods of this object; close() closes it, so the object is not usable for
     * queries afterwards.
     */
    private SQLiteDatabase db;
    private SharedPreferenceUtil sp;

    public LightDB(Context context) {
        dbHelper = new DBHelper(context);
        db = dbHelper.getWritableDatabase();
        sp = new SharedPreferenceUtil(context);
    }

    public void insertLight(String phone_code, int group_id, String group_name, int light_number, String mac) {
        // A MAC already stored for the current phone number is skipped, so calling this twice with
        // the same mac keeps one row, and the group and number passed in the repeat call are
        // dropped.
        Cursor c = db.rawQuery("select * from table_light where _mac = ? and _phone = ?", new String[]{String.valueOf(mac), String.valueOf(sp.getPhoneNumber())});
        if (!c.moveToFirst()) {
            ContentValues values = new ContentValues();
            values.put("_phone_code", phone_code);
            values.put("_phone", sp.getPhoneNumber());
            values.put("_group_id", group_id);
            values.put("_group_name", group_name);
            // New lights always start with their group not selected (0).
            values.put("_group_select", 0);
            values.put("_light_number", light_number);
            values.put("_mac", mac);
            db.insert("table_light", null, values);
            Log.i(TAG, "insert light");
        }
        c.close();
    }

    public List<LightGroupInfo> selectGroup() {
        List<LightGroupInfo> list = new ArrayList<LightGroupInfo>();

        Cursor c = db.rawQuery("select * from table_light where _phone = ?", new String[]{String.valueOf(sp.getPhoneNumber())});
        while (c.moveToNext()) {
            boolean isExist = false; // 不存在在groupList
            // A linear scan over the groups collected so far keeps the first row seen for each
            // group id; for rows with group ids 1, 2, 1 the result holds groups 1 and 2, each with
            // the name and select flag of its first row.
            for (LightGroupInfo group : list) {
                if (c.getInt(c.getColumnIndex("_group_id")) == group.getGroup_id()) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                LightGroupInfo info = new LightGroupInfo();
                info.setGroup_id(c.getInt(c.getColumnIndex("_group_id")));
                info.setGroup_name(c.getString(c.getColumnIndex("_group_name")));
                info.setGroup_select(c.getInt(c.getColumnIndex("_group_select")));
                list.add(info);
            }
        }
        c.close();
        return list;
    }

    public List<LightInfo> selectAllLight() {
        List<LightInfo> list = new ArrayList<LightInfo>();

        Cursor c = db.rawQuery("select * from table_light where _phone = ?", new String[]{String.valueOf(sp.getPhoneNumber())});
        while (c.moveToNext()) {
            LightInfo info = new LightInfo();
            info.setGroup_id(c.getInt(c.getColumnIndex("_group_id")));
            info.setGroup_name(c.getString(c.getColumnIndex("_group_name")));
            info.setGroup_select(c.getInt(c.getColumnIndex("_group_select")));
            info.setLight_number(c.getInt(c.getColumnIndex("_light_number")));
            info.setMac(c.getString(c.getColumnIndex("_mac")));
            info.setPhone_code(c.getString(c.getColumnIndex("_phone_code")));
            list.add(info);
        }
        c.close();
        return list;
    }

    public List<List<LightInfo>> selectLightByGroups() {
        List<List<LightInfo>> listLight = new ArrayList<List<LightInfo>>();
        // Each inner list lines up by index with the group at the same index from selectGroup;
        // with no lights stored for this phone number, the result is empty.
        List<LightGroupInfo> listGroup = selectGroup();
        for (LightGroupInfo groupInfo : listGroup) {
            // Runs one query per group, filtering by that group id and the current phone number.
            Cursor c = db.rawQuery("select * from table_light where _group_id = " + groupInfo.getGroup_id() + " and _phone = ?", new String[]{String.valueOf(sp.getPhoneNumber())});
            List<LightInfo> lightList = new ArrayList<>();
            while (c.moveToNext()) {
                LightInfo info = new LightInfo();
                info.setPhone_code(c.getString(c.getColumnIndex("_phone_code")));
                info.setGroup_id(c.getInt(c.getColumnIndex("_group_id")));
                info.setGroup_name(c.getString(c.getColumnIndex("_group_name")));
                info.setGroup_select(c.getInt(c.getColumnIndex("_group_select")));
                info.setLight_number(c.getInt(c.getColumnIndex("_light_number")));
                info.setMac(c.getString(c.getColumnIndex("_mac")));
                lightList.add(info);
            }
            listLight.add(lightList);
            c.close();
        }
        return listLight;
    }

    public List<LightInfo> selectLightByGroup(int group_id) {
        List<LightInfo> lightList = new ArrayList<LightInfo>();

        Cursor c = db.rawQuery("select * from table_light where _group_id = " + group_id + " and _phone = ?", new String[]{String.valueOf(sp.getPhoneNumber())});
        while (c.moveToNext()) {
            LightInfo info = new LightInfo();
            info.setPhone_code(c.getString(c.getColumnIndex("_phone_code")));
            info.setGroup_id(c.getInt(c.getColumnIndex("_group_id")));
            info.setGroup_name(c.getString(c.getColumnIndex("_group_name")));
            info.setGroup_select(c.getInt(c.getColumnIndex("_group_select")));
            info.setLight_number(c.getInt(c.getColumnIndex("_light_number")));
            info.setMac(c.getString(c.getColumnIndex("_mac")));
            lightList.add(info);
        }
        c.close();
        return lightList;
    }

    public int selectLightCount() {
        int count = 0;
        // COUNT(_mac) leaves out rows whose _mac is null, and an aggregate query returns one row
        // even for no matches, so the result is 0 when the phone number has no lights.
        Cursor c = db.rawQuery("select COUNT(_mac) from table_light where _phone = ?", new String[]{String.valueOf(sp.getPhoneNumber())});
        if (c.moveToFirst()) {
            count = c.getInt(0);
        }
        c.close();
        return count;
    }

    public void updateLightGroupCheckExceptOne(int group_id, int checked) {

        ContentValues values = new ContentValues();
        values.put("_group_select", checked);
        String[] whereArgs = {group_id + ""};
        // Filters on group id alone, so rows of every phone number outside that group get the
        // flag; calling this with 0 and then updateLightGroupCheckOnlyOne with 1 for group 3
        // leaves group 3 as the only selected group.
        db.update("table_light", values, "_group_id != ?", whereArgs);
    }

    public void updateLightGroupCheckOnlyOne(int group_id, int checked) {

        ContentValues values = new ContentValues();
        values.put("_group_select", checked);
        String[] whereArgs = {group_id + ""};
        // Like the method above, this is not limited to the current phone number.
        db.update("table_light", values, "_group_id = ?", whereArgs);
    }

    public void deleteAllLight() {
        String[] whereArgs = {""};
        // Unlike the reads and inserts, this delete has no phone number filter.
        db.delete("table_light", "_mac != ?", whereArgs);
        Log.i(TAG, "delete all light");
    }

    public void close() {
        db.close();
    }
}
