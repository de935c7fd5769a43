// Stand-in for the Unity Ads SDK, which no registry here serves: only the members that the activities call.
package com.unity3d.ads;

public interface IUnityAdsLoadListener {
	void onUnityAdsAdLoaded(String placementId);

	void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message);
}
