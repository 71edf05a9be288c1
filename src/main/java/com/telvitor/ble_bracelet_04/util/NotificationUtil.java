/*
 * Posts a vibrating, auto-dismissing notification with the given title and text; tapping it sends
 * a broadcast with a BringToFront action.
 */
package com.telvitor.ble_bracelet_04.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.telvitor.ble_bracelet_04.R;

public class NotificationUtil {
    public static void notifys(Context context, String title, String content) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_icon_notification)
                .setContentTitle(title)
                .setContentText(content);
        // 点击通知时发送的广播
        Intent targetIntent = new Intent("com.telvitor.bracelet_03.receiver.BringToFront");
        // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse one PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                targetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // 点击通知后消失
        mBuilder.setAutoCancel(true);
        // 设置通知的点击事件
        mBuilder.setContentIntent(pendingIntent);
        // 振动提醒
        mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = mBuilder.build();
        // The fixed id 1 makes each call replace the previous notification instead of adding
        // another.
        mNotificationManager.notify(1, notification);
    }
}
