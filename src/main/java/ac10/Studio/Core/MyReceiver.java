/*
 * Turns alarm broadcasts into a status-bar notification that opens StartupActivity. onReceive
 * reads the "push" switch from the "pushFlag" preferences and acts only on the
 * "alarm.action.broadcast" action, while startPush lets other code raise the same notification
 * directly. Both take the text before the first ";" as the title and show "Alarm" as the body.
 * Both paths share Global.pushTime, so two alarms less than 2000 ms apart produce only one
 * notification, whichever path each arrives through.
 */
package ac10.Studio.Core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import cam.ac.com.R;

import com.obvario.com.main.StartupActivity;
import com.hk.cam.Util.Global;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyReceiver extends BroadcastReceiver {
    private String message;
    private String time;
    private String title;
    private static final String TAG = "MyReceiver";
    private SharedPreferences pushSwichFlag = null;
    private SharedPreferences codeFlag = null;

    /**
     * Shared instance handed out by getInstance, created on its first call without
     * synchronization.
     */
    private static MyReceiver myReceiver;

    public MyReceiver() {

    }

    public static MyReceiver getInstance() {
        if (myReceiver == null) {
            myReceiver = new MyReceiver();
        }
        return myReceiver;
    }

    public void startPush(Context mContext, String msg) {
        long currentTime = System.currentTimeMillis();
        // Throttle: if the last alarm was shown at 10000 ms, a call at 11500 is dropped (1500 <
        // 2000) and one at 12000 is shown. pushTime advances only when a notification is actually
        // shown.
        if (currentTime - Global.pushTime >= 2000) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date curDate = new Date(System.currentTimeMillis());
            String systemDate = formatter.format(curDate);
            // For "Door;42" the title is "Door"; a message without ";" becomes the whole title.
            String[] title_alarmID = msg.split(";");
            title = title_alarmID[0];
            time = systemDate;
            showNotification(mContext, title, "Alarm");
            Global.pushTime = currentTime;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        pushSwichFlag = context.getSharedPreferences("pushFlag", Context.MODE_PRIVATE);
        codeFlag = context.getSharedPreferences("code", Context.MODE_PRIVATE);
        System.out.println("107.....MyReceiver");
        // The switch defaults to true, so notifications stay on until something stores false under
        // "push".
        if (pushSwichFlag.getBoolean("push", true)) {
            if ("alarm.action.broadcast".equals(intent.getAction())) {
                long currentTime = System.currentTimeMillis();
                if (currentTime - Global.pushTime >= 2000) {
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date curDate = new Date(System.currentTimeMillis());
                    String systemDate = formatter.format(curDate);
                    // The broadcast must carry a "message" extra, since the value is split without
                    // a null check.
                    message = bundle.getString("message");
                    String[] title_alarmID = message.split(";");
                    title = title_alarmID[0];
                    // The body is always the fixed text "Alarm"; only the title comes from the
                    // broadcast.
                    message = "Alarm";
                    time = systemDate;
                    showNotification(context, title, message);
                    Global.pushTime = currentTime;
                }
            }
        }
    }

    /**
     * Builds a notification whose tap launches StartupActivity as a launcher entry. It uses the
     * plain Notification builder below Android O and a channel-based NotificationCompat builder
     * from O on.
     */
    private void showNotification(Context mContext, String title, String msg) {
        long when = System.currentTimeMillis();
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(ns);
        Intent notificationIntent = new Intent();
        Bundle mBundle = new Bundle();
        notificationIntent.setClass(mContext, StartupActivity.class);
        notificationIntent.putExtras(mBundle);
        notificationIntent.setAction("android.intent.action.MAIN");
        notificationIntent.addCategory("android.intent.category.LAUNCHER");
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier pending intent matching this
        // one and creates a fresh one on each call.
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,
                notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Below O, DEFAULT_ALL turns on the default sound, vibration and lights, and
            // PRIORITY_HIGH raises the alert level.
            Notification notification = new Notification.Builder(mContext).setSmallIcon(R.drawable.icon).setDefaults(
                    Notification.DEFAULT_ALL).setPriority(Notification.PRIORITY_HIGH).setContentIntent(contentIntent).setContentText(msg).setContentTitle(title).setAutoCancel(true).build();
            // ID 0 is used on both paths, so each new alarm replaces the notification already
            // shown.
            mNotificationManager.notify(0, notification);
        } else {
            System.out.println("107.....showNotification");
            String id = "channel_1";
            String description = "push";
            Bitmap nty_alert = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // From O a notification must name a channel, so "channel_1" is registered before
            // building. Repeating this for an existing ID makes no new channel.
            NotificationChannel channel = new NotificationChannel(id, description, importance);
            mNotificationManager.createNotificationChannel(channel);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, id);
            builder.setSmallIcon(R.drawable.icon)
                    .setLargeIcon(nty_alert)
                    .setContentIntent(contentIntent)
                    .setContentText(msg)
                    .setContentTitle(title)
                    .setAutoCancel(true);
            mNotificationManager.notify(0, builder.build());
        }
    }
}
