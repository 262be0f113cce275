// Stand-in for the ad SDK's AdSize (the SDK can't be had here): a banner's height in dp.
package com.google.android.gms.ads;

public class AdSize {

	/**
	 * Fixed at 50 dp here; the SDK's smart banner height varies with screen height.
	 */
	public static final AdSize SMART_BANNER = new AdSize(50);

	final int heightDp;

	AdSize(int heightDp) {
		this.heightDp = heightDp;
	}
}
