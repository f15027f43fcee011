// Stand-in for the Appodeal ad SDK's native ad view (see com/appodeal/ads/Appodeal.java): an
// empty view, as the stand-in never loads an ad to fill it.
package com.appodeal.ads.native_ad.views;

import android.content.Context;
import android.widget.FrameLayout;

import com.appodeal.ads.NativeAd;

public class NativeAdViewContentStream extends FrameLayout {
    public NativeAdViewContentStream(Context context, NativeAd nativeAd) {
        super(context);
    }
}
