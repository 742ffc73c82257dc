/*
 * Each start posts one notification built from the intent's "text" extra and a pending intent that
 * opens InitActivity, then the service stops itself at once. On Android 8 and later the
 * notification goes through a channel that is created on every start; creating an existing channel
 * again does not duplicate it.
 */
package com.garbevan.finddifnature;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

/**
 * Started by the reminder alarms InitActivity sets: posts a notification with the intent's "text"
 * extra that opens InitActivity, then stops.
 */
public class MyAlarmService extends Service {

    private static final String CHANNEL_ID = "reminders";
    /**
     * A fixed id, so each new reminder replaces the previous one still shown.
     */
    private static final int NOTIFICATION_ID = 1;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String text = intent.getStringExtra("text");
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Intent openIntent = new Intent(this, InitActivity.class);
        // Needed because the activity is started from a context that is not an activity.
        openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        // SDK 31+ requires a mutability flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            pendingFlags |= PendingIntent.FLAG_IMMUTABLE;
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent across starts.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, openIntent, pendingFlags);

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channel);
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
        manager.notify(NOTIFICATION_ID, builder.build());

        stopSelf();
        // Not restarted if the system kills it, since the work is already done.
        return START_NOT_STICKY;
    }
}
