/*
 * Holds one day's activity totals under a date string: walking and running steps, mileage and
 * calories, plus deep and light sleep minutes and a sleep quality value. The only constructor
 * takes the date and starts every count at zero, except sleep quality, which starts at 5. After
 * that each value is read and replaced through plain getters and setters that do no checks, so
 * negative or out-of-range numbers are stored exactly as given.
 */
package com.telvitor.ble_bracelet_04.info;

public class CurrentInfo {
    /**
     * The date is only stored here; nothing parses it or checks its format, and a null date is
     * accepted by both the constructor and setDate.
     */
    private String date;

    //  当前以行走的步数与里程
    private int walk_steps;// 步数
    private float walk_mileage;// 里程
    private float walk_calorie;// 千卡

    //  当前以跑步的步数与里程
    private int run_steps;// 步数
    private float run_mileage;// 里程
    private float run_calorie;// 千卡

    //  当前以睡眠的数据
    private int deep_minutes;
    private int light_minutes;
    /**
     * Starts at 5 rather than 0 in the constructor; setSleep_quality accepts any int, so no range
     * is kept.
     */
    private int sleep_quality;

    public CurrentInfo(String date) {
        this.date = date;

        walk_steps = 0;
        walk_mileage = 0;
        walk_calorie = 0;

        run_steps = 0;
        run_mileage = 0;
        run_calorie = 0;

        deep_minutes = 0;
        light_minutes = 0;
        sleep_quality = 5;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getWalk_steps() {
        return walk_steps;
    }

    public void setWalk_steps(int walk_steps) {
        this.walk_steps = walk_steps;
    }

    public float getWalk_mileage() {
        return walk_mileage;
    }

    public void setWalk_mileage(float walk_mileage) {
        this.walk_mileage = walk_mileage;
    }

    public float getWalk_calorie() {
        return walk_calorie;
    }

    public void setWalk_calorie(float walk_calorie) {
        this.walk_calorie = walk_calorie;
    }

    public int getRun_steps() {
        return run_steps;
    }

    public void setRun_steps(int run_steps) {
        this.run_steps = run_steps;
    }

    public float getRun_mileage() {
        return run_mileage;
    }

    public void setRun_mileage(float run_mileage) {
        this.run_mileage = run_mileage;
    }

    public float getRun_calorie() {
        return run_calorie;
    }

    public void setRun_calorie(float run_calorie) {
        this.run_calorie = run_calorie;
    }

    public int getDeep_minutes() {
        return deep_minutes;
    }

    public void setDeep_minutes(int deep_minutes) {
        this.deep_minutes = deep_minutes;
    }

    public int getLight_minutes() {
        return light_minutes;
    }

    public void setLight_minutes(int light_minutes) {
        this.light_minutes = light_minutes;
    }

    public int getSleep_quality() {
        return sleep_quality;
    }

    public void setSleep_quality(int sleep_quality) {
        this.sleep_quality = sleep_quality;
    }
}
