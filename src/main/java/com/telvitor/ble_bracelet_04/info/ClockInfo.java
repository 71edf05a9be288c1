/*
 * Holds one alarm clock: an id, a switch value, the hour and minutes it rings, one int flag per
 * weekday and a text tag, each with a plain getter and setter that checks nothing.
 */
package com.telvitor.ble_bracelet_04.info;

public class ClockInfo {
    private int id;
    private int clock_switch;
    private int hour;
    private int minutes;
    private int monday;
    private int tuesday;
    private int wednesday;
    private int thursday;
    private int friday;
    private int saturday;
    private int sunday;
    private String tag;

    /**
     * Leaves every int at 0 and tag null, unlike the id constructor, so the caller must set each
     * field itself, the 06:30 time included.
     */
    public ClockInfo() {
    }

    /**
     * A clock that is not stored yet: off, 06:30, every day, as ClockDB stores a new one.
     */
    public ClockInfo(int id) {
        this.id = id;
        // 2 is the off value per the comment above; setClock_switch accepts any int without
        // checking it.
        this.clock_switch = 2;
        this.hour = 6;
        this.minutes = 30;
        // 1 marks a day the clock rings on, so all seven at 1 gives the every-day default.
        this.monday = this.tuesday = this.wednesday = this.thursday = this.friday = this.saturday = this.sunday = 1;
        // An empty tag rather than null, so a new clock's tag can be used without a null check.
        this.tag = "";
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getClock_switch() {
        return clock_switch;
    }

    public void setClock_switch(int clock_switch) {
        this.clock_switch = clock_switch;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinutes() {
        return minutes;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public int getMonday() {
        return monday;
    }

    public void setMonday(int monday) {
        this.monday = monday;
    }

    public int getTuesday() {
        return tuesday;
    }

    public void setTuesday(int tuesday) {
        this.tuesday = tuesday;
    }

    public int getWednesday() {
        return wednesday;
    }

    public void setWednesday(int wednesday) {
        this.wednesday = wednesday;
    }

    public int getThursday() {
        return thursday;
    }

    public void setThursday(int thursday) {
        this.thursday = thursday;
    }

    public int getFriday() {
        return friday;
    }

    public void setFriday(int friday) {
        this.friday = friday;
    }

    public int getSaturday() {
        return saturday;
    }

    public void setSaturday(int saturday) {
        this.saturday = saturday;
    }

    public int getSunday() {
        return sunday;
    }

    public void setSunday(int sunday) {
        this.sunday = sunday;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
