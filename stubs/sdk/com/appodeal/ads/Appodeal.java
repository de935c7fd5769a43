// Stand-in for the Appodeal SDK, which no registry here serves: only the member that the activities call.
package com.appodeal.ads;

import android.app.Activity;
import android.util.Log;

public class Appodeal {
	// Shows nothing and says so.
	public static boolean show(Activity activity, int adTypes) {
		Log.i("Appodeal", "stand-in: no ad shown");
		return false;
	}
}
