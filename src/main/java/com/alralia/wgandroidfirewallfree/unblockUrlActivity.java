/*
 * Lets the user unblock an address. On a button press the typed text goes to RuleRemover, which
 * deletes the matching iptables INPUT DROP rule through a root shell. Only when that call returns
 * no error text is the same string also removed from the "urlrules" string set in shared
 * preferences.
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

public class unblockUrlActivity extends Activity {

    EditText inputText;
    Button processButton;
    String url;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unblock_url_activity);

        inputText = (EditText) findViewById(R.id.inputtext);
        processButton = (Button) findViewById(R.id.process);

        processButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                RuleRemover RR = new RuleRemover();
                url = inputText.getText().toString();
                // An empty result from removeRule counts as success, and any returned text leaves
                // the stored set untouched.
                if (!RR.removeRule(url).isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Not unblocked!", Toast.LENGTH_SHORT).show();
                    return;
                }
                SharedPreferences prefs = getSharedPreferences("urlrules", MODE_PRIVATE);
                // The set is edited as a copy because the set returned by getStringSet must not be
                // modified in place.
                Set<String> urlrules = new HashSet<String>(prefs.getStringSet("urlrules", new HashSet<String>()));
                urlrules.remove(url);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putStringSet("urlrules", urlrules);
                // commit writes synchronously, so the preference change is stored before the toast
                // appears.
                editor.commit();
                Toast.makeText(getApplicationContext(), "Unblocked!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Removes a DROP rule for a source address from iptables.
     */
    public class RuleRemover {
        /**
         * Returns an empty string when the input fails the pattern or the command finishes with
         * status zero. Otherwise it returns the exit status or the caught exception text.
         */
        public String removeRule(String url) {
            StringBuffer s = new StringBuffer();
            // Only host names, IP addresses and CIDR ranges are passed to the root shell
            if (url == null || !url.matches("[A-Za-z0-9.:/\\-]+")) {
                return s.toString();
            }
            Process p = null;
            try {
                p = Runtime.getRuntime().exec("su");
                DataOutputStream os = new DataOutputStream(p.getOutputStream());
                os.writeBytes("iptables -D INPUT -s" + url + " -j DROP" + "\n");
                // Closing the root shell lets waitFor below return instead of blocking on an open
                // shell.
                os.writeBytes("exit\n");
                os.flush();
                p.getInputStream();
                // su exits with the status of iptables, or fails when root access is denied.
                if (p.waitFor() != 0) s.append("su exited with ").append(p.exitValue());
            } catch (Exception e) {
                e.printStackTrace();
                s.append(e);
            } finally {
                // Runs even after an exception, so the su process is not left running.
                if (p != null) p.destroy();
            }
            return s.toString();
        }
    }
}
