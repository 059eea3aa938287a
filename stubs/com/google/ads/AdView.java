/// Stand-in for the old AdMob banner SDK's AdView (an ad service, not rebuilt here):
/// a plain grey view of the banner's size in its place, showing no ads
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

public class AdView extends View {
	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		float density = activity.getResources().getDisplayMetrics().density;
		setLayoutParams(new ViewGroup.LayoutParams((int) (adSize.width * density), (int) (adSize.height * density)));
		setBackgroundColor(Color.DKGRAY);
	}

	/**
	 * Empty in this stub; AdMob's loadAd fetches an ad.
	 */
	public void loadAd(AdRequest request) {
	}
}
