// Stand-in for the game's C++ side: takes MyPermission's native callbacks.
package joy.games.game;

import joy.games.functions.MyPermission;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric runs these instead of MyPermission's matching methods; calls are only recorded.
 */
@Implements(MyPermission.class)
public class ShadowMyPermission
{
    @Implementation
    public static void doGetPermissonOk(String permission)
    {
        NativeCalls.add("doGetPermissonOk", permission);
    }

    @Implementation
    public static void doGetPermissonFaild(String permission)
    {
        NativeCalls.add("doGetPermissonFaild", permission);
    }
}
