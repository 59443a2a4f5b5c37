// Stand-in for the AdMob SDK's AdView (an ad service, not rebuilt): a plain view of banner
// size that loads and shows nothing from a network.
package com.google.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class AdView extends View {

	public AdView(Activity activity, AdSize size, String publisherId) {
		super(activity);
		float densidad = activity.getResources().getDisplayMetrics().density;
		setLayoutParams(new ViewGroup.LayoutParams((int) (size.ancho * densidad), (int) (size.alto * densidad)));
	}

	/**
	 * loadAd does nothing in this stub, unlike the SDK's AdView, which requests an ad over the
	 * network.
	 */
	public void loadAd(AdRequest request) {
	}
}
