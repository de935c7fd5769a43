// Stand-in for the Tapjoy SDK, which no registry here serves: only the members that the activities call.
package com.tapjoy;

public interface TJPlacementVideoListener {
	void onVideoStart(TJPlacement placement);

	void onVideoError(TJPlacement placement, String message);

	void onVideoComplete(TJPlacement placement);
}
