// Stand-in for the ad SDK's NativeExpressAdView: no ad network is reachable, so it loads nothing
// and shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeExpressAdView extends FrameLayout {

    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing here even without an ad size or unit id, where the SDK throws
     * IllegalStateException.
     */
    public void loadAd(AdRequest request) {
    }
}
