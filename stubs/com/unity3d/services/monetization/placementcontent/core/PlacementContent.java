// Stand-in for Unity's ads SDK (not served here): what a placement holds.
package com.unity3d.services.monetization.placementcontent.core;

public abstract class PlacementContent {
	public abstract String getType();
}
