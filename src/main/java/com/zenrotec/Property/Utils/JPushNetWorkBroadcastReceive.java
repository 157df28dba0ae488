/*
 * Handles push broadcasts by action. On a received notification it plays a bundled sound, reads a
 * "type" field from the JSON extra, and records a cache flag for a fixed set of type values. On an
 * opened notification it stops and releases the player held by this receiver, then opens the
 * Splash screen unless the app's process is ranked as background. The registration and
 * custom-message actions do nothing beyond logging.
 */
package com.zenrotec.Property.Utils;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.zenrotec.Property.Activity.Splash;
import com.zenrotec.Property.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushNetWorkBroadcastReceive extends BroadcastReceiver {
    private Context mContext;
    /**
     * Holds the type most recently parsed from a notification's extra JSON.
     */
    private String type = null;
    private MediaPlayer mediaPlayer1 = new MediaPlayer();
    @Override
    public void onReceive(Context context, Intent intent) {
          mContext=context;
          Bundle bundle = intent.getExtras();
          // Registration broadcasts are accepted but not acted on.
          if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {

          }
         else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
             Log.i("pushdebug", "收到了自定义消息。消息内容是：" + bundle.getString(JPushInterface.EXTRA_MESSAGE));
         }
          else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
              Log.i("pushdebug", "收到了自定义消息。消息内容是：" + bundle.getString(JPushInterface.EXTRA_NOTIFICATION_ACTION_EXTRA));
              System.out.println("收到了通知");
              // Each received notification creates a new player for the bundled sound and plays it
              // at half volume on the music stream.
              mediaPlayer1 = MediaPlayer.create(mContext, R.raw.newmesage);
              mediaPlayer1.setAudioStreamType(AudioManager.STREAM_MUSIC);
              mediaPlayer1.setVolume(0.5f, 0.5f);
              mediaPlayer1.start();
             // If the extra is not valid JSON or lacks a "type" key, JSONException is caught and
             // logged, and nothing is cached.
             String message = bundle.getString(JPushInterface.EXTRA_EXTRA);
              try {
                 JSONObject jsonObject = new JSONObject(message);
                 type = jsonObject.getString("type");
                  Log.i("pushdebug", "type==" + type);
                  // Each recognised type is stored under "TYPE_" plus its value, with the value
                  // itself as data; for example "9" is stored as TYPE_9 = "9". Other types are
                  // only logged.
                  ACache aCache = ACache.get(mContext);
                  if (type.equals("3")) {
                      aCache.put("TYPE_3", type);
                  }
                  if (type.equals("5")) {
                      aCache.put("TYPE_5", type);
                  }
                  if (type.equals("9")) {
                      aCache.put("TYPE_9", type);
                  }
                  if (type.equals("10")) {
                      aCache.put("TYPE_10", type);
                  }
                  if (type.equals("11")) {
                      aCache.put("TYPE_11", type);
                  }
                  if (type.equals("12")) {
                      aCache.put("TYPE_12", type);
                  }
                  if (type.equals("13")) {
                      aCache.put("TYPE_13", type);
                  }
                  if (type.equals("14")) {
                      aCache.put("TYPE_14", type);
                  }

             } catch (JSONException e) {
                 e.printStackTrace();
             }
         }
         else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
              if(mediaPlayer1!=null) {
                  mediaPlayer1.stop();
                  mediaPlayer1.release();
              }
                // NEW_TASK is needed to start an activity from a receiver's context, and CLEAR_TOP
                // removes activities above an existing Splash.
                if(!isBackground(mContext)){
                    Intent i=new Intent(context,Splash.class);//自定义打开的界面
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(i);
                }
     	 }
 }

    /**
     * Looks for the process named after the package and returns true only when its importance
     * equals IMPORTANCE_BACKGROUND. It returns false when no such process is listed or its
     * importance is anything else.
     */
    public static boolean isBackground(Context context) {
        boolean isBackground = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                    isBackground = true;
                    Log.i("pushdebug","后台=="+appProcess.processName);
                }
                else {
                    isBackground = false;
                    Log.i("pushdebug","前台=="+appProcess.processName);
                }
                // Only the first process with a matching name decides the result.
                break;
            }
        }
        return isBackground;
    }
}
