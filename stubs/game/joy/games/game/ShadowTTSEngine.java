// Stand-in for the game's C++ side: takes TTSEngine's native callback.
package joy.games.game;

import joy.games.functions.TTSEngine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(TTSEngine.class)
public class ShadowTTSEngine
{
    @Implementation
    public static void onTTsReadTextFinished()
    {
        NativeCalls.add("onTTsReadTextFinished");
    }
}
