package com.alralia.wgandroidfirewallfree;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (not a test): launches the app as the launcher does and prints each row of its list.
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // This is the launcher activity from the manifest. Without one it is null and the next
        // line throws.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // The launcher must be a ListActivity for its rows to be read.
        ListActivity main = (ListActivity) Robolectric.buildActivity(launcher, launch).setup().get();

        ListAdapter rows = main.getListAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            // A null convertView makes the adapter build a fresh row each time.
            TextView row = rows.getView(i, null, main.getListView()).findViewById(R.id.appStatus);
            // Rows can span several lines, so a blank line separates them.
            System.out.println(row.getText() + "\n");
        }
    }
}
