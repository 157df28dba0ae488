// Stand-in for the JPush SDK (not served): the receiver whose callbacks the app overrides. No push
// arrives from anywhere; a broadcast sent to the subclass with one of JPush's actions calls the
// matching callback: REGISTRATION -> onRegister, MESSAGE_RECEIVED -> onMessage,
// NOTIFICATION_RECEIVED -> getNotification (title, alert and extra from JPush's extra names).
// RECEIVE_MESSAGE (the action the SDK sends the app's JPushMessageReceiver, declared in the
// manifest) carries the same extras: a registration id, a message or a notification's alert.
package cn.jpush.android.service;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;

public class JPushMessageReceiver extends BroadcastReceiver {
    private static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_RECEIVE_MESSAGE.equals(action)) {
            if (intent.hasExtra("cn.jpush.android.REGISTRATION_ID")) {
                action = JPushInterface.ACTION_REGISTRATION_ID;
            } else if (intent.hasExtra(JPushInterface.EXTRA_MESSAGE)) {
                action = JPushInterface.ACTION_MESSAGE_RECEIVED;
            } else if (intent.hasExtra("cn.jpush.android.ALERT")) {
                action = JPushInterface.ACTION_NOTIFICATION_RECEIVED;
            }
        }
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(action)) {
            onRegister(context, intent.getStringExtra("cn.jpush.android.REGISTRATION_ID"));
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)) {
            CustomMessage message = new CustomMessage();
            message.title = intent.getStringExtra("cn.jpush.android.TITLE");
            message.message = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
            message.extra = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
            onMessage(context, message);
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(action)) {
            NotificationMessage message = new NotificationMessage();
            message.notificationTitle = intent.getStringExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");
            message.notificationContent = intent.getStringExtra("cn.jpush.android.ALERT");
            message.notificationExtras = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
            getNotification(context, message);
        }
    }

    public void onRegister(Context context, String registrationId) {
    }

    /** null: no notification of the SDK's own. */
    public Notification getNotification(Context context, NotificationMessage notificationMessage) {
        return null;
    }

    public void onMessage(Context context, CustomMessage customMessage) {
    }

    /**
     * Never called by this stub's onReceive, while the real SDK calls it with the result of
     * setAlias.
     */
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
    }
}
