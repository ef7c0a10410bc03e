// Stand-in for the game's C++ side: takes CameraTakePhoto's native callbacks.
package joy.games.game;

import joy.games.functions.CameraTakePhoto;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric runs these instead of CameraTakePhoto's matching methods; calls are only recorded.
 */
@Implements(CameraTakePhoto.class)
public class ShadowCameraTakePhoto
{
    @Implementation
    public static void OnTakePhotoOk(String takePhotoSaveFile)
    {
        NativeCalls.add("OnTakePhotoOk", takePhotoSaveFile);
    }

    @Implementation
    public static void OnTakePhotoError(String error)
    {
        NativeCalls.add("OnTakePhotoError", error);
    }
}
