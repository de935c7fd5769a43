// Stand-in for the Tapjoy SDK, which no registry here serves: only the members that the activities call.
// Nothing calls connect, so it is never connected.
package com.tapjoy;

import android.app.Activity;

public class Tapjoy {
	public static void setActivity(Activity activity) {
	}

	public static TJPlacement getPlacement(String name, TJPlacementListener listener) {
		return new TJPlacement(name);
	}

	public static boolean isConnected() {
		return false;
	}
}
