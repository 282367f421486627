// Stand-in for Unity's ads SDK (not served here): the finish states of a shown ad.
package com.unity3d.ads;

public class UnityAds {
	public enum FinishState { ERROR, SKIPPED, COMPLETED }
}
