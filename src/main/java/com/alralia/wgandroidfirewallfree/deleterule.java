/*
 * Removes an address rule when the button is pressed. It runs iptables -D through a root shell for
 * the typed source. Only when that succeeds does it drop the same text from the "allrules" set
 * that savedIprules replays, so a failed delete leaves the stored rule to be re-added.
 */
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

public class deleterule extends Activity {

	EditText inputText;
	Button processButton;
	String ruleText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.delete_rule_activity);

		inputText = (EditText) this.findViewById(R.id.inputtext);
		processButton = (Button) this.findViewById(R.id.process);

		processButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				DeleteRuleCommand du = new DeleteRuleCommand();
				ruleText = inputText.getText().toString();

				// A non-empty result means su, iptables or the process call failed; the toast
				// shows and the stored set is left as it was.
				if (!du.applyRule(ruleText).isEmpty()) {
					Toast.makeText(getApplicationContext(), "Not unblocked!", Toast.LENGTH_SHORT).show();
					return;
				}

				SharedPreferences prefs = getSharedPreferences("allrules", MODE_PRIVATE);

				Set<String> set = prefs.getStringSet("allrules",
						new HashSet<>());
				// The set from getStringSet must not be modified in place, so the removal works on
				// a copy; text that is not in the set leaves it unchanged.
				Set<String> setNew = new HashSet<>(set);

				setNew.remove(ruleText);

				SharedPreferences.Editor editor = prefs.edit();
				editor.putStringSet("allrules", setNew);
				editor.commit();

				Toast.makeText(getApplicationContext(), "Unblocked!", Toast.LENGTH_SHORT).show();

			}

		});

	}

	public class DeleteRuleCommand {

		/**
		 * Deletes the first INPUT rule matching this source with no -p flag, so TCP or UDP rules
		 * for the source are not matched. A rule a'b is sent as -s'a'\''b', which the shell joins
		 * into the single argument -sa'b. Returns an empty string on exit status 0, else "su
		 * exited with N" or the exception text.
		 */
		public String applyRule(String ruleText) {

			StringBuffer output = new StringBuffer();
			Process p = null;

			try {

				p = Runtime.getRuntime().exec("su");
				DataOutputStream oos = new DataOutputStream(
						p.getOutputStream());
				// quote the rule so the root shell takes it as a single argument
				oos.writeBytes("iptables -D INPUT -s'" + ruleText.replace("'", "'\\''") + "' -j DROP\n");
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
