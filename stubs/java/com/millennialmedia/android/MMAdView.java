/*
 * Stand-in for Millennial Media's ad view (an ad service, not rebuilt here): a View that shows no
 * ad and so takes no room. callForAd() tells the listener, where one is set, that the request failed.
 */
package com.millennialmedia.android;

import android.app.Activity;
import android.view.View;

import java.util.Hashtable;

public class MMAdView extends View {

	public interface MMAdListener {
		void MMAdFailed(MMAdView adView);

		void MMAdClickedToNewBrowser(MMAdView adView);

		void MMAdClickedToOverlay(MMAdView adView);

		void MMAdOverlayLaunched(MMAdView adView);

		void MMAdRequestIsCaching(MMAdView adView);

		void MMAdReturned(MMAdView adView);
	}

	private MMAdListener listener;

	public MMAdView(Activity context, String apid, String adType, boolean testMode, Hashtable<String, String> metaValues) {
		// apid, adType, testMode and metaValues go unused here, while the SDK sends them with its
		// ad requests.
		super(context);
	}

	public void setListener(MMAdListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(0, 0);
	}

	public void callForAd() {
		if (listener != null)
			listener.MMAdFailed(this);
	}
}
