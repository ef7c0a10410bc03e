// Stand-in for the Google Mobile Ads SDK (not served by any registry here): an interstitial ad.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.MobileAds;

public class InterstitialAd extends FullScreenAd
{
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback)
    {
        MobileAds.load(adUnitId, new InterstitialAd(), callback);
    }

    public void show(Activity activity)
    {
        // Unlike the SDK, ignores the activity.
        present(null);
    }
}
