// Stand-in for Google's AdMob SDK (not served here): nothing to start.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
	public static void initialize(Context context, String appId) {
	}
}
