/*
 * Posts status-bar notifications on one app channel: a single progress notification that is
 * replaced in place, and message notifications that each get a new id. The constructor creates the
 * channel on Android O and later. The private builder applies the shared icon, texts, ongoing flag
 * and optional tap intent used by both kinds.
 */
package com.dormenix.shoplittlecat.pad.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import com.dormenix.shoplittlecat.pad.R;

/**
 * 通知栏：下载进度与推送消息
 */
public class NotificationUtils {

    private static final String CHANNEL_ID = "shoplittlecat";
    /**
     * A fixed id, so each progress update replaces the previous one and clearNotificationProgress
     * removes it.
     */
    private static final int PROGRESS_ID = 1;
    /**
     * Static, so ids keep rising across instances: the first message uses 100 and the next 101, so
     * successive messages do not replace one another or the progress notification at id 1.
     */
    private static int messageId = 100;

    private Context context;
    private NotificationManager manager;
    /**
     * 常驻通知，用户无法划掉
     */
    private boolean ongoing;

    public NotificationUtils(Context context, boolean ongoing) {
        this.context = context;
        this.ongoing = ongoing;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26; creating a channel whose id already exists
        // is allowed by the platform.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    private Notification.Builder builder(String title, String content, PendingIntent intent) {
        // Builders before API 26 take no channel id.
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
        builder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(content)
                .setOngoing(ongoing);
        if (intent != null) {
            builder.setContentIntent(intent);
        }
        return builder;
    }

    public void sendNotificationProgress(String title, String content, int progress, PendingIntent intent) {
        // Progress is on a 0-100 scale, so 45 shows the bar 45% full; setOnlyAlertOnce keeps later
        // updates under the same id silent.
        manager.notify(PROGRESS_ID, builder(title, content, intent)
                .setOnlyAlertOnce(true)
                .setProgress(100, progress, false)
                .build());
    }

    public void clearNotificationProgress() {
        manager.cancel(PROGRESS_ID);
    }

    public void sendNotification(String title, String content, PendingIntent intent) {
        // Auto-cancel removes each message once the user taps it.
        manager.notify(messageId++, builder(title, content, intent).setAutoCancel(true).build());
    }
}
