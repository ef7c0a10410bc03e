/*
 * Runs the ad helper under Robolectric and checks several things: the request configuration, where
 * the banner sits and whether it shows, retry timing after failed loads, and the load, show and
 * reload cycle of interstitial, rewarded and app-open ads. Each test resets the static banner
 * fields and then builds a fresh AppActivity, whose onCreate calls AdmobAds.init with its frame.
 * Calls into native code collect in NativeCalls.calls, which is cleared for each test. Load
 * callbacks are posted to the main looper, so tests call idle() before asserting. The retry tests
 * wait with Thread.sleep before idling, so their delays pass in real time.
 */
package joy.games.adslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import joy.games.game.NativeCalls;

import org.cocos2dx.cpp.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdmobAdsTest
{
    /**
     * APP and UNIT join into one full unit id; a test swaps UNIT for "/not-a-unit" when it wants a
     * load to fail.
     */
    static final String APP = "ca-app-pub-3940256099942544";
    static final String UNIT = "/1033173712";

    /**
     * AdmobAds keeps its state in static fields that survive between tests, so the configuration
     * and banner fields are reset before the activity is built.
     */
    @Before
    public void start()
    {
        MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().build());
        AdmobAds.m_adView = null;
        AdmobAds.m_bannerVisible = true;
        Robolectric.buildActivity(AppActivity.class).setup();
        NativeCalls.calls.clear();
    }

    /**
     * Clearing the ids and cancelling the reward retry timer stops a retry pending from one test
     * from loading ads in the next.
     */
    @After
    public void clearIds()
    {
        AdmobAds.setInterstitialAdId("", "");
        AdmobAds.setRewardAdsId("", "");
        if (AdmobAds.m_timerForReward != null)
            AdmobAds.m_timerForReward.cancel();
        AdmobAds.m_timerForReward = null;
    }

    static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void setupKeepsTheTestDeviceAndThenTheChildTag()
    {
        // The test device id is set during init; setOnlyUseKidsAds must add the child-directed tag
        // without dropping that id.
        RequestConfiguration config = MobileAds.getRequestConfiguration();
        assertEquals(Arrays.asList("9721F1E09CD33B8DCF30A85F27202A0A"), config.getTestDeviceIds());
        assertEquals(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED, config.getTagForChildDirectedTreatment());

        AdmobAds.setOnlyUseKidsAds();
        config = MobileAds.getRequestConfiguration();
        assertEquals(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE, config.getTagForChildDirectedTreatment());
        assertEquals(Arrays.asList("9721F1E09CD33B8DCF30A85F27202A0A"), config.getTestDeviceIds());
    }

    @Test
    public void bannerSitsOnceAtTheBottomCentreAndTellsNative()
    {
        // Before any banner exists, the height comes from the laid-out frame: the test expects 80
        // for a 480 by 800 frame.
        AdmobAds.mFrameLayout.layout(0, 0, 480, 800);
        assertEquals(80, AdmobAds.getBannerHeight());

        AdmobAds.setBannerAdsId(APP, UNIT);
        // Loading twice must still leave exactly one AdView in the frame, although each load
        // reports OnBannerShowed().
        AdmobAds.doLoadBanner();
        AdmobAds.doLoadBanner();
        idle();

        List<View> adViews = new ArrayList<>();
        for (int i = 0; i < AdmobAds.mFrameLayout.getChildCount(); i++)
            if (AdmobAds.mFrameLayout.getChildAt(i) instanceof AdView)
                adViews.add(AdmobAds.mFrameLayout.getChildAt(i));
        assertEquals(Arrays.asList(AdmobAds.m_adView), adViews);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) AdmobAds.m_adView.getLayoutParams()).gravity);
        assertEquals(Arrays.asList("OnBannerShowed()", "OnBannerShowed()"), NativeCalls.calls);

        // Once the banner is measured, its own height is used: 50 dp times the density, for
        // example 75 pixels at density 1.5.
        AdmobAds.m_adView.measure(0, 0);
        float density = AdmobAds._context.getResources().getDisplayMetrics().density;
        assertEquals(Math.round(50 * density), AdmobAds.getBannerHeight());

        AdmobAds.setBannerVisible(false);
        assertEquals(View.GONE, AdmobAds.m_adView.getVisibility());
    }

    @Test
    public void bannerLoadedAfterBeingHiddenStaysHidden()
    {
        // Hiding the banner before it exists is remembered, so the banner created later starts as
        // GONE.
        AdmobAds.setBannerVisible(false);
        AdmobAds.setBannerAdsId(APP, UNIT);
        AdmobAds.doLoadBanner();
        idle();
        assertEquals(View.GONE, AdmobAds.m_adView.getVisibility());
    }

    @Test
    public void bannerThatFailsIsLoadedAgainTenSecondsLater() throws InterruptedException
    {
        // The failing id is replaced with a valid one before the retry, so the single
        // OnBannerShowed() comes from the load ten seconds later.
        AdmobAds.setBannerAdsId(APP, "/not-a-unit");
        AdmobAds.doLoadBanner();
        idle();
        AdmobAds.setBannerAdsId(APP, UNIT);
        Thread.sleep(10500);
        idle();
        assertEquals(Arrays.asList("OnBannerShowed()"), NativeCalls.calls);
    }

    @Test
    public void interstitialLoadsShowsAndRequestsTheNext()
    {
        // Setting the id starts a load, but the ad is not ready until the looper runs the load
        // callback.
        AdmobAds.setInterstitialAdId(APP, UNIT);
        assertFalse(AdmobAds.isFullAdsCanShow());
        idle();
        assertTrue(AdmobAds.isFullAdsCanShow());

        InterstitialAd first = AdmobAds.m_InterstitialAd;
        // Showing the ad requests the next one, so after idling a different instance is held and
        // ready.
        AdmobAds.doShowFullAds();
        idle();
        assertTrue(AdmobAds.isFullAdsCanShow());
        assertNotSame(first, AdmobAds.m_InterstitialAd);
    }

    @Test
    public void interstitialWithAnInvalidIdIsRetriedAfterTwoSeconds() throws InterruptedException
    {
        // The log count shows the timing: one request at once, none more after 1.5 s, and a second
        // by 3 s, so the retry falls in between.
        AdmobAds.setInterstitialAdId(APP, "/not-a-unit");
        idle();
        assertFalse(AdmobAds.isFullAdsCanShow());
        assertEquals(1, requests("Request InterstitialAd"));

        Thread.sleep(1500);
        idle();
        assertEquals(1, requests("Request InterstitialAd"));
        Thread.sleep(1500);
        idle();
        assertEquals(2, requests("Request InterstitialAd"));
    }

    static long requests(String what)
    {
        // Counts the helper's log messages under tag 111 that contain the given text.
        return ShadowLog.getLogsForTag("111").stream().filter(l -> l.msg.contains(what)).count();
    }

    @Test
    public void rewardedGivesTheRewardOnceAndReloadsAfterDismissal()
    {
        // Showing with no rewarded ad loaded makes no native call.
        AdmobAds.doShowAwardAds("none loaded");
        idle();
        assertEquals(Arrays.asList(), NativeCalls.calls);

        AdmobAds.setRewardAdsId(APP, UNIT);
        idle();
        assertTrue(AdmobAds.isAwardVideoCanPlay());

        // The reward reaches native once as doAwardVideoPlayOK(), and a new rewarded ad is ready
        // afterwards.
        AdmobAds.doShowAwardAds("level1");
        idle();
        assertEquals(Arrays.asList("doAwardVideoPlayOK()"), NativeCalls.calls);
        assertTrue(AdmobAds.isAwardVideoCanPlay());
    }

    @Test
    public void rewardedWithAnInvalidIdSchedulesARetry()
    {
        AdmobAds.setRewardAdsId(APP, "/not-a-unit");
        idle();
        assertFalse(AdmobAds.isAwardVideoCanPlay());
        // A failed rewarded load leaves a retry timer in m_timerForReward, which clearIds cancels.
        assertNotNull(AdmobAds.m_timerForReward);
    }

    @Test
    public void appOpenAdLoadsAndShowsOnce()
    {
        AdmobAds.setOpenAdsId(APP, UNIT);
        AdmobAds.doLoadOpenAds();
        idle();
        AppOpenAd ad = AdmobAds.m_OpendAd;
        List<String> events = new ArrayList<>();
        // This callback replaces the one the helper set, so it records only whether the ad is
        // actually shown.
        ad.setFullScreenContentCallback(new FullScreenContentCallback()
        {
            @Override
            public void onAdShowedFullScreenContent() { events.add("showed"); }
        });

        AdmobAds.doShowOpenAds();
        // The second show finds m_OpendAd already cleared, so only one "showed" event is recorded.
        AdmobAds.doShowOpenAds();
        idle();
        assertEquals(Arrays.asList("showed"), events);
        assertNull(AdmobAds.m_OpendAd);

        // With an invalid id the load fails and no app-open ad is kept.
        AdmobAds.setOpenAdsId(APP, "/not-a-unit");
        AdmobAds.doLoadOpenAds();
        idle();
        assertNull(AdmobAds.m_OpendAd);
    }
}
