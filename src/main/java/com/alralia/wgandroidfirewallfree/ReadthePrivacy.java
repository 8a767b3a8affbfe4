/*
 * Shows a fixed privacy-policy web page in the WebView from the privacypolicy_activity layout,
 * with JavaScript enabled before the page is loaded.
 */
package com.alralia.wgandroidfirewallfree;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class ReadthePrivacy extends Activity
{
    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacypolicy_activity);

        webView = (WebView) findViewById(R.id.webView1);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.loadUrl("https://privacy.example/privacy-policy.html");
    }
}
