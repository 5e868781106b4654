/*
 * Keeps the service's single foreground notification: the constructor builds it with three action
 * buttons and starts foreground, and notify later rewrites its texts under the same ID. Buttons
 * broadcast to NotificationActionReceiver with the chosen action in an extra, and tapping the body
 * opens Main2Activity in a fresh task.
 */
package com.valvirel.watasiha.multitimer.Timer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.valvirel.watasiha.multitimer.Main2Activity;
import com.valvirel.watasiha.multitimer.R;

public class MyNotification {

    /**
     * Shared by startForeground and notify, so each notify replaces the foreground notification
     * instead of adding a second one.
     */
    private static final int ONGOING_NOTIFICATION_ID = 1;
    static final String ACTION = "action";
    static final String STOP_ALARMS = "stop_alarms";
    static final String CLEAR_ENDED = "clear_ended";
    static final String STOP_APP = "stop_app";
    private NotificationManagerCompat mNotificationManager;
    private NotificationCompat.Builder mBuilder;
    private Service service;
    private String TAG = "MyNotification";

    MyNotification(Service service) {
        this.service = service;
        mNotificationManager = NotificationManagerCompat.from(service);
        mBuilder = makeBuilder();
        // Distinct request codes keep the three PendingIntents apart; their intents differ only in
        // extras, which PendingIntent matching ignores, so equal codes would make every button
        // send the first action.
        addActionButton(STOP_ALARMS, R.drawable.ic_stop_black_24dp, 0);
        addActionButton(STOP_APP, R.drawable.ic_stop_black_24dp, 1);
        addActionButton(CLEAR_ENDED, R.drawable.ic_stop_black_24dp, 2);
        // Runs last, so the first posted notification already has its buttons.
        startForeground();
    }

    private void startForeground() {
        service.startForeground(ONGOING_NOTIFICATION_ID, mBuilder.build());
    }

    private NotificationCompat.Builder getBuilder() {
        final String CHANNEL_ID = "channelId";
        NotificationCompat.Builder builder;
        // From API 26 a notification needs a channel; this one is made silent, with no sound or
        // vibration, before the builder is bound to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = "channelName";
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    channelName, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channel.setVibrationPattern(null);
            channel.setSound(null, null);
            channel.setShowBadge(true);
            NotificationManager manager = service.getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);
            builder = new NotificationCompat.Builder(service, CHANNEL_ID);
        } else {
            builder = new NotificationCompat.Builder(service);
        }
        return builder;
    }

    private NotificationCompat.Builder makeBuilder() {
        NotificationCompat.Builder builder = getBuilder();
        Intent intent = new Intent(service, Main2Activity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(service, 0, intent, 0);
        builder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(service.getString(R.string.how_to_stop_app))
                .setContentText(service.getString(R.string.condition_of_stop_app))
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // VISIBILITY_SECRET keeps the notification off a secure lock screen; the setting
            // exists only from API 21.
            builder.setVisibility(NotificationCompat.VISIBILITY_SECRET);
        }
        return builder;
    }

    /**
     * Reuses the stored builder, so the action buttons and tap intent set up in the constructor
     * stay; summary becomes the expanded text.
     */
    public void notify(String title, String detail, String summary) {
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(detail);
        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(summary));
        mNotificationManager.notify(ONGOING_NOTIFICATION_ID, mBuilder.build());
    }

    private void addActionButton(String action, int icon, int requestCode) {
        Intent intent = new Intent(service, NotificationActionReceiver.class);
        intent.setAction(getBroadcastAction());
        intent.putExtra(ACTION, action);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(service, requestCode, intent, 0);
        // The action constant doubles as the visible button label.
        mBuilder.addAction(icon, action, pendingIntent);
    }

    public static String getBroadcastAction() {
        return "notificationAction";
    }
}
