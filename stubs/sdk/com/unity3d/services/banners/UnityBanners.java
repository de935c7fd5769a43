// Stand-in for the Unity Ads SDK, which no registry here serves: only the members that the activities call.
// A banner load hands the listener a plain empty view.
package com.unity3d.services.banners;

import android.app.Activity;
import android.view.View;

public class UnityBanners {
	private static IUnityBannerListener listener;

	public static void setBannerListener(IUnityBannerListener bannerListener) {
		listener = bannerListener;
	}

	public static void loadBanner(Activity activity, String placementId) {
		listener.onUnityBannerLoaded(placementId, new View(activity));
	}

	public static void destroy() {
	}
}
