/*
 * Checks the boot path end to end: a boot broadcast starts getsavedrules. That in turn starts the
 * four replay services and shows a service-category foreground notification. Each replay service
 * then turns its stored text back into a drop rule in the chain file.
 */
package com.alralia.wgandroidfirewallfree;

import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BootReplayTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void bootCompletedStartsGetsavedrules() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast is delivered on the main looper, so it is idled before started services
        // are inspected.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(getsavedrules.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void getsavedrulesStartsTheFourReplayServicesInTheForeground() {
        getsavedrules dispatcher = Robolectric.setupService(getsavedrules.class);

        // The services must start in this order: IP, TCP, UDP, URL.
        for (Class<?> replay : new Class<?>[] {savedIprules.class, savedTcprules.class, savedUdprules.class, savedUrlrules.class}) {
            assertEquals(replay.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        }
        Notification notification = shadowOf(dispatcher).getLastForegroundNotification();
        assertEquals(R.drawable.notificon, notification.getSmallIcon().getResId());
        assertEquals(Notification.CATEGORY_SERVICE, notification.category);
    }

    @Test
    public void replayServicesPutTheStoredRulesBack() throws Exception {
        // An empty chain means only the replayed rules can match.
        IptablesChain.set();
        // Each row is a service, its preference file and key, and the protocol part of its rule;
        // IP and URL have none.
        Object[][] replays = {{savedIprules.class, "allrules", ""}, {savedTcprules.class, "tcprules", " -p tcp"},
                {savedUdprules.class, "udprules", " -p udp"}, {savedUrlrules.class, "urlrules", ""}};
        for (int i = 0; i < replays.length; i++) {
            RuleScreensTest.store((String) replays[i][1], "10.2." + i + ".1");
            Robolectric.setupService((Class<? extends Service>) replays[i][0]);
        }

        for (int i = 0; i < replays.length; i++) {
            // The services do not wait for su, so each rule is waited for, up to 10 seconds.
            IptablesChain.awaitRule(IptablesChain.rule("10.2." + i + ".1", replays[i][2]), true);
        }
    }
}
