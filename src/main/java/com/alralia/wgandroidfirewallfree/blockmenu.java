/*
 * Shows a menu of four buttons, each opening one screen for adding a blocking rule: addrule for
 * addresses, then the TCP, UDP and URL screens. Before the buttons are wired it starts the ads SDK
 * and shows an interstitial at once if one is already loaded. No data goes to the started screens;
 * each intent names only its target class.
 */
package com.alralia.wgandroidfirewallfree;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public class blockmenu extends Activity {

	Button ipButton;
	Button tcpButton;
	Button udpButton;
	Button urlButton;

	/**
	 * Placement id passed to UnityAds.show when an ad is ready.
	 */
	private String adPlacement = "interstitial";
	// Get access to AdsListener
	private final AdsListener adsListener = new AdsListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.block_activity);

		// Setup Unity Ads
		UnityAds.initialize(this, "YOUR_UNITY_GAME_ID", adsListener);
		// The ad shows only if one is loaded by this point; otherwise initialize is called a
		// second time with the same listener, and because that listener ignores every callback,
		// nothing on this screen shows the ad later.
		if (UnityAds.isReady())
			UnityAds.show(this, (adPlacement));
		else
			UnityAds.initialize(this, "YOUR_UNITY_GAME_ID", adsListener);

		ipButton = (Button) this.findViewById(R.id.blockip);
		tcpButton = (Button) this.findViewById(R.id.blocktcp);
		udpButton = (Button) this.findViewById(R.id.blockudp);
		urlButton = (Button) this.findViewById(R.id.blockurl);

		ipButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent addrule = new Intent(blockmenu.this, addrule.class);

				startActivity(addrule);

			}

		});

		tcpButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent addrule = new Intent(blockmenu.this,
						blockTcpActivity.class);

				startActivity(addrule);

			}

		});

		udpButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent addrule = new Intent(blockmenu.this,
						blockUdpActivity.class);

				startActivity(addrule);

			}

		});

		urlButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent urlrule = new Intent(blockmenu.this, blockUrlActivity.class);

				startActivity(urlrule);

			}

		});

	}

	/**
	 * Receives ad lifecycle callbacks; all four bodies are empty, so ready, start, finish and
	 * error events have no effect here.
	 */
	private class AdsListener implements IUnityAdsListener {
		@Override
		public void onUnityAdsReady(String zoneId) {
		}

		@Override
		public void onUnityAdsStart(String zoneId) {
		}

		@Override
		public void onUnityAdsFinish(String zoneId, UnityAds.FinishState result) {
		}

		@Override
		public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
		}
	}
}
