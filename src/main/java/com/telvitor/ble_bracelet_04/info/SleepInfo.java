/*
 * Holds one day's sleep summary: a date string, total, deep and light sleep each as an hour and a
 * minute int, three further minute counts named _last, and a quality int. It only stores and
 * returns values and never converts between the hour-and-minute pairs and the minute counts, so
 * callers keep them consistent.
 */
package com.telvitor.ble_bracelet_04.info;

public class SleepInfo {
    private String date;
    /**
     * Each duration is two ints; no setter carries minutes past 59 into the hour, e.g. 90 stays in
     * the minute field as given.
     */
    private int total_hour;
    private int total_minute;
    private int deep_hour;
    private int deep_minute;
    private int light_hour;
    private int light_minute;
    /**
     * Single minute counts with no hour part, unlike the pairs above, e.g. 465 rather than 7 and
     * 45.
     */
    private int total_minute_last;
    private int deep_minute_last;
    private int light_minute_last;
    private int quality;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getTotal_hour() {
        return total_hour;
    }

    public void setTotal_hour(int total_hour) {
        this.total_hour = total_hour;
    }

    public int getTotal_minute() {
        return total_minute;
    }

    public void setTotal_minute(int total_minute) {
        this.total_minute = total_minute;
    }

    public int getDeep_hour() {
        return deep_hour;
    }

    public void setDeep_hour(int deep_hour) {
        this.deep_hour = deep_hour;
    }

    public int getDeep_minute() {
        return deep_minute;
    }

    public void setDeep_minute(int deep_minute) {
        this.deep_minute = deep_minute;
    }

    public int getLight_hour() {
        return light_hour;
    }

    public void setLight_hour(int light_hour) {
        this.light_hour = light_hour;
    }

    public int getLight_minute() {
        return light_minute;
    }

    public void setLight_minute(int light_minute) {
        this.light_minute = light_minute;
    }

    public int getTotal_minute_last() {
        return total_minute_last;
    }

    public void setTotal_minute_last(int total_minute_last) {
        this.total_minute_last = total_minute_last;
    }

    public int getDeep_minute_last() {
        return deep_minute_last;
    }

    public void setDeep_minute_last(int deep_minute_last) {
        this.deep_minute_last = deep_minute_last;
    }

    public int getLight_minute_last() {
        return light_minute_last;
    }

    public void setLight_minute_last(int light_minute_last) {
        this.light_minute_last = light_minute_last;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }
}
