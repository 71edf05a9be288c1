/*
 * Pairs a time string with a step count; toString joins them with one space, e.g. time "08:00" and
 * step 120 give "08:00 120".
 */
package com.telvitor.ble_bracelet_04.info;

public class TimeStepInfo {
    private String time;
    private int step;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    @Override
    public String toString() {
        return time + " " + step;
    }
}
