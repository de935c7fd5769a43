// Stand-in for the Tapjoy SDK, which no registry here serves: only the members that the activities call.
package com.tapjoy;

public class TapjoyAppSettings {
	public static final String TAG = "TapjoyAppSettings";
}
