/*
 * Handles push-service broadcasts by their action string. Registration IDs and custom messages are
 * only logged. An arriving notification is reposted as a system notification on the JPush channel,
 * and a sound is played. Opening a notification stops that sound and starts Home unless the
 * process is judged to be in the background. The Context and the MediaPlayer are instance fields,
 * so the stop on open reaches only a player started by the same receiver instance.
 */
package com.zenrotec.Property.Utils.JPush;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.zenrotec.Property.Activity.Home;
import com.zenrotec.Property.R;

import java.util.List;

public class JPushNetWorkBroadcastReceive extends BroadcastReceiver {

    /**
     * Assigned at the start of each onReceive; createNotificationChannel reads it, so it must be
     * set before that call.
     */
    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        Bundle bundle = intent.getExtras();
        Log.d(TAG, "action==" + intent.getAction());

        // Broadcasts without extras are ignored, whatever their action.
        if (bundle != null) {
            if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
                String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
                Log.d(TAG, "接收 Registration ID : " + regId);
            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
                //自定义消息
                String message = bundle.getString("cn.jpush.android.MESSAGE");
                Log.i(TAG, "ACTION_MESSAGE_RECEIVED:" + message);
            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                //接收到通知
                String title = bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");
                String content = bundle.getString("cn.jpush.android.ALERT");

                Log.e(TAG, "ACTION_NOTIFICATION_RECEIVED:" + content);

                // Channels exist only from Android O; on older versions the channel id given to
                // the builder is ignored.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    createNotificationChannel("JPush", "推送消息", NotificationManager.IMPORTANCE_HIGH);
                }
                Intent intent1 = new Intent(mContext, Home.class);
                PendingIntent pintent = PendingIntent.getActivity(mContext, 0, intent1, 0);

                NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                Notification notification = new NotificationCompat.Builder(mContext,"JPush")
                        .setAutoCancel(true)
                        .setContentTitle(title)
                        .setContentText(content)
                        .setSmallIcon(R.mipmap.app_ic)
                        .setContentIntent(pintent)
                        .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.app_ic))
                        .build();
                if (notificationManager != null) {
                    // The fixed id 1 makes each new notification replace the previous one instead
                    // of adding another.
                    notificationManager.notify(1, notification);
                }
                // Kept in mPlayer so the opened-notification branch can stop it; each received
                // notification assigns a new player to the field.
                mPlayer = MediaPlayer.create(mContext, R.raw.newmesage);
                mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mPlayer.setVolume(0.5f, 0.5f);
                mPlayer.start();
            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                //点击通知
                if (mPlayer != null) {
                    mPlayer.stop();
                    mPlayer.release();
                }
                if (!isBackground(mContext)) {
                    Intent intent2 = new Intent(context,Home.class);//唤起一个界面。
                    // NEW_TASK is required to start an activity from a non-Activity context;
                    // CLEAR_TOP closes activities stacked above an existing Home.
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mContext.startActivity(intent2);
                }
            }
        }
    }

    private static final String TAG = "JIGUANG";
    private MediaPlayer mPlayer = new MediaPlayer();

    /**
     * 判断App是否是后台
     */
    public static boolean isBackground(Context context) {
        //获取ActivityManager
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Starts false, so a missing ActivityManager, or no process named after the package,
        // counts as foreground.
        boolean isBackground = false;
        //获取当前的运行的进程
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.processName.equals(context.getPackageName())) {
                    // Only an importance exactly equal to IMPORTANCE_BACKGROUND gives true;
                    // foreground, visible and service levels all give false.
                    if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                        isBackground = true;
                    }
                    // Only the process named exactly like the package is checked; processes with a
                    // suffixed name never match.
                    break;
                }
            }
        }
        return isBackground;
    }

    /**
     * Called for every arriving notification; creating a channel whose id already exists does not
     * add a second one.
     */
    private void createNotificationChannel(String channelId, String channelName, int importance) {
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);

        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }

    }
}
