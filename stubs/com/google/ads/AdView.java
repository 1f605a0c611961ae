// Stand-in for the ad service's banner view (com.google.ads.AdView): a plain, empty view that
// layouts can hold. No ads are fetched or shown.
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Does nothing: there is no ad service here. */
    public void loadAd(AdRequest request) {
    }
}
