/*
 * Holds a user's profile: the user id and sign key strings, a name, sex, height and weight as
 * ints, and the birth date split into year, month and day. Every field is set and read through its
 * own accessor with no range checks, so a new instance holds null strings and zeros until filled.
 */
package com.telvitor.ble_bracelet_04.info;

public class PersonalInfo {
    private String user_id;
    private String sign_key;
    private String name;
    private int sex;
    private int height;
    private int weight;
    /**
     * The birth date is three separate ints, not one date; nothing ties them together, so a day
     * past the month's end is kept as given.
     */
    private int born_year;
    private int born_month;
    private int born_day;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getSign_key() {
        return sign_key;
    }

    public void setSign_key(String sign_key) {
        this.sign_key = sign_key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getBorn_year() {
        return born_year;
    }

    public void setBorn_year(int born_year) {
        this.born_year = born_year;
    }

    public int getBorn_month() {
        return born_month;
    }

    public void setBorn_month(int born_month) {
        this.born_month = born_month;
    }

    public int getBorn_day() {
        return born_day;
    }

    public void setBorn_day(int born_day) {
        this.born_day = born_day;
    }
}
