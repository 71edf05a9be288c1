/*
 * Plain mutable record for one light entry: a phone code, a MAC string, a light number, and the
 * group it belongs to, given by id, name and a selection value. There is no explicit constructor,
 * so the strings start as null and the ints as 0 until the setters run. No setter validates or
 * normalises its input.
 */
package com.telvitor.ble_bracelet_04.info;

public class LightInfo {
    private String phone_code;
    private String mac;
    private int light_number;
    private int group_id;
    private String group_name;
    private int group_select;

    public String getPhone_code() {
        return phone_code;
    }

    public void setPhone_code(String phone_code) {
        this.phone_code = phone_code;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getLight_number() {
        return light_number;
    }

    public void setLight_number(int light_number) {
        this.light_number = light_number;
    }

    public int getGroup_id() {
        return group_id;
    }

    public void setGroup_id(int group_id) {
        this.group_id = group_id;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public int getGroup_select() {
        return group_select;
    }

    public void setGroup_select(int group_select) {
        this.group_select = group_select;
    }
}
