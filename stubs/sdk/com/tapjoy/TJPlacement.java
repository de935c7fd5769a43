// Stand-in for the Tapjoy SDK, which no registry here serves: only the members that the activities call.
// Not connected, a placement never has content.
package com.tapjoy;

public class TJPlacement {
	private final String name;

	TJPlacement(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setVideoListener(TJPlacementVideoListener listener) {
	}

	public void requestContent() {
	}

	public boolean isContentAvailable() {
		return false;
	}

	public void showContent() {
	}
}
