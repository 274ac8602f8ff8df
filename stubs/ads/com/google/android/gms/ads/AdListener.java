// Stand-in for the Google Mobile Ads listener, which no registry serves: the callbacks the app overrides.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdOpened() {
	}
}
