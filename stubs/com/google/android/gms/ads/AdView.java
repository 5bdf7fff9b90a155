/*
 * Stand-in for the ad service's view, which no registry serves here. loadAd fetches nothing: the
 * ad is the view's own blank area, and it is reported loaded to the listener at once.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	private AdListener mAdListener;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(AdListener adListener) {
		mAdListener = adListener;
	}

	public void loadAd(AdRequest adRequest) {
		if (mAdListener != null)
			mAdListener.onAdLoaded();
	}
}
