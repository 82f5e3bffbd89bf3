/*
 * Handles JPush broadcasts for the app. Registration, custom messages and arriving notifications
 * are only logged. A tapped notification has its extras JSON parsed into a JPush object. That
 * object then either opens the detail screen directly through openInternal, or is passed to
 * SplashActivity when no task of this app is found. On a connection change, the user's aliases and
 * the device tags are sent to JPush.
 */
package com.melvavio.htreader.receive;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.melvavio.htreader.MyApp;
import com.melvavio.htreader.activity.ClassNotificationDetailActivity;
import com.melvavio.htreader.activity.SplashActivity;
import com.melvavio.htreader.resourse.ResDetailActivity;
import com.melvavio.htreader.util.DateUtils;
import com.melvavio.htreader.util.GsonUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = "MyReceiver";
    private NotificationManager nm;

    @Override
    public void onReceive(Context context, Intent intent) {

        // The notification service is cached in the field after the first broadcast this receiver
        // instance gets.
        if (null == nm) {
            nm = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }
        Bundle bundle = intent.getExtras();
        Log.e(TAG, "onReceive - " + intent.getAction());

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            Log.e(TAG, "JPush 用户注册成功" + regId);

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Log.e(TAG, "接受到推送下来的自定义消息");

        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
                .getAction())) {
            Log.e(TAG, "接受到推送下来的通知");
            receivingNotification(context, bundle);

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
                .getAction())) {
            Log.e(TAG, "用户点击打开了通知");
            openNotification(context, bundle);

        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            Log.i(TAG, "registration_id:" + JPushInterface.getRegistrationID(context));
            // Three aliases are set from the current MyApp user fields, each call with its own
            // second argument. They are sent again on every connection change.
            JPushInterface.setAlias(context, 0, String.valueOf(MyApp.USER_ID));
            JPushInterface.setAlias(context, 1, String.valueOf(MyApp.USER_NAME));
            JPushInterface.setAlias(context, 2, String.valueOf(MyApp.NICK_NAME));

            // The tags are the platform, the app version name and code, and the SDK level. Being a
            // Set, equal strings collapse into one tag.
            Set<String> set = new HashSet<>();
            set.add("android");
            set.add(MyApp.instance.getApkVersionName());
            set.add(String.valueOf(MyApp.instance.getApkVersionCode()));
            set.add(String.valueOf(Build.VERSION.SDK_INT));
            JPushInterface.setTags(context, 0, set);
        }
    }

    /**
     * Only logs the title, alert text and extras; nothing is shown or stored here.
     */
    private void receivingNotification(Context context, Bundle bundle) {
        String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
        Log.e(TAG, " title : " + title);
        String message = bundle.getString(JPushInterface.EXTRA_ALERT);
        Log.e(TAG, "message : " + message);
        String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
        Log.e(TAG, "extras : " + extras);
    }

    private void openNotification(Context context, Bundle bundle) {

        String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
        JPush push = null;
        // If the extras cannot be parsed, the tap is ignored and nothing is opened.
        try {
            push = GsonUtils.from(extras, JPush.class);
        } catch (Exception e) {
            return;
        }
        if (isForeground(context)) {
            openInternal(context, push);
        } else {
            Intent intent = new Intent(context, SplashActivity.class);
            // SplashActivity receives the parsed push under the extra key "push".
            intent.putExtra("push", push);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

    }


    /**
     * Returns true when any listed task has a base activity from this package. This includes tasks
     * sitting in the background, not only one that is on screen.
     */
    private boolean isForeground(Context context) {
        boolean isForeground = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfos = am.getRunningTasks(Integer.MAX_VALUE);
        for (ActivityManager.RunningTaskInfo taskInfo : taskInfos) {
            if (taskInfo.baseActivity.getPackageName().equals(context.getPackageName())) {
                isForeground = true;
                break;
            }
        }
        return isForeground;
    }

    public static void openInternal(Context context, JPush push) {
        JPush.InfoBean bean = push.getInfo();
        Intent intent1 = new Intent();
        // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity, as in a
        // broadcast receiver.
        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Appends the push id to a comma list keyed by user and push type. For example, user 7,
        // type 3 and ids 42 then 43 store ",42,43" under "7_3". commit writes it before the
        // activity starts.
        String key = MyApp.USER_ID + "_" + bean.getPushType();
        String value = MyApp.sp.getString(key, "") + "," + bean.getPkid();
        MyApp.sp.edit().putString(key, value).commit();
        // Push type 8 opens the resource detail screen; every other type opens the class
        // notification detail screen.
        if (bean.getPushType() != 8) {
            //班级通知
            intent1.setClass(context, ClassNotificationDetailActivity.class);
            intent1.putExtra("pkId", String.valueOf(bean.getPkid()));
            intent1.putExtra("title", push.getTitle());
            intent1.putExtra("time", bean.getPushTime());
        } else {
            //资源
            intent1.setClass(context, ResDetailActivity.class);
            intent1.putExtra("type", bean.getType());
            intent1.putExtra("url", bean.getUrl());
            intent1.putExtra("type", bean.getType());
            intent1.putExtra("name", bean.getFileName());
            intent1.putExtra("pkId", String.valueOf(bean.getPkid()));
            // The resource branch formats createTime through DateUtils.stampToDate, while the
            // notification branch passes pushTime unchanged.
            intent1.putExtra("time", DateUtils.stampToDate(bean.getCreateTime()));
            intent1.putExtra("title", bean.getTitle());
        }
        context.startActivity(intent1);
    }

}
