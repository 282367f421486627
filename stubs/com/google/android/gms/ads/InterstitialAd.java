// Stand-in for Google's AdMob SDK (not served here): no ad is fetched or drawn; a load is ready at once,
// and show logs the ad, uses it up and closes it.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
	private boolean loaded;
	private AdListener listener;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		Log.i("InterstitialAd", "loaded");
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		Log.i("InterstitialAd", "shown");
		loaded = false;
		if (listener != null) listener.onAdClosed();
	}
}
