// Stand-in for the Google Mobile Ads SDK (not served by any registry here): what the interstitial,
// rewarded and app-open ads share. Showing answers later on the main looper: shown, impression,
// the reward (rewarded only), dismissed; a second show of the same ad fails.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.rewarded.RewardItem;

public abstract class FullScreenAd
{
    private FullScreenContentCallback callback;
    private boolean shown;

    public void setFullScreenContentCallback(FullScreenContentCallback callback)
    {
        this.callback = callback;
    }

    protected void present(OnUserEarnedRewardListener rewardListener)
    {
        final boolean again = shown;
        shown = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            FullScreenContentCallback cb = callback != null ? callback : new FullScreenContentCallback() {};
            if (again) {
                cb.onAdFailedToShowFullScreenContent(new AdError(3, "The ad has already been shown.", "com.google.android.gms.ads"));
                return;
            }
            cb.onAdShowedFullScreenContent();
            cb.onAdImpression();
            if (rewardListener != null)
                rewardListener.onUserEarnedReward(new RewardItem() {});
            // Dismisses at once; the SDK waits for the user to close the ad.
            cb.onAdDismissedFullScreenContent();
        });
    }
}
