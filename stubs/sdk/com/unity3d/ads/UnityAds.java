// Stand-in for the Unity Ads SDK, which no registry here serves: only the members that the activities call.
// A load reports the placement loaded; a show reports its start and then its completion, or its failure when a test
// sets showError; a test may set the completion state too. No ad is fetched or shown.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;

public class UnityAds {
	public enum UnityAdsLoadError { INTERNAL_ERROR }

	public enum UnityAdsShowError { INTERNAL_ERROR }

	public enum UnityAdsShowCompletionState { SKIPPED, COMPLETED }

	public static UnityAdsShowCompletionState completion = UnityAdsShowCompletionState.COMPLETED;
	public static UnityAdsShowError showError;

	public static void initialize(Context context, String gameId, boolean testMode) {
	}

	public static void load(String placementId, IUnityAdsLoadListener listener) {
		listener.onUnityAdsAdLoaded(placementId);
	}

	/**
	 * Calls back before returning. The real SDK calls back later, once the ad has played.
	 */
	public static void show(Activity activity, String placementId, IUnityAdsShowListener listener) {
		if (showError != null) {
			listener.onUnityAdsShowFailure(placementId, showError, "not shown");
			return;
		}
		listener.onUnityAdsShowStart(placementId);
		listener.onUnityAdsShowComplete(placementId, completion);
	}
}
