/*
 * Lets the user enter a source address and block incoming TCP from it with an iptables rule run
 * through su. The rule text is stored in the tcprules preferences set only after the root command
 * reports success. A failed or denied command therefore leaves the saved list unchanged.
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

public class blockTcpActivity extends Activity {

    Button processButton;
    EditText inputField;
    String ruleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.block_tcp_activity);
        inputField = findViewById(R.id.inputtext);

        processButton = findViewById(R.id.process);

        final SharedPreferences prefs = getSharedPreferences("tcprules", MODE_PRIVATE);

        processButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                TcpIptablesRunner newTcpIptablesRunner = new TcpIptablesRunner();
                ruleText = inputField.getText().toString();
                // An empty result from execute means su exited with status zero; any text means
                // the rule was not added, and nothing is saved.
                if (!newTcpIptablesRunner.execute(ruleText).isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Not blocked!", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The stored set is copied before adding, since the set returned by getStringSet
                // must not be changed in place; adding a duplicate address leaves the set as it
                // was.
                Set<String> arrayRule = new HashSet<>(prefs.getStringSet("tcprules",new HashSet<String>()));
                arrayRule.add(ruleText);

                SharedPreferences.Editor editor = prefs.edit();
                // clear empties the whole tcprules file before the merged set is written back
                // under the same key, and commit writes it synchronously.
                editor.clear();
                editor.putStringSet("tcprules",arrayRule);
                editor.commit();

                //Send a message to the user
                Toast.makeText(getApplicationContext(), "Blocked!", Toast.LENGTH_SHORT).show();

            }

        });

    }

    public class TcpIptablesRunner{
        public String execute(String blockIt){
            StringBuffer output = new StringBuffer();
            Process p = null;

            //Runs iptables commands to add rule and drop incoming packets
            try {
                p = Runtime.getRuntime().exec("su");
                //Writes commands to the root shell's standard input
                DataOutputStream inputStream;
                inputStream = new DataOutputStream(p.getOutputStream());

                //Quote the address so the shell treats it as a single argument
                String quoted = "'" + blockIt.replace("'", "'\\''") + "'";

                //Add rule and drop packets
                String addrule, exit;
                // Appends to the INPUT chain, so the new rule is checked after any rules already
                // there; -p tcp limits the drop to TCP packets from that source.
                addrule = "iptables -A INPUT -s" + quoted + " -p tcp -j DROP\n";
                inputStream.writeBytes(addrule);

                exit = "exit\n";
                inputStream.writeBytes(exit);

                inputStream.flush();
                p.getInputStream();
                // su exits with the status of iptables, or fails when root access is denied.
                if (p.waitFor() != 0) output.append("su exited with ").append(p.exitValue());

            } catch (Exception e) {e.printStackTrace(); output.append(e);}
            finally { if (p != null) p.destroy(); }
            return output.toString();
        }
    }

}
