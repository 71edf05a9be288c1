/*
 * Holds step totals for a date as two parallel sets of walk and run values, current and previous
 * ("last"), each with steps, mileage and calories. Nothing in the class links a current value to
 * its last partner, so any rule for moving, comparing or subtracting them belongs to the callers
 * that fill the fields through the setters. With no explicit constructor, every number starts at 0
 * and the date at null, whereas CurrentInfo takes its date when it is created.
 */
package com.telvitor.ble_bracelet_04.info;

public class StepInfo {
    /**
     * Only stored, never parsed; stays null until setDate is called.
     */
    private String date;

    //  当前以行走的步数与里程
    private int walk_step;// 步数
    private float walk_mileage;// 里程
    private float walk_calorie;// 千卡

    //  上次以行走的步数与里程
    private int walk_step_last;// 步数
    /**
     * Writing a current field never touches its _last partner. A caller that wants the previous
     * value kept must copy it into the _last setter before writing the new current value;
     * otherwise the old value is simply lost.
     */
    private float walk_mileage_last;// 里程
    private float walk_calorie_last;// 千卡

    //  当前以跑步的步数与里程
    private int run_step;// 步数
    private float run_mileage;// 里程
    private float run_calorie;// 千卡

    //  上次以跑步的步数与里程
    private int run_step_last;// 步数
    private float run_mileage_last;// 里程
    private float run_calorie_last;// 千卡


    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getWalk_step() {
        return walk_step;
    }

    public void setWalk_step(int walk_step) {
        this.walk_step = walk_step;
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

    public int getWalk_step_last() {
        return walk_step_last;
    }

    public void setWalk_step_last(int walk_step_last) {
        this.walk_step_last = walk_step_last;
    }

    public float getWalk_mileage_last() {
        return walk_mileage_last;
    }

    public void setWalk_mileage_last(float walk_mileage_last) {
        this.walk_mileage_last = walk_mileage_last;
    }

    public float getWalk_calorie_last() {
        return walk_calorie_last;
    }

    public void setWalk_calorie_last(float walk_calorie_last) {
        this.walk_calorie_last = walk_calorie_last;
    }

    public int getRun_step() {
        return run_step;
    }

    public void setRun_step(int run_step) {
        this.run_step = run_step;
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

    public int getRun_step_last() {
        return run_step_last;
    }

    public void setRun_step_last(int run_step_last) {
        this.run_step_last = run_step_last;
    }

    public float getRun_mileage_last() {
        return run_mileage_last;
    }

    public void setRun_mileage_last(float run_mileage_last) {
        this.run_mileage_last = run_mileage_last;
    }

    public float getRun_calorie_last() {
        return run_calorie_last;
    }

    public void setRun_calorie_last(float run_calorie_last) {
        this.run_calorie_last = run_calorie_last;
    }
}
