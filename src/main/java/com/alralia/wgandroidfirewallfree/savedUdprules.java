/*
 * Re-adds every rule in the "udprules" preference set to the INPUT chain as a DROP rule limited to
 * UDP, then goes to the foreground and stops itself. blockUdpActivity adds entries to the set only
 * after its own iptables call succeeds, and unblockUdpActivity removes them after a successful
 * delete. Each rule gets its own root shell that receives one iptables -A line and exit, with no
 * status read back.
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

public class savedUdprules extends Service {

    public savedUdprules() {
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

        startForeground(8, notification);
    }

    @Override
    public void onCreate() {

        super.onCreate();

        SharedPreferences prefs = getSharedPreferences("udprules", Context.MODE_PRIVATE);

        Set<String> set = prefs.getStringSet("udprules",
                new HashSet<>());
        // The loop works on a copy because the set from getStringSet must not be modified; an
        // empty set leads straight to the foreground and stop steps.
        Set<String> setNew = new HashSet<>(set);

        if (set != null) {
            for (String ruleText : setNew) {

                Log.d("success", ruleText);

                // Each rule has its own try, so one failing rule is printed and the others are
                // still sent.
                try {

                    // A rule a'b becomes -s'a'\''b', joined by the shell into -sa'b. The line
                    // matches the one blockUdpActivity sends, so every run appends another copy of
                    // each rule.
                    Process p = Runtime.getRuntime().exec("su");
                    DataOutputStream oos = new DataOutputStream(p.getOutputStream());
                    // quote the rule so the root shell takes it as a single argument
                    oos.writeBytes("iptables -A INPUT -s'" + ruleText.replace("'", "'\\''") + "' -p udp -j DROP\n");
                    oos.writeBytes("exit\n");
                    oos.flush();
                    p.getInputStream();
                    Log.d("success", p.toString());

                } catch (Exception ex) {

                    ex.printStackTrace();

                }
            }
        }

        // Needed even with no rules, since on Android O and later getsavedrules used
        // startForegroundService; the id is 8 there and 7 below O.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundNotification();
        }else {
            startForeground(7, new Notification());
        }

        // All rules are sent by now, so the service stops itself right after going to the
        // foreground.
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
