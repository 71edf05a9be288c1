/*
 * Converts between the app's stored data and the hex-string messages exchanged with the bracelet
 * over Bluetooth LE, with two hex characters per byte. Builder methods read the clock, step and
 * preference stores and the system clock and return hex payloads. Parser methods slice a received
 * hex string at fixed character offsets, store the results in the sleep or step tables and send a
 * broadcast so listeners reload. sendConnectedMessages chains several builders into a timed
 * sequence of GATT writes and reads through the shared Tab.mBluetoothLeService. The remaining
 * static helpers do padding, bit and radix conversions, distance and calorie estimates and date
 * comparison.
 */
package com.telvitor.ble_bracelet_04.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.telvitor.ble_bracelet_04.Tab;
import com.telvitor.ble_bracelet_04.constant.Constants;
import com.telvitor.ble_bracelet_04.db.ClockDB;
import com.telvitor.ble_bracelet_04.db.CurrentSleepDB;
import com.telvitor.ble_bracelet_04.db.SleepDB;
import com.telvitor.ble_bracelet_04.db.StepDB;
import com.telvitor.ble_bracelet_04.db.TimeStepDB;
import com.telvitor.ble_bracelet_04.info.ClockInfo;
import com.telvitor.ble_bracelet_04.info.StepInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MessageUtil {
    private static final String TAG = "MessageUtil";

    /**
     * 构造发送闹钟消息
     *
     * @param context
     * @return
     */
    public static String getClockMessage(Context context) {
        // Each clock adds four bytes (eight hex characters): a switch byte, a weekday mask, the
        // hour and the minute. With no clocks the result is an empty string.
        String msg_clock = "";
        // 查询所有闹钟
        ClockDB db = new ClockDB(context);
        List<ClockInfo> clockList = db.selectAllClock();
        db.close();
        // 拼接msg_clock消息
        for (int i = 0; i < clockList.size(); i++) {
            ClockInfo clock = clockList.get(i);
            // ------------first_byte------------
            int clock_switch = clock.getClock_switch() == 1 ? 1 : 0;
            // The switch byte is a fixed seven-digit prefix followed by 1 for on or 0 for off, so
            // an enabled clock gives "00000011", hex "03".
            String binary_on_off = "0000001" + clock_switch;
            String hex_on_off = MessageUtil.binaryString2hexString(binary_on_off);
            // ------------second_byte------------
            String binary_cycle = "0" + clock.getSaturday() + clock.getFriday()
                    + clock.getThursday() + clock.getWednesday()
                    + clock.getTuesday() + clock.getMonday() + clock.getSunday();
            // The weekday mask keeps bit 7 clear and runs from Sunday in the lowest bit up to
            // Saturday in bit 6. Each day getter must yield a single 0 or 1 so the string is
            // exactly eight digits; otherwise binaryString2hexString returns null. Example: Monday
            // and Friday on gives "00100010", hex "22".
            String hex_cycle = MessageUtil.binaryString2hexString(binary_cycle);
            // ------------third_byte------------
            String hex_hour = MessageUtil.addZeroString(Integer.toHexString(clock.getHour()));
            // ------------fourth_byte------------
            String hex_minute = MessageUtil.addZeroString(Integer.toHexString(clock.getMinutes()));
            // Example: an enabled Monday/Friday clock at 7:30 appends "03" + "22" + "07" + "1e" =
            // "0322071e". The hour and minute must stay below 256 so each remains two hex digits.
            msg_clock += hex_on_off + hex_cycle + hex_hour + hex_minute;
        }
        return msg_clock;
    }

    /**
     * 发送当前系统时间
     *
     * @return
     */
    public static String getTimeSetMessage() {
        // 获取系统时间
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        Date curDate = new Date(System.currentTimeMillis());
        // time_now has fixed positions: year at 0-4, month 4-6, day 6-8, hour 8-10, minute 10-12
        // and second 12-14. Each field is parsed as decimal and re-encoded as hex.
        String time_now = formatter.format(curDate);
        // 构造发送时间设置消息
        // year 两个字节，低字节在前
        String year_four_hex = Integer.toHexString(Integer.parseInt(time_now.substring(0, 4)));
        // The year is padded to an even number of hex digits and then passed to
        // StringUtil.hexStringTurnOverByByte for the two-byte order the device expects.
        year_four_hex = StringUtil.hexStringTurnOverByByte(addZeroString(year_four_hex));
        // Month, day, hour, minute and second each fit in one byte and become two hex digits, e.g.
        // 9 becomes "09" and 30 becomes "1e".
        String month_hex = addZeroString(Integer.toHexString(Integer.parseInt(time_now.substring(4, 6))));
        String day_hex = addZeroString(Integer.toHexString(Integer.parseInt(time_now.substring(6, 8))));
        String hour_hex = addZeroString(Integer.toHexString(Integer.parseInt(time_now.substring(8, 10))));
        String minute_hex = addZeroString(Integer.toHexString(Integer.parseInt(time_now.substring(10, 12))));
        String second_hex = addZeroString(Integer.toHexString(Integer.parseInt(time_now.substring(12, 14))));
        // 计算星期，周日为7
        Calendar calendar = Calendar.getInstance();
        // Calendar numbers Sunday 1 through Saturday 7. Subtracting 1 and mapping 0 to 7 gives
        // Monday 1 through Sunday 7.
        int week_int = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (week_int == 0) {
            week_int = 7;
        }
        String week_hex = addZeroString(Integer.toHexString(week_int));
        // 年月日时分秒 + 星期
        String msg_time = year_four_hex + month_hex + day_hex +
                hour_hex + minute_hex + second_hex + week_hex;
        // The result is 16 hex characters: two year bytes, then one byte each for month, day,
        // hour, minute, second and weekday.
        return msg_time;
    }

    /**
     * 睡眠信息处理
     *
     * @param context
     * @param msgStr  十六进制字符串形式的睡眠消息
     */
    public static void sleep_message(Context context, String msgStr) {
        // Messages longer than 24 hex characters are current-sleep records and must be at least 34
        // characters long. Shorter ones are dated history records and must be at least 24
        // characters long.
        if (msgStr.length() > 24) {
            // 当前睡眠数据，存入当前睡眠表
        /* 00 00 08 2d 1d 00 00 2c 2e 00 00 00 00 00 00 15 */
            String str_light_hour = msgStr.substring(32, 34);
            // In the long form, the bytes at hex offsets 26 to 34 hold deep minutes, deep hours,
            // light minutes and light hours. They are read here from the highest offset down.
            String str_light_minutes = msgStr.substring(30, 32);
            String str_deep_hour = msgStr.substring(28, 30);
            String str_deep_minutes = msgStr.substring(26, 28);
            int light_hour = Integer.parseInt(str_light_hour, 16);
            int light_minutes = Integer.parseInt(str_light_minutes, 16);
            int deep_hour = Integer.parseInt(str_deep_hour, 16);
            int deep_minutes = Integer.parseInt(str_deep_minutes, 16);
            int deep_minutes_current = 0;// 深度睡眠总时间（分钟）
            int light_minutes_current = 0;// 浅度睡眠总时间（分钟）
            // 睡眠质量
            int quality = 0;
            // Hours and minutes merge into total minutes, e.g. light hour 0x07 and minute 0x1e
            // give 7 * 60 + 30 = 450.
            light_minutes_current = light_hour * 60 + light_minutes;
            deep_minutes_current = deep_hour * 60 + deep_minutes;
            CurrentSleepDB db = new CurrentSleepDB(context);
            // 插入睡眠数据
            db.insertCurrentSleep(deep_minutes_current, light_minutes_current, quality);
            db.close();
        } else {
            SharedPreferenceUtil sp = new SharedPreferenceUtil(context);
            // Short-form layout: bytes 0-3 are light hour, light minute, deep hour and deep
            // minute. Bytes 4-5 are the year, reordered by StringUtil.hexStringTurnOverByByte
            // before parsing. Byte 6 is the month, byte 7 the day, and bytes 10-11 the end hour
            // and minute.
            String str_year = StringUtil.hexStringTurnOverByByte(msgStr.substring(8, 12));
            String str_month = msgStr.substring(12, 14);
            String str_day = msgStr.substring(14, 16);
            String str_end_hour = msgStr.substring(20, 22);
            String str_end_minute = msgStr.substring(22, 24);
            String str_light_hour = msgStr.substring(0, 2);
            String str_light_minutes = msgStr.substring(2, 4);
            String str_deep_hour = msgStr.substring(4, 6);
            String str_deep_minutes = msgStr.substring(6, 8);
            int light_hour = Integer.parseInt(str_light_hour, 16);
            int light_minutes = Integer.parseInt(str_light_minutes, 16);
            int deep_hour = Integer.parseInt(str_deep_hour, 16);
            int deep_minutes = Integer.parseInt(str_deep_minutes, 16);
            int deep_minutes_current = 0;// 深度睡眠总时间（分钟）
            int light_minutes_current = 0;// 浅度睡眠总时间（分钟）
            // 睡眠质量
            int quality = 0;
            light_minutes_current = light_hour * 60 + light_minutes;
            deep_minutes_current = deep_hour * 60 + deep_minutes;
            int year = Integer.parseInt(str_year, 16);
            int month = Integer.parseInt(str_month, 16);
            int day = Integer.parseInt(str_day, 16);
            // intToZeroString pads month and day to two digits, so month 3 and day 9 end the date
            // with "-03-09".
            String date = year + "-" + intToZeroString(month) + "-" + intToZeroString(day);
            int endHour = Integer.parseInt(str_end_hour, 16);
            int endMinute = Integer.parseInt(str_end_minute, 16);
            String str_endHour = addNumToZeroString(endHour);
            String str_endMinute = addNumToZeroString(endMinute);
            // dataDate adds the end time with seconds fixed at 00, so end hour 6 and minute 5 give
            // " 06:05:00". This timestamp is what compareDate ranks against the stored last sleep
            // time.
            String dataDate = date + " " + str_endHour + ":" + str_endMinute + ":" + "00";

            // 存库前判断一下，如果是历史数据就不要存库了
            if (sp.getLastSleepTime() != null && !compareDate(sp.getLastSleepTime(), dataDate)) {
                // Reached when a last sleep time is stored and is not earlier than dataDate. A
                // repeated or older record is then neither stored nor broadcast.
                return;
            }
            // The record is inserted even when its date fields are zero. Only the last-sleep-time
            // update below requires non-zero year, month and day.
            SleepDB db = new SleepDB(context);
            // 插入睡眠数据
            db.insertSleep(date, deep_minutes_current, light_minutes_current, quality);
            db.close();
            // 如果日期不等于初始值
            if (year != 0 && month != 0 && day != 0) {
                // 记录最后一次睡眠数据的时间
                sp.setLastSleepTime(dataDate);
            }
        }
        // 发送广播，通知睡眠数据已更新
        Intent intent = new Intent(Constants.ACTION_SLEEP_INIT);
        // Both stored branches end here; the early return above skips this broadcast.
        context.sendBroadcast(intent);
    }

    /**
     * 运动信息处理
     *
     * @param context
     * @param msgStr  十六进制字符串形式的运动消息，包含日步数或小时步数
     */
    public static void sport_message(Context context, String msgStr) {
        // Up to 25 hex characters is a daily total (at least 24 needed); a longer message is an
        // hourly record (at least 26 needed). Daily layout: bytes 0-3 are run steps and 4-7 walk
        // steps, each reordered by StringUtil.hexStringTurnOverByByte before hex parsing. Bytes
        // 8-9 are the year, also reordered; byte 10 is the month and byte 11 the day.
        if (msgStr.length() <= 25) {
            // 日数据，存入步数表
            String str_runSteps = msgStr.substring(0, 8);
            String str_walkSteps = msgStr.substring(8, 16);
            String str_year = msgStr.substring(16, 20);
            String str_month = msgStr.substring(20, 22);
            String str_day = msgStr.substring(22, 24);
            // 分别转成整形
            int runSteps_current = Integer.parseInt(StringUtil.hexStringTurnOverByByte(str_runSteps), 16);
            int walkSteps_current = Integer.parseInt(StringUtil.hexStringTurnOverByByte(str_walkSteps), 16);
            int year = Integer.parseInt(StringUtil.hexStringTurnOverByByte(str_year), 16);
            int month = Integer.parseInt(str_month, 16);
            int day = Integer.parseInt(str_day, 16);
            // The date key has the form year-MM-dd, with intToZeroString padding month and day.
            String date = year + "-" + intToZeroString(month) + "-" + intToZeroString(day);
            StepDB stepDB = new StepDB(context);
            stepDB.insertSteps(date, walkSteps_current, runSteps_current);
            stepDB.close();
        } else if (msgStr.length() > 25) {
            // 小时数据，只保存当天的，存入小时步数表
            // 获取当前系统日期
            SimpleDateFormat formatter = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
            Date curDate = new Date(System.currentTimeMillis());
            String today = formatter.format(curDate);
            // today_day requires Constants.DATE_FORMAT to put a two-digit day of month at
            // characters 8 and 9.
            String today_day = today.substring(8, 10);
            // 获取消息包中的日期
            String walk_step = msgStr.substring(0, 8);
            // In the hourly form the first four bytes are walk steps and the next four run steps,
            // the reverse of the daily form. Byte 11 is the day of month and byte 12 the hour.
            String run_step = msgStr.substring(8, 16);
            walk_step = StringUtil.hexStringTurnOverByByte(walk_step);
            run_step = StringUtil.hexStringTurnOverByByte(run_step);
            String str_date_day = msgStr.substring(22, 24);
            int date_day = Integer.parseInt(str_date_day, 16);
            // The device day is written in decimal and padded to two digits to compare with
            // today_day, e.g. 0x09 gives "09". Records from any other day are ignored, but the
            // broadcast below is still sent.
            if (today_day.equals(addZeroString(date_day + ""))) {
                String str_time = msgStr.substring(24, 26);
                try {
                    // The stored hourly value is walk plus run, e.g. 0x64 walk and 0x32 run give
                    // 150. Any parse error inside this block is caught and only printed.
                    int step_last = Integer.parseInt(walk_step, 16) + Integer.parseInt(run_step, 16);
                    int time = Integer.parseInt(str_time, 16);
                    // Hour 0 returns before storing and before the broadcast.
                    if (time == 0) {
                        return;
                    }
                    // 当前小时插入数据库
                    TimeStepDB db = new TimeStepDB(context);
                    // The key is today's date plus the hour with zeroed minutes and seconds, e.g.
                    // hour 14 gives today's date followed by " 14:00:00".
                    db.insertTimeStep(today + " " + intToZeroString(time) + ":00:00", step_last);
                    db.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        Intent intent = new Intent(Constants.ACTION_SPORT_INIT);
        context.sendBroadcast(intent);
    }

    /**
     * 处理手环发来的当前运动数据，存为当天步数
     */
    public static void current_sport_sleep_message(Context context, String msgStr) {
        // Shorter messages are ignored and send no broadcast. Walk steps are the two bytes at hex
        // offsets 16-20 and run steps the two at 20-24. Each is reordered by
        // StringUtil.hexStringTurnOverByByte before parsing, so each value is at most 65535.
        if (msgStr.length() >= 24) {
            String str_walkSteps = msgStr.substring(16, 20);
            String str_runSteps = msgStr.substring(20, 24);
            int walkSteps = Integer.parseInt(StringUtil.hexStringTurnOverByByte(str_walkSteps), 16);
            int runSteps = Integer.parseInt(StringUtil.hexStringTurnOverByByte(str_runSteps), 16);
            // 获取系统时间作为日期插入到数据库
            SimpleDateFormat formatter = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
            Date curDate = new Date(System.currentTimeMillis());
            // The message carries no date, so the counts are inserted under the phone's current
            // date.
            String date = formatter.format(curDate);
            StepDB stepDB = new StepDB(context);
            stepDB.insertSteps(date, walkSteps, runSteps);
            stepDB.close();
            Intent intent = new Intent(Constants.ACTION_SPORT_INIT);
            context.sendBroadcast(intent);
        }
    }

    /**
     * 获取充电状态
     *
     * @param msgStr
     */
    public static void bracelet_status_message(String msgStr) {
        // The first four bytes become a 32-entry bit array whose index 0 is the lowest bit of the
        // last hex digit. For example, "00000001" sets i[0] to 1 and marks charging. The result
        // goes to the shared static Tab.mIsCharging.
        String str_charge_status = msgStr.substring(0, 8);
        int[] i = hexString2bitArray(str_charge_status);
        if (i[0] == 1) {
            Tab.mIsCharging = true;
        } else {
            Tab.mIsCharging = false;
        }
    }

    /**
     * 连接手环成功后 发送一些消息
     */
    public static void sendConnectedMessages(final Context context, final SharedPreferenceUtil sp) {
        // 读取消息
        GattAttributes.readMessage(Tab.mBluetoothLeService.getGatt(),
                GattAttributes.UUID_NOTIFY_DEFAULT_11);
        // 发送本机时间
        new Handler().postDelayed(new Runnable() {
            // Each Handler binds to the calling thread's Looper, so this method must run on a
            // thread that has one, such as the main thread. The first read is issued at once; the
            // rest follow in 100 ms steps up to 700 ms, so no two GATT operations are issued
            // together.
            public void run() {
                // Each runnable looks up Tab.mBluetoothLeService and builds its payload only when
                // it runs. The service must still be set at that moment, and the payload reflects
                // data as it is then.
                GattAttributes.sendMessage(Tab.mBluetoothLeService.getGatt(),
                        GattAttributes.UUID_SEND_DEFAULT_2, MessageUtil.getTimeSetMessage());
            }
        }, 100);
        // 读取验证
        new Handler().postDelayed(new Runnable() {
            public void run() {
                GattAttributes.readMessage(Tab.mBluetoothLeService.getGatt(),
                        GattAttributes.UUID_SEND_DEFAULT_2);
            }
        }, 200);
        // 发送身高体重
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // Height, weight, target and today's steps are read from sp and StepDB at the 300
                // ms mark, not when this method is called.
                GattAttributes.sendMessage(Tab.mBluetoothLeService.getGatt(),
                        GattAttributes.UUID_SEND_DEFAULT_1, MessageUtil.getHeightWeightData(context,sp));
            }
        }, 300);
        // 读取验证
        new Handler().postDelayed(new Runnable() {
            public void run() {
                GattAttributes.readMessage(Tab.mBluetoothLeService.getGatt(),
                        GattAttributes.UUID_SEND_DEFAULT_1);
            }
        }, 400);
        // 发送闹钟
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // Clocks are read from ClockDB when this runs; with no clocks an empty payload is
                // written.
                GattAttributes.sendMessage(Tab.mBluetoothLeService.getGatt(),
                        GattAttributes.UUID_SEND_DEFAULT_3, MessageUtil.getClockMessage(context));
            }
        }, 500);
        // 发送2008配置
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // The writes at 100, 300 and 600 ms are each followed 100 ms later by a read of
                // the same characteristic. The clock write at 500 ms has no read-back.
                GattAttributes.sendMessage(Tab.mBluetoothLeService.getGatt(),
                        GattAttributes.UUID_SEND_DEFAULT_8, MessageUtil.getConfigure2008Data(sp));
            }
        }, 600);
        // 读取验证
        new Handler().postDelayed(new Runnable() {
            public void run() {
                GattAttributes.readMessage(Tab.mBluetoothLeService.getGatt(),
                        GattAttributes.UUID_SEND_DEFAULT_8);
            }
        }, 700);
    }

    /**
     * 计算步行的距离(公里)
     */
    public static float getWalkMileage(int height, int walk_step) {
        // Distance is steps times a 0.33 factor times height in centimetres, divided by 100 for
        // metres and by 1000 for kilometres. Example: height 170 and 10000 steps give 0.33 * 10000
        // * 1.7 / 1000 = 5.61 km.
        float walk_mileage = 0.33f * walk_step * (float) height / 100 / 1000;
        return walk_mileage;
    }

    /**
     * 计算跑步的距离(公里)
     */
    public static float getRunMileage(int height, int run_step) {
        // Same formula with a 0.49 factor, so height 170 and 10000 steps give 8.33 km.
        float run_mileage = 0.49f * run_step * (float) height / 100 / 1000;
        return run_mileage;
    }

    /**
     * 计算步行的卡路里消耗
     */
    public static float getWalkCalorie(int height, int weight, int step) {
        // Calorie(kcal) = 体重(kg) × 距离(公里) × 1.036
        float walk_calorie = getWalkMileage(height, step) * (float) weight * 1.036f;
        // Example: 5.61 km walked at 60 kg gives 5.61 * 60 * 1.036 ≈ 348.7 kcal.
        return walk_calorie;
    }

    /**
     * 计算跑步的卡路里消耗
     */
    public static float getRunCalorie(int height, int weight, int step) {
        // Calorie(kcal) = 体重(kg) × 距离(公里) × 1.036
        float run_calorie = getRunMileage(height, step) * (float) weight * 1.036f;
        // Running uses getRunMileage, so 8.33 km at 60 kg gives about 517.8 kcal.
        return run_calorie;
    }

    /**
     * 计算睡眠质量
     *
     * @return 睡眠质量，0=好，1=一般，2= 不足，5=无睡眠
     */
    public static int getSleepQuality(int deep_minute, int light_minute) {
        int quality = 0;
        if (deep_minute == 0 && light_minute == 0) {
            quality = 5;
        } else if (deep_minute != 0 && light_minute == 0) {
            quality = 2;
        } else {
            // deep_minute / light_minute is integer division done before the float conversion.
            // Deep 150 and light 100 give 1 and quality 1, while deep 90 and light 100 give 0 and
            // quality 0. light_minute is never 0 here because both zero-light cases are handled
            // above.
            float sleep_value = deep_minute / light_minute;
            if (sleep_value >= 2) {
                quality = 2;
            } else if (sleep_value >= 1) {
                quality = 1;
            }
        }
        return quality;
    }

    /**
     * 获取身高体重OAD消息
     */
    public static String getHeightWeightData(Context context, SharedPreferenceUtil sp) {
        int height = sp.getHeight();
        int weight = sp.getWeight();
        // Height and weight are padded to an even number of hex digits and passed through
        // EncodeUtil.hexAddZero when the payload is joined.
        String height_hex = MessageUtil.addZeroString(Integer.toHexString(height));
        String weight_hex = MessageUtil.addZeroString(Integer.toHexString(weight));
        String target_step_hex = Integer.toHexString(sp.getTargetSteps());
        // Target steps are left-padded to eight hex digits and then reordered by
        // StringUtil.hexStringTurnOverByByte, e.g. 10000 becomes "00002710" before reordering.
        int addZeroCount_0 = 8 - target_step_hex.length();
        for (int count = addZeroCount_0; count > 0; count--) {
            target_step_hex = "0" + target_step_hex;
        }
        target_step_hex = StringUtil.hexStringTurnOverByByte(target_step_hex);
        // 当前步数
        SimpleDateFormat formatter = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        Date curDate = new Date(System.currentTimeMillis());
        String date = formatter.format(curDate);
        StepDB db = new StepDB(context);
        StepInfo step = db.selectStepByDay(date);
        db.close();
        // Today's total is run plus walk from the StepDB row keyed by the Constants.DATE_FORMAT
        // date, the same key step data is stored under. It is padded and reordered like the
        // target.
        int now_step_count = step.getRun_step() + step.getWalk_step();
        String now_step_hex = Integer.toHexString(now_step_count);
        int addZeroCount = 8 - now_step_hex.length();
        for (int i = addZeroCount; i > 0; i--) {
            now_step_hex = "0" + now_step_hex;
        }
        now_step_hex = StringUtil.hexStringTurnOverByByte(now_step_hex);
        // 身高, 体重, 00(占位), 目标步数, 当前时间点的步数
        String data = EncodeUtil.hexAddZero(height_hex) + EncodeUtil.hexAddZero(weight_hex) + "0000"
                + target_step_hex + now_step_hex;
        Log.e("===================", "data:  " + data);
        return data;
    }

    /**
     * 获取2008 各种参数配置
     */
    public static String getConfigure2008Data(SharedPreferenceUtil sp) {
        // Builds a 32-bit flag word. Bits 0 and 1 mark phone and SMS reminders on when either
        // their shake or icon option is on; bits 4 and 5 hold the shake options and bits 8 and 9
        // the icon options.
        int i = 0;
        // 0:手机来电提醒开启
        // 1:短信提醒开启
        if (sp.getPhoneShakeRemindEnable() || sp.getPhoneIconRemindEnable()) {
            i = replaceBitKto1(i, 0);
            if (sp.getPhoneShakeRemindEnable()) {
                i = replaceBitKto1(i, 4);
            }
            if (sp.getPhoneIconRemindEnable()) {
                i = replaceBitKto1(i, 8);
            }
        }
        if (sp.getSMSShakeEnable() || sp.getSMSIconEnable()) {
            i = replaceBitKto1(i, 1);
            if (sp.getSMSShakeEnable()) {
                i = replaceBitKto1(i, 5);
            }
            if (sp.getSMSIconEnable()) {
                i = replaceBitKto1(i, 9);
            }
        }
        // 手环默认界面
        switch (sp.getBraceletDefaultUI()) {
            // Default screen values 1 to 4 map to bit 12, bit 13, bits 12 and 13, and bit 15; any
            // other value sets none.
            case 1:
                i = replaceBitKto1(i, 12);
                break;
            case 2:
                i = replaceBitKto1(i, 13);
                break;
            case 3:
                i = replaceBitKto1(replaceBitKto1(i, 12), 13);
                break;
            case 4:
                i = replaceBitKto1(i, 15);
                break;
            default:
                break;
        }
        // Bit 16 is set in every result.
        i = replaceBitKto1(i, 16);
        String binaryString = Integer.toBinaryString(i);
        String zeroString = "";
        // The binary form is left-padded to 32 digits because binaryString2hexString rejects
        // lengths that are not a multiple of 8. The loop bound stays fixed because binaryString is
        // reassigned only after the loop.
        for (int j = 0; j < 32 - binaryString.length(); j++) {
            zeroString += "0";
        }
        binaryString = zeroString + binaryString;
        Log.i(TAG, "getConfigure2008Data():" + i + "," + binaryString + ","
                + binaryString2hexString(binaryString));
        binaryString = binaryString2hexString(binaryString);
        // Eight hex digits are reordered by StringUtil.hexStringTurnOverByByte and followed by
        // four zero bytes, 16 hex characters in all. Example: phone shake only with screen 1 sets
        // bits 0, 4, 12 and 16, so i = 0x11011 and the hex before reordering is "00011011".
        return StringUtil.hexStringTurnOverByByte(binaryString) + "00000000";
    }

    /**
     * 将X的第K位置1
     */
    public static int replaceBitKto1(int x, int k) {
        // Java uses only the low five bits of the shift count, so k = 32 sets bit 0.
        return x | (1 << k);
    }

    /**
     * 将X的第K位置0
     */
    public static int replaceBitKto0(int x, int k) {
        // ~(1 << k) keeps every bit except k, e.g. x = 0b1011 and k = 1 give 0b1001.
        return x & (~(1 << k));
    }

    /**
     * 字符串补0
     */
    public static String addNumToZeroString(int num) {
        String addNumToZeroString = "";
        // Pads single-digit values, e.g. 5 gives "05" and 12 gives "12".
        if (num < 10) {
            addNumToZeroString = "0" + num;
        } else {
            addNumToZeroString = num + "";
        }
        return addNumToZeroString;
    }

    public static String intToZeroString(int i) {
        String string = i + "";
        int onumCount = string.length();
        // Pads the decimal form to an even length, so 5 gives "05", 12 stays "12" and 123 gives
        // "0123".
        if (onumCount % 2 == 0) {
            return "" + i;
        } else {
            return "0" + i;
        }
    }

    public static String hexStringToZeroString(String str) {
        String string = str + "";
        int onumCount = string.length();
        // Applies the same even-length padding to a string, e.g. "abc" gives "0abc".
        if (onumCount % 2 == 0) {
            return "" + str;
        } else {
            return "0" + str;
        }
    }

    public static String binaryString2hexString(String bString) {
        // Input must be non-empty and a whole number of 8-digit bytes; otherwise null is returned.
        // Each group of four digits becomes one lowercase hex digit, e.g. "00011110" gives "1e".
        if (bString == null || bString.equals("") || bString.length() % 8 != 0)
            return null;
        StringBuffer tmp = new StringBuffer();
        int iTmp = 0;
        for (int i = 0; i < bString.length(); i += 4) {
            iTmp = 0;
            for (int j = 0; j < 4; j++) {
                // Digit j of the group carries weight 2^(3 - j), so the first digit is the most
                // significant.
                iTmp += Integer.parseInt(bString.substring(i + j, i + j + 1)) << (4 - j - 1);
            }
            tmp.append(Integer.toHexString(iTmp));
        }
        return tmp.toString();
    }

    public static String hexString2binaryString(String hexString) {
        // Odd-length input returns null, and an empty string gives an empty result. Each hex digit
        // becomes four binary digits.
        if (hexString == null || hexString.length() % 2 != 0)
            return null;
        String bString = "", tmp;
        for (int i = 0; i < hexString.length(); i++) {
            tmp = "0000"
                    + Integer.toBinaryString(Integer.parseInt(hexString
                    .substring(i, i + 1), 16));
            // Prefixing "0000" and keeping the last four characters pads short forms, e.g. hex "3"
            // gives "11" and then "0011".
            bString += tmp.substring(tmp.length() - 4);
        }
        return bString;
    }

    /**
     * 将16进制字符串转为位数组
     *
     * @return 位数组，下标0为最低位
     */
    public static int[] hexString2bitArray(String hexString) {
        if (hexString == null || hexString.length() % 2 != 0)
            return null;
        String bString = "", tmp;
        for (int i = 0; i < hexString.length(); i++) {
            tmp = "0000"
                    + Integer.toBinaryString(Integer.parseInt(hexString
                    .substring(i, i + 1), 16));
            bString += tmp.substring(tmp.length() - 4);
        }
        int[] bitArray = new int[bString.length()];
        // Reverses the binary digits so index 0 is the least significant bit of the last hex
        // digit. For example, "01" gives bits "00000001" and an array starting 1, 0, 0.
        for (int i = bString.length() - 1; i >= 0; i--) {
            bitArray[bString.length() - 1 - i] = Integer.parseInt(bString.substring(i, i + 1));
        }
        return bitArray;
    }

    public static String addZeroString(String str) {
        // Prepends one zero to odd-length strings, e.g. "7" gives "07" and "abc" gives "0abc";
        // even-length input comes back unchanged.
        if (str.length() % 2 == 1) {
            str = "0" + str;
        }
        return str;
    }

    /**
     * 比较两个日期大小 date01 < date02 = true; date01 >= date02 = false
     */
    public static boolean compareDate(String date01, String date02) {
        // Both strings must match Constants.DATE_TIME_FORMAT. If either fails to parse, both
        // millisecond values stay 0, the difference is 0 and the result is false.
        SimpleDateFormat sdf = new SimpleDateFormat(Constants.DATE_TIME_FORMAT);
        // 日期转换为毫秒
        long ldate_01 = 0;
        long ldate_02 = 0;
        try {
            Date date_01 = sdf.parse(date01);
            Date date_02 = sdf.parse(date02);
            ldate_01 = date_01.getTime();
            ldate_02 = date_02.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        boolean result;
        // Equal times count as not earlier, so the result is true only when date01 is strictly
        // before date02.
        if (ldate_01 - ldate_02 >= 0) {
            // date02 不晚于 date01，视为历史数据
            result = false;
        } else {
            result = true;
        }
        Log.e("compareDate()", "result : " + result);
        return result;
    }

    // 手环发来的消息–TYPE
    public static final String RE_SPORT_DAY_HEAD = "50";
    public static final String RE_SPORT_HOUR_HEAD = "51";
    public static final String RE_SLEEP_HEAD = "52";
    public static final String RE_OTHER_HEAD = "53";
    public static final String RE_BRACELET_STATUS_HEAD = "54";
    public static final String RE_BRACELET_CONFIG_HEAD = "55";
    public static final String RE_CURRENT_SPORT_SLEEP = "56";
    /**
     * The SEND_GET_* values are plain text names rather than hex payloads.
     */
    public static final String SEND_GET_SPORT_DAY = "SEND_GET_SPORT_DAY";
    public static final String SEND_GET_SPORT_HOUR = "SEND_GET_SPORT_HOUR";
    public static final String SEND_GET_SLEEP_DAY = "SEND_GET_SLEEP_DAY";
    public static final String SEND_GET_CURRENT_SPORT_SLEEP = "SEND_GET_CURRENT_SPORT_SLEEP";

    // 发给手环的消息–TYPE
    //个人信息
    public static final String SEND_PERSONAL_HEAD = "A00101";
    public static final String SEND_OTHER_RANGE_HEAD = "A4010104";
    //查看运动
    public static final String SEND_PHONE_STATUS_SPORT = "A5010101000000";
    //查看睡眠
    public static final String SEND_PHONE_STATUS_SLEEP = "A5010100010000";
    public static final String SEND_PHONE_STATUS_BACK = "A5010100000000";
    //拍照
    public static final String SEND_PHONE_STATUS_CAMERA = "A5010100000001";
    public static final String SEND_CLOCK_SET_HEAD = "A20101";
    // 设置睡眠时间
    public static final String SEND_SLEEP_TIME_SET_HEAD = "A30101";
    // 查询手环信息
    public static final String SEND_GET_3 = "A6010153";
    public static final String SEND_GET_BRACELET_STATUS = "A6010154";
    public final static String SEND_APP_STATUS_HEAD="A50101";
    // 绑定与解绑
    public static final String SEND_BOUND_HEAD = "A80101";
    public static final String SEND_OTHER_UNBOUND = "000000000000";
    // 查找手环
    public static final String SEND_OTHER_FIND_ON = "01";
    public static final String SEND_OTHER_FIND_OFF = "00";
    // 短信提醒
    public static final String SEND_OTHER_SMS_ON = "01";
    public static final String SEND_OTHER_SMS_OFF = "00";
    // 来电提醒
    public static final String SEND_OTHER_PHONE_COME_ON = "01";
    public static final String SEND_OTHER_PHONE_COME_OFF = "00";
    // 闹钟提醒
    public static final String SEND_OTHER_ALARM_ON = "01";
    public static final String SEND_OTHER_ALARM_OFF = "00";
    // 开启oad
    public static final String SEND_OTHER_OAD1_ON = "A401010501";
    public static final String SEND_OTHER_OAD1_OFF = "A401010500";
    public static final String SEND_OTHER_OAD2_ON = "A401010601";
    public static final String SEND_OTHER_OAD2_OFF = "A401010600";
}
