// Stand-in for the Google Mobile Ads SDK (not served by any registry here): keeps the global request
// configuration and answers every ad load later on the main looper. An ad unit id of the form
// ca-app-pub-<digits>/<digits> fills; any other fails as invalid.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

public class MobileAds
{
    private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();

    public static RequestConfiguration getRequestConfiguration()
    {
        return requestConfiguration;
    }

    public static void setRequestConfiguration(RequestConfiguration configuration)
    {
        requestConfiguration = configuration;
    }

    static void answer(String adUnitId, Runnable filled, Consumer<LoadAdError> failed)
    {
        new Handler(Looper.getMainLooper()).post(() -> {
            // The SDK can also fail for network or no fill.
            if (adUnitId != null && adUnitId.matches("ca-app-pub-\\d+/\\d+"))
                filled.run();
            else
                failed.accept(new LoadAdError(1, "Invalid ad unit id: " + adUnitId, "com.google.android.gms.ads"));
        });
    }

    /** Loads a full-screen ad for the callback; the interstitial, rewarded and app-open loads go through here. */
    public static <AdT> void load(String adUnitId, AdT ad, AdLoadCallback<AdT> callback)
    {
        answer(adUnitId, () -> callback.onAdLoaded(ad), callback::onAdFailedToLoad);
    }
}
