package com.alralia.wgandroidfirewallfree;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.HashSet;

/**
 * Shows the stored texts of the four rule sets, each under its kind.
 */
public class showrule extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		StringBuilder text = new StringBuilder();
		String[][] kinds = {{"IP", "allrules"}, {"TCP", "tcprules"}, {"UDP", "udprules"}, {"URL", "urlrules"}};
		for (String[] kind : kinds) {
			// The heading is written even for an empty or missing set. Rules come in the set's
			// iteration order, not the order they were stored.
			text.append(kind[0]).append(":\n");
			// Each set is stored under the same key as its file name.
			for (String rule : getSharedPreferences(kind[1], MODE_PRIVATE).getStringSet(kind[1], new HashSet<String>())) {
				text.append("  ").append(rule).append('\n');
			}
		}

		TextView rules = new TextView(this);
		rules.setPadding(32, 32, 32, 32);
		rules.setText(text);
		// The ScrollView lets a long list scroll; it takes only one child.
		ScrollView scroll = new ScrollView(this);
		scroll.addView(rules);
		setContentView(scroll);

	}
}
