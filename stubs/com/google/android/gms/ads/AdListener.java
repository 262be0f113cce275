// Stand-in for the ad SDK's AdListener (the SDK can't be had here): the callbacks that an ad view reports to.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
