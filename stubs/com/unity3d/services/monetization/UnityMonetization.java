// Stand-in for Unity's ads SDK (not served here): initialize makes the placement "video" ready.
package com.unity3d.services.monetization;

import android.app.Activity;

import com.unity3d.services.monetization.placementcontent.ads.ShowAdPlacementContent;
import com.unity3d.services.monetization.placementcontent.core.PlacementContent;

public class UnityMonetization {
	private static boolean initialized;

	public static void initialize(Activity activity, String gameId, Object listener, boolean testMode) {
		initialized = true;
	}

	public static boolean isReady(String placementId) {
		return initialized && "video".equals(placementId);
	}

	public static PlacementContent getPlacementContent(String placementId) {
		return new ShowAdPlacementContent(placementId);
	}
}
