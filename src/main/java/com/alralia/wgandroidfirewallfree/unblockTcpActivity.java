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
 * Screen that deletes a TCP drop rule for the entered source and removes the text from "tcprules",
 * so savedTcprules no longer replays it.
 */
public class unblockTcpActivity extends Activity {

	EditText inputText;
	Button processButton;
	String ruleText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.unblock_tcp_activity);

		inputText = (EditText) this.findViewById(R.id.inputtext);
		processButton = (Button) this.findViewById(R.id.process);

		processButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				UnblockTcpCommand du = new UnblockTcpCommand();
				ruleText = inputText.getText().toString();

				if (!du.applyRule(ruleText).isEmpty()) {
					Toast.makeText(getApplicationContext(), "Not unblocked!", Toast.LENGTH_SHORT).show();
					return;
				}

				SharedPreferences prefs = getSharedPreferences("tcprules", MODE_PRIVATE);

				Set<String> set = prefs.getStringSet("tcprules",
						new HashSet<String>());
				// The set is copied before removal. Absent text leaves it unchanged, and other
				// keys in the file stay because nothing is cleared.
				Set<String> setNew = new HashSet<>(set);

				setNew.remove(ruleText);

				SharedPreferences.Editor editor = prefs.edit();
				editor.putStringSet("tcprules", setNew);
				editor.commit();

				Toast.makeText(getApplicationContext(), "Unblocked!", Toast.LENGTH_SHORT).show();

			}

		});

	}

	public class UnblockTcpCommand {

		/**
		 * -D with -p tcp matches only rules added with the TCP flag. IP or UDP rules for the same
		 * source stay. The result is empty when the rule was deleted, else it tells what failed.
		 */
		public String applyRule(String ruleText) {

			StringBuffer output = new StringBuffer();
			Process p = null;

			try {

				p = Runtime.getRuntime().exec("su");
				DataOutputStream oos = new DataOutputStream(
						p.getOutputStream());
				// quote the rule so the root shell takes it as a single argument
				oos.writeBytes("iptables -D INPUT -s'" + ruleText.replace("'", "'\\''") + "' -p tcp -j DROP\n");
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
