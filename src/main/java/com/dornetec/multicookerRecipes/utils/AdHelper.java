package com.dornetec.multicookerRecipes.utils;

import android.app.Activity;

import com.appodeal.ads.Appodeal;
import com.dornetec.multicookerRecipes.R;

/**
 * Sets up Appodeal for the banner, interstitial and native ads that the screens show.
 */
public class AdHelper {
    private final Activity activity;

    public AdHelper(Activity activity) {
        this.activity = activity;
        Appodeal.initialize(activity, activity.getString(R.string.appodeal_app_key),
                Appodeal.INTERSTITIAL | Appodeal.BANNER | Appodeal.NATIVE);
    }

    public void showInterstitial() {
        Appodeal.show(activity, Appodeal.INTERSTITIAL);
    }
}
