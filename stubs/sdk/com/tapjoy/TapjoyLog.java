// Stand-in for the Tapjoy SDK, which no registry here serves: only the members that the activities call.
package com.tapjoy;

import android.util.Log;

public class TapjoyLog {
	public static void i(String tag, String message) {
		Log.i(tag, message);
	}
}
