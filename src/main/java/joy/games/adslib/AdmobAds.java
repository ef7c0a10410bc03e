/*
 * Wraps the Google Mobile Ads SDK for a game whose logic is reached through native callbacks.
 * Banner, interstitial, rewarded and app-open ads each keep their current view or loaded ad in a
 * static field. init stores the activity and layout that later calls dereference, so it must run
 * first. The set...Id methods record unit ids, and SDK work is posted to the UI thread with
 * runOnUiThread. Failed banner, interstitial and rewarded loads schedule a retry on a
 * java.util.Timer whose task leads back to the UI thread, and outcomes reach native code through
 * the static native methods.
 */
package joy.games.adslib;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Extends AdListener only so that m_instance can act as the banner view's listener; all other
 * state and methods are static, giving one ad setup per process.
 */
public class AdmobAds extends AdListener {
    public static Activity _context;
    public static FrameLayout mFrameLayout;

    public static AdView m_adView;
    public static AdmobAds m_instance = new AdmobAds();

    public static RewardedAd m_rewardedAd;

    public static AppOpenAd m_OpendAd;
    public static InterstitialAd m_InterstitialAd;

    /**
     * Every request uses _AppId concatenated with the unit id, and each set...Id method overwrites
     * _AppId, so the last one called decides the prefix for all ad types.
     */
    public static String _AppId = "";
    public static String _AdBannerUnitId = "";
    public static String _AdInterstitialAdUnitId = "";
    public static String _AdRewardUnitId = "";
    public static String _AdOpenScreenUnitId = "";

    /**
     * Each timer is cancelled and nulled before a fresh load of its ad type, which discards any
     * retry still pending; its tasks run on the timer's own thread, not the UI thread.
     */
    public static Timer m_timerForBanner = null;
    public static Timer m_timerForReward = null;
    public static Timer m_timerForInterstitial = null;
    //banner广告是否可见标识
    public static boolean m_bannerVisible = true;

    //banner广告可见区域的高度，像素
    public static int getBannerHeight(){
        int h= 0;
        if (m_adView != null)  {
            h = m_adView.getMeasuredHeight();
        }
        // The measured height is 0 before the banner view is laid out, and no view exists before
        // doLoadBanner, so it falls back to a tenth of the container, e.g. 192 px for a 1920 px
        // layout; mFrameLayout must already be set by init.
        return h==0?(int)(0.1f * mFrameLayout.getHeight()):h;
    }

    /**
     * Declared native, so the bodies come through JNI from the game's native library; calling one
     * before that library is loaded throws UnsatisfiedLinkError.
     */
    public static native void doAwardVideoPlayOK();

    public static native void doAwardVideoPlayError();

    public static native void doAwardVideoClick();

    public static native void OnBannerShowed();

    public static native void doBannerAdClick();

    public static native void doFullAdClick();

    /**
     * Starts from the current global configuration, so settings already made survive, and adds the
     * child-directed tag and the test device list; it affects requests built after the call.
     */
    public static void setOnlyUseKidsAds() {
        // Configure global request configuration.
        RequestConfiguration requestConfiguration =
                MobileAds.getRequestConfiguration()
                        .toBuilder()
                        .setTagForChildDirectedTreatment(
                                RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
                        .setTestDeviceIds(Arrays.asList("9721F1E09CD33B8DCF30A85F27202A0A"))
                        .build();
        MobileAds.setRequestConfiguration(requestConfiguration);
    }

    /**
     * Only the test device list is replaced; toBuilder keeps a child-directed tag set earlier by
     * setOnlyUseKidsAds.
     */
    public static void init(Activity activity, FrameLayout layout) {
        _context = activity;
        mFrameLayout = layout;
        RequestConfiguration.Builder builder = MobileAds.getRequestConfiguration().toBuilder();
        builder.setTestDeviceIds(Arrays.asList("9721F1E09CD33B8DCF30A85F27202A0A"));
        MobileAds.setRequestConfiguration(builder.build());
    }

    /**
     * Only records ids; no banner is requested until doLoadBanner is called.
     */
    public static void setBannerAdsId(String appid, String bannerId) {
        _AppId = appid;
        _AdBannerUnitId = bannerId;

        Log.e("111", "admob setBannerAdsId:"+appid+bannerId);
    }

    /**
     * Only records ids; the ad is loaded by doLoadOpenAds.
     */
    public static void setOpenAdsId(String appid, String unitId) {
        _AppId = appid;
        _AdOpenScreenUnitId = unitId;
    }

    // 用这个方法来设置banner广告是否可见标志
    public static void setBannerVisible(boolean visible) {
        // The flag is kept even when no banner exists yet, because onAdLoaded reapplies it to each
        // newly created view; GONE also frees the banner's space in the layout.
        _context.runOnUiThread(()->{
            m_bannerVisible = visible;
            if (m_adView != null)
                m_adView.setVisibility(visible ? View.VISIBLE : View.GONE);
        });
    }

    public static void setRewardAdsId(String appid, String unitId) {
        _AppId = appid;
        _AdRewardUnitId = unitId;
        Log.e("111", "admob setRewardAdsId:"+appid+unitId);
        // A non-empty id starts loading at once, unlike the banner and app-open setters, which
        // need a separate load call.
        if(_AdRewardUnitId.length() > 0) {
            _context.runOnUiThread(AdmobAds::loadRequestRwardAds);
        }
    }

    public static void setInterstitialAdId(String appid, String unitId) {
        _AppId = appid;
        _AdInterstitialAdUnitId = unitId;
        Log.e("111", "admob setInterstitialAdId:"+appid+unitId);
        // requestInterstitialAd returns without loading when the id is empty.
        requestInterstitialAd();
    }

    // 在UI线程中发起插屏广告请求，失败时2秒后重试
    private static void requestInterstitialAd() {
        // 准备下一个广告可用的时候，先把m_InterstitialAd清空
        m_InterstitialAd = null;

        // Cancelling a pending retry here keeps an old timer from firing a second request
        // alongside this one.
        if (m_timerForInterstitial != null) {
            m_timerForInterstitial.cancel();
            m_timerForInterstitial = null;
        }

        if (_AdInterstitialAdUnitId.length() > 0) {
            _context.runOnUiThread(()->{
                Log.e("111", "admob  Request InterstitialAd");
                AdRequest adRequest = new AdRequest.Builder().build();
                InterstitialAd.load(_context, _AppId + _AdInterstitialAdUnitId, adRequest,
                        new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdLoaded(InterstitialAd interstitialAd) {
                                // The mInterstitialAd reference will be null until
                                // an ad is loaded.
                                Log.e("111", "admob  InterstitialAd onAdLoaded");
                                m_InterstitialAd = interstitialAd;
                            }

                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                // Handle the error
                                Log.e("111", "admob  InterstitialAd onAdFailedToLoad:" + loadAdError.toString());
                                m_InterstitialAd = null;
                                // The timer was nulled at the start of this request, so a new
                                // Timer is normally created; its task fires after 2000 ms on the
                                // timer thread.
                                if (m_timerForInterstitial == null)
                                    m_timerForInterstitial = new Timer();
                                m_timerForInterstitial.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        TimerEventDoRequestInterstitialAd();
                                    }
                                }, 2 * 1000);
                            }
                        });


            });
        }
    }

    /**
     * Runs on the timer thread, so it posts requestInterstitialAd to the UI thread; an id cleared
     * in the meantime ends the retry loop.
     */
    public static void TimerEventDoRequestInterstitialAd() {
        if (_AdInterstitialAdUnitId.length() == 0)
            return;

        _context.runOnUiThread(AdmobAds::requestInterstitialAd);
    }

    /**
     * True only between a successful load and the point where the ad is shown or fails to show,
     * both of which clear the field.
     */
    public static boolean isFullAdsCanShow() {
        return m_InterstitialAd != null;
    }

    /**
     * Loads one app-open ad into m_OpendAd; a failure is only logged and no retry is scheduled, so
     * the caller must call again.
     */
    public static void doLoadOpenAds() {
        if (_AdOpenScreenUnitId.length() == 0)
            return;

        _context.runOnUiThread(()->{
            Log.e("111", "admob Request OpenAds");
            AdRequest adRequest = new AdRequest.Builder().build();
            AppOpenAd.load(_context, _AppId + _AdOpenScreenUnitId, adRequest,
                    new AppOpenAd.AppOpenAdLoadCallback() {
                        @Override
                        public void onAdLoaded(AppOpenAd appOpenAd) {
                            Log.e("111", "admob OpenAds onAdLoaded");
                            m_OpendAd = appOpenAd;
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            Log.e("111", "admob OpenAds onAdFailedToLoad:" + loadAdError.toString());
                        }
                    });
        });
    }

    /**
     * Does nothing when no ad has loaded; another ad needs another doLoadOpenAds call.
     */
    public static void doShowOpenAds() {
        _context.runOnUiThread(()->{
            // The ad is dropped once it is shown, so it can never be shown twice.
            if (m_OpendAd != null) {
                m_OpendAd.show(_context);
                m_OpendAd = null;
            }
        });
    }

    public static void doShowFullAds() {
        // The outer check avoids posting work when nothing is loaded; the inner one repeats it
        // because the field can be cleared between posting and running.
        if (m_InterstitialAd != null) {
            _context.runOnUiThread(()->{
                if (m_InterstitialAd != null) {
                    m_InterstitialAd.show(_context);
                    // Both the shown and failed-to-show paths null the reference and request the
                    // next ad, so isFullAdsCanShow stays false until that load succeeds.
                    m_InterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            Log.d("TAG", "The ad was dismissed.");
                            requestInterstitialAd();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            Log.d("TAG", "The ad failed to show.");
                            m_InterstitialAd = null;
                            requestInterstitialAd();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {

                            m_InterstitialAd = null;
                            Log.d("TAG", "The ad was shown.");
                            requestInterstitialAd();
                        }
                    });
                }
            });
        }
    }

    /**
     * True only from a successful load until the first impression or a show failure clears the
     * field.
     */
    public static boolean isAwardVideoCanPlay() {
        return m_rewardedAd!=null;
    }

    /**
     * Clears the current ad first, so isAwardVideoCanPlay is false until the new load completes;
     * safe to call from the timer thread because the SDK work is posted to the UI thread.
     */
    public static void loadRequestRwardAds() {
        m_rewardedAd = null;

        if(_AdRewardUnitId.length() == 0)
            return;

        _context.runOnUiThread(()->{
            Log.e("111", "admob RequestRwardAds");
            // Drops any pending retry so that a manual reload and a timer retry do not both
            // request.
            if (m_timerForReward != null) {
                m_timerForReward.cancel();
                m_timerForReward = null;
            }

            AdRequest adRequest = new AdRequest.Builder().build();
            RewardedAd.load(_context,_AppId+_AdRewardUnitId,
                    adRequest, new RewardedAdLoadCallback(){
                        @Override
                        public void onAdLoaded(RewardedAd rewardedAd) {
                            Log.e("111", "admob onRewardedAdLoaded");
                            m_rewardedAd = rewardedAd;
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            Log.e("111", "admob onRewardedAdFailedToLoad:" + loadAdError.toString());
                            // A failed load tries again 10 s later through startTimerForReward.
                            startTimerForReward();
                            m_rewardedAd = null;
                        }
            });
        });
    }

    public static void startTimerForReward() {
        // Reuses an existing timer; loadRequestRwardAds cancels and drops it when the retry runs.
        if(m_timerForReward == null) m_timerForReward = new Timer();
        m_timerForReward.schedule(new TimerTask() {
            @Override
            public void run() {
                loadRequestRwardAds();
            }
        }, 10000);
    }

    /**
     * Does nothing when no ad is loaded. The callback is attached before show so every full-screen
     * event is seen; only onUserEarnedReward reports success through doAwardVideoPlayOK, while a
     * show failure calls doAwardVideoPlayError and reloads.
     */
    public static void doShowAwardAds(String tag) {
        _context.runOnUiThread(()->{
            if(m_rewardedAd!=null){
                m_rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdClicked() {
                        // Called when a click is recorded for an ad.
                        Log.d("111", "Ad was clicked.");
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when ad is dismissed.
                        // Set the ad reference to null so you don't show the ad a second time.
                        Log.d("111", "Ad dismissed fullscreen content.");
                        m_rewardedAd = null;
                        loadRequestRwardAds();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when ad fails to show.
                        Log.e("111", "Ad failed to show fullscreen content.");
                        doAwardVideoPlayError();
                        m_rewardedAd = null;
                        loadRequestRwardAds();
                    }

                    @Override
                    public void onAdImpression() {
                        // Called when an impression is recorded for an ad.
                        Log.d("111", "Ad recorded an impression.");
                        // The reference is dropped at the first impression so the same ad cannot
                        // be shown twice; the reload waits for dismissal.
                        m_rewardedAd = null;
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when ad is shown.
                        Log.d("111", "Ad showed fullscreen content.");
                    }
                });
                m_rewardedAd.show(_context, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(RewardItem rewardItem) {
                        // Handle the reward.
                        Log.e("111", "admob onUserEarnedReward");
                        doAwardVideoPlayOK();
                    }
                });
            }
        });
    }

    private static AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = _context.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Adaptive banners take their width in dp, so the pixel width is divided by density: 1080
        // px at density 2.625 gives 411 dp after truncation.
        int adWidth = (int) (widthPixels / density);

        // Get Adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(_context, adWidth);
    }

    // 加载admob banner广告到banner广告视图中
    public static void doLoadBanner() {
        // Each call replaces the banner: a pending retry is cancelled, the old view removed and a
        // new one added, so repeated calls never leave two views in the layout.
        if(_AdBannerUnitId.length()==0)
            return;

        _context.runOnUiThread(() -> {
            if (m_timerForBanner != null) {
                m_timerForBanner.cancel();
                m_timerForBanner = null;
            }

            if (m_adView != null) mFrameLayout.removeView(m_adView);

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Anchors the banner at the bottom centre of the container, on top of earlier
            // children.
            lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

            m_adView = new AdView(_context);
            m_adView.setAdUnitId(_AppId + _AdBannerUnitId);
            m_adView.setAdSize(getAdSize());
            m_adView.setLayoutParams(lp);
            // m_instance receives this view's load results, which run onAdLoaded and
            // onAdFailedToLoad below.
            m_adView.setAdListener(m_instance);

            AdRequest.Builder builder = new AdRequest.Builder();
            AdRequest adRequest = builder.build();
            m_adView.loadAd(adRequest);

            mFrameLayout.addView(m_adView);

            Log.e("111", "start request admob banner");
        });
    }

    @Override
    public void onAdLoaded() {
        Log.e("111", "admob banner onAdLoaded,ad height:"+ getBannerHeight());
        // Native code is told about every successful load, including each reload after a failure.
        OnBannerShowed();

        // A new view starts visible, so a hide requested earlier through setBannerVisible is
        // applied again here.
        if (m_bannerVisible == false)
            m_adView.setVisibility(View.GONE);

        // Cancelling the timer on success stops a retry scheduled by an earlier failure from
        // replacing this banner.
        if (m_timerForBanner != null) {
            m_timerForBanner.cancel();
            m_timerForBanner = null;
        }
    }

    @Override
    public void onAdFailedToLoad(LoadAdError adError) {
        // Reuses a pending timer if one exists; doLoadBanner cancels it when it runs, so each
        // failure leads to one fresh view after 10000 ms.
        if (m_timerForBanner == null)
            m_timerForBanner = new Timer();
        // The banner is loaded again 10 seconds later; doLoadBanner posts its work to the UI thread.
        m_timerForBanner.schedule(new TimerTask() {
            @Override
            public void run() {
                doLoadBanner();
            }
        }, 10000);

        Log.e("111", "admob banner onAdFailedToLoad:"+adError.toString());

    }

}
