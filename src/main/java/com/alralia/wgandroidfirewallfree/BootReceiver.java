package com.alralia.wgandroidfirewallfree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Starts getsavedrules when the device has booted, so the stored rules that iptables lost are put
 * back.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent replay = new Intent(context, getsavedrules.class);
        // From Android 8.0 a receiver cannot start a background service; the service must then
        // call startForeground soon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(replay);
        } else {
            context.startService(replay);
        }
    }
}
