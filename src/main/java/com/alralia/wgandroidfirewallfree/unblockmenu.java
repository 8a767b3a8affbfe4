package com.alralia.wgandroidfirewallfree;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * Menu that routes to the unblock screens: IP goes to deleterule, TCP, UDP and URL to their own
 * activities.
 */
public class unblockmenu extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.unblock_activity);

		open(R.id.unblockip, deleterule.class);
		open(R.id.unblocktcp, unblockTcpActivity.class);
		open(R.id.unblockudp, unblockUdpActivity.class);
		open(R.id.unblockurl, unblockUrlActivity.class);

	}

	/**
	 * buttonId must exist in unblock_activity. Otherwise findViewById gives null and
	 * setOnClickListener throws.
	 */
	private void open(int buttonId, final Class<?> screen) {

		Button button = (Button) this.findViewById(buttonId);

		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// screen must be declared as an activity in the manifest, or startActivity fails.
				startActivity(new Intent(unblockmenu.this, screen));

			}

		});

	}
}
