// Stand-in for Google's ad SDK listener, which can't be had here: the stand-in ads never call it.
package com.google.android.gms.ads;

/**
 * Only onAdLoaded exists here; the SDK's AdListener also has callbacks such as onAdFailedToLoad
 * and onAdClosed.
 */
public abstract class AdListener {

	public void onAdLoaded() {
	}
}
