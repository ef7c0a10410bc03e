// Stand-in for the game's C++ side: takes AdmobAds' native callbacks.
package joy.games.game;

import joy.games.adslib.AdmobAds;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric runs these instead of AdmobAds' same-signature methods, so each call only lands in
 * NativeCalls.
 */
@Implements(AdmobAds.class)
public class ShadowAdmobAds
{
    @Implementation
    public static void doAwardVideoPlayOK()
    {
        NativeCalls.add("doAwardVideoPlayOK");
    }

    @Implementation
    public static void doAwardVideoPlayError()
    {
        NativeCalls.add("doAwardVideoPlayError");
    }

    @Implementation
    public static void doAwardVideoClick()
    {
        NativeCalls.add("doAwardVideoClick");
    }

    @Implementation
    public static void OnBannerShowed()
    {
        NativeCalls.add("OnBannerShowed");
    }

    @Implementation
    public static void doBannerAdClick()
    {
        NativeCalls.add("doBannerAdClick");
    }

    @Implementation
    public static void doFullAdClick()
    {
        NativeCalls.add("doFullAdClick");
    }
}
