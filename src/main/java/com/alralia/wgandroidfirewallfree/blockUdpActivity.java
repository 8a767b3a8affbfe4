package com.alralia.wgandroidfirewallfree;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.DataOutputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * Screen that appends a UDP drop rule for the entered source and stores the entered text in the
 * "udprules" preference set, which savedUdprules replays.
 */
public class blockUdpActivity extends Activity {

	EditText inputText;
	Button processButton;
	String ruleText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.block_udp_activity);

		inputText = (EditText) this.findViewById(R.id.inputtext);
		processButton = (Button) this.findViewById(R.id.process);

		final SharedPreferences prefs = getSharedPreferences("udprules", MODE_PRIVATE);

		processButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				BlockUdpCommand bu = new BlockUdpCommand();
				ruleText = inputText.getText().toString();

				if (!bu.applyRule(ruleText).isEmpty()) {
					Toast.makeText(getApplicationContext(), "Not blocked!", Toast.LENGTH_SHORT).show();
					return;
				}

				// Sets returned by SharedPreferences must not be changed in place, so the rule
				// goes into a copy. Entering the same text twice leaves one entry.
				Set<String> set = prefs.getStringSet("udprules",
						new HashSet<String>());
				Set<String> s = new HashSet<>(set);


				s.add(ruleText);

				SharedPreferences.Editor editor = prefs.edit();
				// clear() removes every key in this preference file before the merged set is
				// written back, and commit() writes synchronously.
				editor.clear();
				editor.putStringSet("udprules", s);
				editor.commit();

				Toast.makeText(getApplicationContext(), "Blocked!",
						Toast.LENGTH_SHORT).show();

			}

		});

	}

	public class BlockUdpCommand {

		/**
		 * Each call opens its own root shell and exits it after one command. The returned string is
		 * empty when the rule was added, else it tells what failed.
		 */
		public String applyRule(String ruleText) {

			StringBuffer output = new StringBuffer();
			Process p = null;

			try {

				p = Runtime.getRuntime().exec("su");
				DataOutputStream oos = new DataOutputStream(
						p.getOutputStream());
				// quote the rule so the root shell takes it as a single argument
				oos.writeBytes("iptables -A INPUT -s'" + ruleText.replace("'", "'\\''") + "' -p udp -j DROP\n");
				oos.writeBytes("exit\n");
				oos.flush();
				p.getInputStream();
				// su exits with the status of iptables, or fails when root access is denied.
				if (p.waitFor() != 0) output.append("su exited with ").append(p.exitValue());

			} catch (Exception ex) {

				ex.printStackTrace();
				output.append(ex);

			} finally {
				if (p != null) p.destroy();
			}

			return output.toString();

		}

	}
}
