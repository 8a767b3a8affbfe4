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

public class addrule extends Activity {

    Button processButton;
    EditText inputField;
    String ruleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_rule_activity);
        inputField = findViewById(R.id.inputtext);

        processButton = findViewById(R.id.process);

        // The set of rules is stored under the same key as the file name.
        final SharedPreferences prefs = getSharedPreferences("allrules", MODE_PRIVATE);

        processButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                    IptablesRunner newIptablesRunner = new IptablesRunner();
                    ruleText = inputField.getText().toString();
                    if (!newIptablesRunner.execute (ruleText).isEmpty()) {
                        Toast.makeText(getApplicationContext(), "Not blocked!", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Copied into a new set because the set returned by getStringSet must not be
                    // changed in place.
                    Set<String> arrayRule = new HashSet<>(prefs.getStringSet("allrules",new HashSet<String>()));
                    arrayRule.add(ruleText);

                    SharedPreferences.Editor editor = prefs.edit();
                    // clear then put rewrites the file with only this key; commit writes
                    // synchronously.
                    editor.clear();
                    editor.putStringSet("allrules",arrayRule);
                    editor.commit();

                    //Send a message to the user
                    Toast.makeText(getApplicationContext(), "Blocked!", Toast.LENGTH_SHORT).show();

            }

        });

    }

    /**
     * Sends an iptables command to a root shell through its standard input and waits for it; the
     * returned string is empty when the rule was added, else it tells what failed.
     */
    public class IptablesRunner{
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
                // No space after -s; the quoted word is joined to it, so the shell passes -s and
                // the address as one argument.
                addrule = "iptables -A INPUT -s" + quoted + " -j DROP\n";
                inputStream.writeBytes(addrule);

                exit = "exit\n";
                // exit ends the root shell after the one command so the process can finish.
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
