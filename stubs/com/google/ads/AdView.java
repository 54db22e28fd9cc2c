// Stand-in for the ad SDK's AdView (outside code that can't be had here):
// a banner that fetches and shows no ads. loadAd only keeps the request as the
// view's tag, so that the host can see that a banner was asked for.
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Unlike the SDK's AdView, loadAd here replaces the view's tag, so any tag the app set on the
 * banner is lost once an ad is requested.
 */
public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		setTag(request);
	}
}
