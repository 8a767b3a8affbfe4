// Stand-in for the support library's notification helper, which this code calls b, with its
// builder b.b_2: only the members that the replay services call, handed on to
// android.app.Notification.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.content.Context;

public class b {

    public static class b_2 {
        private final Notification.Builder builder;

        public b_2(Context context, String channelId) {
            builder = new Notification.Builder(context, channelId);
        }

        public b_2 a(boolean ongoing) {
            builder.setOngoing(ongoing);
            return this;
        }

        public b_2 b(int smallIcon) {
            builder.setSmallIcon(smallIcon);
            return this;
        }

        public b_2 a(int priority) {
            builder.setPriority(priority);
            return this;
        }

        public b_2 a(String category) {
            builder.setCategory(category);
            return this;
        }

        public Notification a() {
            return builder.build();
        }
    }
}
