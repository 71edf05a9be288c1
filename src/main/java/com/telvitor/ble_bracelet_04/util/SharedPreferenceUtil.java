/*
 * Wraps one private SharedPreferences file, named by Constants.SHARED_FILE_NAME, with a typed
 * setter and getter for each key. The constructor opens the file and a single Editor that every
 * setter reuses: each setter puts one value and calls commit, which writes to disk on the calling
 * thread before returning. Getters read straight from the SharedPreferences and return a fixed
 * default for a key that has never been written: null for strings, and a per-key number or false
 * for the others. No values are cached in the instance, so every get reflects the last committed
 * write to the file.
 */
package com.telvitor.ble_bracelet_04.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import com.telvitor.ble_bracelet_04.constant.Constants;

public class SharedPreferenceUtil {
    private SharedPreferences sp;
    /**
     * Shared by all setters; since each setter commits right after its one put, no half-finished
     * edit is left waiting in it between calls.
     */
    private SharedPreferences.Editor editor;

    /**
     * The context must be non-null; the file and editor are fixed here for the life of the
     * instance.
     */
    public SharedPreferenceUtil(Context context) {
        sp = context.getSharedPreferences(Constants.SHARED_FILE_NAME, Context.MODE_PRIVATE);
        editor = sp.edit();
    }

    /**
     * The date is logged at error level and stored exactly as given, with no check of its format.
     */
    public void setLastSleepTime(String date) {
        Log.e("setLastSleepTime()", "date : " + date);
        editor.putString("LAST_SLEEP_TIME", date);
        editor.commit();
    }

    /**
     * Returns null until setLastSleepTime has stored a non-null value.
     */
    public String getLastSleepTime() {
        return sp.getString("LAST_SLEEP_TIME", null);
    }

    /**
     * Passing null to any string setter removes the key, so the matching getter falls back to its
     * null default.
     */
    public void setBoundMac(String mac) {
        editor.putString("BOUND_MAC", mac);
        editor.commit();
    }

    public String getBoundMac() {
        return sp.getString("BOUND_MAC", null);
    }

    public void setUserId(String id) {
        editor.putString("USER_ID", id);
        editor.commit();
    }

    public String getUserId() {
        return sp.getString("USER_ID", null);
    }

    public void setSignKey(String sign_key) {
        editor.putString("SIGN_KEY", sign_key);
        editor.commit();
    }

    public String getSignKey() {
        return sp.getString("SIGN_KEY", null);
    }

    public void setUserName(String name) {
        editor.putString("USER_NAME", name);
        editor.commit();
    }

    public String getUserName() {
        return sp.getString("USER_NAME", null);
    }

    public void setPhoneNumber(String phone) {
        editor.putString("USER_PHONE_NUMBER", phone);
        editor.commit();
    }

    public String getPhoneNumber() {
        return sp.getString("USER_PHONE_NUMBER", null);
    }

    public void setPassword(String pwd) {
        editor.putString("USER_PASSWORD", pwd);
        editor.commit();
    }

    public String getPassword() {
        return sp.getString("USER_PASSWORD", null);
    }

    public void setBornYear(int value) {
        editor.putInt("BORN_YEAR", value);
        editor.commit();
    }

    /**
     * With nothing stored, the birth fields read as year 1992, month 1 and day 1.
     */
    public int getBornYear() {
        return sp.getInt("BORN_YEAR", 1992);
    }

    public void setBornMonth(int value) {
        editor.putInt("BORN_MONTH", value);
        editor.commit();
    }

    public int getBornMonth() {
        return sp.getInt("BORN_MONTH", 1);
    }

    public void setBornDay(int value) {
        editor.putInt("BORN_DAY", value);
        editor.commit();
    }

    public int getBornDay() {
        return sp.getInt("BORN_DAY", 1);
    }

    public void setHeight(int value) {
        editor.putInt("HEIGHT", value);
        editor.commit();
    }

    public int getHeight() {
        // Defaults of 170 and 65 are returned until the user stores a height or weight.
        return sp.getInt("HEIGHT", 170);
    }

    public void setWeight(int value) {
        editor.putInt("WEIGHT", value);
        editor.commit();
    }

    public int getWeight() {
        return sp.getInt("WEIGHT", 65);
    }

    public void setTargetSteps(int value) {
        editor.putInt("TARGET_STEPS", value);
        editor.commit();
    }

    public int getTargetSteps() {
        // With nothing stored the step goal reads as 8000.
        return sp.getInt("TARGET_STEPS", 8000);
    }

    public void setSex(int value) {
        editor.putInt("SEX", value);
        editor.commit();
    }

    public int getSex() {
        return sp.getInt("SEX", 1);
    }

    public void setFirst(int value) {
        editor.putInt("FIRST", value);
        editor.commit();
    }

    public int getFirst() {
        // Reads 0 until setFirst stores another number.
        return sp.getInt("FIRST", 0);
    }

    public void setBraceletDefaultUI(int number) {
        editor.putInt("BRACELET_DEFAULT_UI", number);
        editor.commit();
    }

    public int getBraceletDefaultUI() {
        // The default 4 is the value SetDefaultUiDialog maps to its "current" button, which it
        // also checks for any stored number outside 0 to 4.
        return sp.getInt("BRACELET_DEFAULT_UI", 4);
    }

    public void setPhoneShakeRemindEnable(boolean enable) {
        editor.putBoolean("PHONE_SHAKE_REMIND_ENABLE", enable);
        editor.commit();
    }

    public boolean getPhoneShakeRemindEnable() {
        // All of the enable flags below read false until they are set.
        return sp.getBoolean("PHONE_SHAKE_REMIND_ENABLE", false);
    }

    public void setPhoneIconRemindEnable(boolean enable) {
        editor.putBoolean("PHONE_ICON_REMIND_ENABLE", enable);
        editor.commit();
    }

    public boolean getPhoneIconRemindEnable() {
        return sp.getBoolean("PHONE_ICON_REMIND_ENABLE", false);
    }

    public void setSMSShakeEnable(boolean enable) {
        editor.putBoolean("SMS_SHAKE_ENABLE", enable);
        editor.commit();
    }

    public boolean getSMSShakeEnable() {
        return sp.getBoolean("SMS_SHAKE_ENABLE", false);
    }

    public void setSMSIconEnable(boolean enable) {
        editor.putBoolean("SMS_ICON_ENABLE", enable);
        editor.commit();
    }

    public boolean getSMSIconEnable() {
        return sp.getBoolean("SMS_ICON_ENABLE", false);
    }

    public void setLightEnable(boolean enable) {
        editor.putBoolean("LIGHT_ENABLE", enable);
        editor.commit();
    }

    public boolean getLightEnable() {
        return sp.getBoolean("LIGHT_ENABLE", false);
    }

    public void setAntiLostEnable(boolean enable) {
        editor.putBoolean("ANTI_LOST_ENABLE", enable);
        editor.commit();
    }

    public boolean getAntiLostEnable() {
        return sp.getBoolean("ANTI_LOST_ENABLE", false);
    }

    public void setAntiLostValue(int value) {
        editor.putInt("ANTI_LOST_VALUE", value);
        editor.commit();
    }

    public int getAntiLostValue() {
        // Reads 119 until a value is stored.
        return sp.getInt("ANTI_LOST_VALUE", 119);
    }

    public void setSleepStartHour(int value) {
        editor.putInt("SLEEP_START_HOUR", value);
        editor.commit();
    }

    public int getSleepStartHour() {
        // With nothing stored the sleep settings read start hour 20, minute 0 and stop hour 8,
        // minute 0; the stop hour is smaller than the start hour.
        return sp.getInt("SLEEP_START_HOUR", 20);
    }

    public void setSleepStartMinutes(int value) {
        editor.putInt("SLEEP_START_MINUTES", value);
        editor.commit();
    }

    public int getSleepStartMinutes() {
        return sp.getInt("SLEEP_START_MINUTES", 0);
    }

    public void setSleepStopHour(int value) {
        editor.putInt("SLEEP_STOP_HOUR", value);
        editor.commit();
    }

    public int getSleepStopHour() {
        return sp.getInt("SLEEP_STOP_HOUR", 8);
    }

    public void setSleepStopMinutes(int value) {
        editor.putInt("SLEEP_STOP_MINUTES", value);
        editor.commit();
    }

    public int getSleepStopMinutes() {
        return sp.getInt("SLEEP_STOP_MINUTES", 0);
    }

    public void setImportLightPWD(String pwd) {
        editor.putString("LIGHT_PWD", pwd);
        editor.commit();
    }

    public String getImportLightPWD() {
        // null until a non-null value is stored.
        return sp.getString("LIGHT_PWD", null);
    }

    public void setBraceletVersion(float value) {
        editor.putFloat("BRACELET_VERSION", value);
        editor.commit();
    }

    public float getBraceletVersion() {
        // Stored as a float; reads 1.0 until a version has been saved.
        return sp.getFloat("BRACELET_VERSION", 1.0f);
    }
}
