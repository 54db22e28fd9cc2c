// Stand-in for the ad SDK's AdRequest (outside code that can't be had here):
// an empty request that AdView.loadAd takes. It asks for nothing.
package com.google.ads;

public class AdRequest {

	public AdRequest() {
	}
}
