/*
 * Starts the four replay services savedIprules, savedTcprules, savedUdprules and savedUrlrules,
 * each of which re-adds one stored set of iptables rules, then puts itself in the foreground and
 * stops. On Android O and later it uses startForegroundService, which requires each started
 * service to call startForeground soon after; each of the four does so in its own onCreate. It
 * keeps no state and cannot be bound.
 */
package com.alralia.wgandroidfirewallfree;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;

public class getsavedrules extends Service {

    public getsavedrules() {

    }

    @RequiresApi(Build.VERSION_CODES.O)
    public void startForegroundNotification() {
        // All five services use this same channel id and name; creating a channel whose id already
        // exists does not add a second one.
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

        // Id 2 keeps this notification apart from those the replay services post on Android O and
        // later (4, 6, 8 and 10).
        startForeground(2, notification);
    }

    @Override
    public void onCreate() {

        super.onCreate();

        Intent iPrules, tCprules, uDprules, uRLrules;

        iPrules = new Intent(getsavedrules.this, savedIprules.class);
        tCprules = new Intent(getsavedrules.this, savedTcprules.class);
        uDprules = new Intent(getsavedrules.this, savedUdprules.class);
        uRLrules = new Intent(getsavedrules.this, savedUrlrules.class);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(iPrules);
            startForegroundService(tCprules);
            startForegroundService(uDprules);
            startForegroundService(uRLrules);
            startForegroundNotification();
        }else {
            startService(iPrules);
            startService(tCprules);
            startService(uDprules);
            startService(uRLrules);
            // Below Android O there is no foreground deadline for started services; this call uses
            // id 1 with an empty notification.
            startForeground(1, new Notification());
        }

        // The work ends once the four starts are requested, so the service stops itself at once
        // while the started services run on their own.
        stopSelf();

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
