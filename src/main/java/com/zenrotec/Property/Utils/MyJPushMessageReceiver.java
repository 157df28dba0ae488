/*
 * Handles JPush callbacks. Registration ids, custom messages and alias results are logged and
 * passed on to the superclass. getNotification posts its own notification that opens Home, plays a
 * sound, and then still returns the superclass's notification.
 */
package com.zenrotec.Property.Utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.zenrotec.Property.Activity.Home;
import com.zenrotec.Property.R;

public class MyJPushMessageReceiver extends JPushMessageReceiver {

    /**
     * Replaced by a new player from MediaPlayer.create each time getNotification runs.
     */
    private MediaPlayer mPlayer = new MediaPlayer();

    @Override
    public void onRegister(Context context, String s) {
        super.onRegister(context, s);
        Log.e("JIGUANG", s);
    }

    @Override
    public Notification getNotification(Context context, NotificationMessage notificationMessage) {
        Log.e("JIGUANG getNotification", notificationMessage.toString());
        Intent intent = new Intent(context, Home.class);
        Intent intent1 = intent;
        // Request code 0 and flags 0 give every notification the same PendingIntent for Home.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent1, 0);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification mNotify;

        // Built on the "JPush" channel id with the app icon as both small and large icon;
        // auto-cancel removes the notification when it is tapped.
        NotificationCompat.Builder builder1 = new NotificationCompat.Builder(context,
                "JPush")
                .setAutoCancel(true)
                .setContentTitle(notificationMessage.notificationTitle)
                .setContentText(notificationMessage.notificationContent)
                .setSmallIcon(R.mipmap.app_ic)
                .setContentIntent(pendingIntent)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.app_ic));
        mNotify = builder1.build();
        if (manager != null) {
            // The fixed id 1 makes a newer notification replace one still shown instead of
            // stacking.
            manager.notify(1, mNotify);
        }
        mPlayer = MediaPlayer.create(context, R.raw.newmesage);
        mPlayer.setAudioStreamType(3);
        mPlayer.setVolume(0.5f, 0.5f);
        mPlayer.start();
        return super.getNotification(context, notificationMessage);
    }

    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        Log.e("JIGUANG onMessage", customMessage.toString());
        super.onMessage(context, customMessage);
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        Log.e("JIGUANG", jPushMessage.toString());
        super.onAliasOperatorResult(context, jPushMessage);
    }
}
