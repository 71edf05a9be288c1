package com.telvitor.ble_bracelet_04.info;

public class LightGroupInfo {
    private int group_id;
    private String group_name;
    private int group_select;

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
