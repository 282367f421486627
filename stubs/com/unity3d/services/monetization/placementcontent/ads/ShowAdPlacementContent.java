// Stand-in for Unity's ads SDK (not served here): show plays no video; it logs the placement and tells
// the listener that the ad started and was completed.
package com.unity3d.services.monetization.placementcontent.ads;

import android.app.Activity;
import android.util.Log;

import com.unity3d.ads.UnityAds;
import com.unity3d.services.monetization.placementcontent.core.PlacementContent;

public class ShowAdPlacementContent extends PlacementContent {
	private final String placementId;

	public ShowAdPlacementContent(String placementId) {
		this.placementId = placementId;
	}

	@Override
	public String getType() {
		return "SHOW_AD";
	}

	public void show(Activity activity, IShowAdListener listener) {
		Log.i("UnityMonetization", "shown " + placementId);
		if (listener == null) return;
		listener.onAdStarted(placementId);
		listener.onAdFinished(placementId, UnityAds.FinishState.COMPLETED);
	}
}
