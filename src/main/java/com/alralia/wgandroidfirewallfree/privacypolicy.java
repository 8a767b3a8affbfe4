/*
 * Shows the about layout with one button, which opens ReadthePrivacy; that listener is the
 * screen's only behavior.
 */
package com.alralia.wgandroidfirewallfree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class privacypolicy extends Activity {

    private Button urlButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.about_activity);

        urlButton = (Button) this.findViewById(R.id.buttonUrl);

        // Held as a final local so the anonymous listener can use this activity as the intent's
        // context.
        final Context activity = this;

        urlButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                Intent openPolicy = new Intent(activity, ReadthePrivacy.class);
                startActivity(openPolicy);

            }

        });

    }

}
