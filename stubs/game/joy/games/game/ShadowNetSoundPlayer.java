// Stand-in for the game's C++ side: takes NetSoundPlayer's native callbacks.
package joy.games.game;

import joy.games.functions.NetSoundPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric runs these instead of NetSoundPlayer's matching methods, only recording calls.
 */
@Implements(NetSoundPlayer.class)
public class ShadowNetSoundPlayer
{
    @Implementation
    public static void OnMediaPlayFinisedCall()
    {
        NativeCalls.add("OnMediaPlayFinisedCall");
    }

    @Implementation
    public static void onNetSoundReadyToPlay()
    {
        NativeCalls.add("onNetSoundReadyToPlay");
    }
}
