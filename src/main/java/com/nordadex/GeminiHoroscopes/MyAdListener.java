package com.nordadex.GeminiHoroscopes;

import android.util.Log;

import com.millennialmedia.android.MMAdView;

/**
 * Millennial ad callbacks. Every event is ignored except for overlay launches, which are logged.
 */
public class MyAdListener implements MMAdView.MMAdListener {

    @Override
    public void MMAdFailed(MMAdView adView) { /* Ad request failed. */  }

    @Override
    public void MMAdClickedToNewBrowser(MMAdView adView) { /* User clicked ad. */  }
    
    @Override
    public void MMAdClickedToOverlay(MMAdView adView) { /* User clicked ad. */  }
    
    @Override
    public void MMAdOverlayLaunched(MMAdView adView) {
        Log.i("AndroidRssReader", "Millennial Ad Overlay Launched" );
    }

    @Override
    public void MMAdRequestIsCaching(MMAdView adView) { /* Ad is being cached on the device. */  }

    @Override
    public void MMAdReturned(MMAdView adView) { /* Ad successfully loaded. */  }
}
