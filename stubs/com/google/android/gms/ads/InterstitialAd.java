// Stand-in for the ad SDK's InterstitialAd (the SDK can't be had here): no ad server is reached;
// a loaded ad is "shown" by a log line.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	/**
	 * Loaded at once here; the SDK loads asynchronously.
	 */
	public void loadAd(AdRequest request) {
		loaded = true;
	}

	public void show() {
		if (loaded) {
			Log.i("InterstitialAd", "interstitial ad shown");
		}
	}
}
