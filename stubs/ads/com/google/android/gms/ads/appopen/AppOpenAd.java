// Stand-in for the Google Mobile Ads SDK (not served by any registry here): an app-open ad.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.MobileAds;

public class AppOpenAd extends FullScreenAd
{
    public static void load(Context context, String adUnitId, AdRequest request, AppOpenAdLoadCallback callback)
    {
        MobileAds.load(adUnitId, new AppOpenAd(), callback);
    }

    public void show(Activity activity)
    {
        // Unlike the SDK, ignores the activity.
        present(null);
    }

    public abstract static class AppOpenAdLoadCallback extends AdLoadCallback<AppOpenAd>
    {
    }
}
