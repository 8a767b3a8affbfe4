/*
 * Re-adds every address rule in the "allrules" preference set to the INPUT chain as a DROP rule
 * with no -p flag, then goes to the foreground and stops itself. getsavedrules starts it, and
 * deleterule removes entries from the same set. Each rule gets its own root shell that receives
 * one iptables -A line and exit; the service reads no status from any shell.
 */
package com.alralia.wgandroidfirewallfree;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.io.DataOutputStream;
import java.util.HashSet;
import java.util.Set;

public class savedIprules extends Service {

    public savedIprules() {
    }

    @RequiresApi(Build.VERSION_CODES.O)
    public void startForegroundNotification() {
        String CHANNEL_ID = "com.alralia.wgandroidfirewallfree";
        String CHANNEL_NAME = "My Background Service";
        NotificationChannel chan = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_NONE);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);


        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
        notificationBuilder.setOngoing(true);
        notificationBuilder.setSmallIcon(R.drawable.notificon);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        notificationBuilder.setCategory(NotificationCompat.CATEGORY_SERVICE);
        Notification notification = notificationBuilder.build();

        startForeground(4, notification);
    }

    @Override
    public void onCreate() {

        super.onCreate();

        SharedPreferences prefs = getSharedPreferences("allrules", Context.MODE_PRIVATE);

        Set<String> set = prefs.getStringSet("allrules",
                new HashSet<>());
        // Iteration uses a copy because the set from getStringSet must not be modified; with no
        // stored rules the loop does not run and only the foreground and stop steps happen.
        Set<String> setNew = new HashSet<>(set);

        if (set != null) {
            for (String ruleText : setNew) {

                Log.d("success", ruleText);

                // One try per rule, so an exception for one rule is printed and the loop moves on
                // to the next rule.
                try {

                    // A rule a'b is sent as -s'a'\''b', which the shell joins into -sa'b. Because
                    // the command is -A, each run appends another copy of every rule, even one
                    // already in the chain.
                    Process p = Runtime.getRuntime().exec("su");
                    DataOutputStream oos = new DataOutputStream(p.getOutputStream());
                    // quote the rule so the root shell takes it as a single argument
                    oos.writeBytes("iptables -A INPUT -s'" + ruleText.replace("'", "'\\''") + "' -j DROP\n");
                    oos.writeBytes("exit\n");
                    oos.flush();
                    p.getInputStream();
                    Log.d("success", p.toString());

                } catch (Exception ex) {

                    ex.printStackTrace();

                }
            }
        }

        // Runs even when no rules were applied, because on Android O and later getsavedrules
        // started this service with startForegroundService; the id is 4 there and 3 below O.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundNotification();
        }else {
            startForeground(3, new Notification());
        }

        // The rules are already sent, so the service ends right after going to the foreground.
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
