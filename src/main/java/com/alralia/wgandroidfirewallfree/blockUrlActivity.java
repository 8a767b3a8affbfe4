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
 * Screen that appends a drop rule for all protocols from the entered source and stores the text in
 * the "urlrules" set, which savedUrlrules replays.
 */
public class blockUrlActivity extends Activity {

	EditText inputText;
	Button processButton;
	String ruleText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.block_url_activity);

		inputText = (EditText) this.findViewById(R.id.inputtext);
		processButton = (Button) this.findViewById(R.id.process);

		final SharedPreferences prefs = getSharedPreferences("urlrules", MODE_PRIVATE);

		processButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				BlockUrlCommand bu = new BlockUrlCommand();
				ruleText = inputText.getText().toString();

				if (!bu.applyRule(ruleText).isEmpty()) {
					Toast.makeText(getApplicationContext(), "Not blocked!", Toast.LENGTH_SHORT).show();
					return;
				}

				// The rule is added to a copy because the returned set must not be modified. A
				// duplicate entry leaves the set unchanged.
				Set<String> set = prefs.getStringSet("urlrules",
						new HashSet<String>());
				Set<String> s = new HashSet<>(set);


				s.add(ruleText);

				SharedPreferences.Editor editor = prefs.edit();
				// clear() wipes the whole "urlrules" file before the merged set is put back, and
				// commit() blocks until it is written.
				editor.clear();
				editor.putStringSet("urlrules", s);
				editor.commit();

				Toast.makeText(getApplicationContext(), "Blocked!",
						Toast.LENGTH_SHORT).show();



			}

		});

	}

	public class BlockUrlCommand {

		/**
		 * The command has no -p flag, so it drops every protocol. The return value is an empty
		 * string when the rule was added, else it tells what failed.
		 */
		public String applyRule(String ruleText) {

			StringBuffer output = new StringBuffer();
			Process p = null;

			try {

				p = Runtime.getRuntime().exec("su");
				DataOutputStream oos = new DataOutputStream(
						p.getOutputStream());
				// quote the rule so the root shell takes it as a single argument
				oos.writeBytes("iptables -A INPUT -s'" + ruleText.replace("'", "'\\''") + "' -j DROP\n");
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
