/*
 * Builds AppActivity once, reads the device id and version name, round-trips text through the
 * clipboard, then follows a microphone permission from check through request and grant to a second
 * check.
 */
package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;

import joy.games.functions.DeviceIdentify;
import joy.games.functions.MyPermission;
import joy.games.functions.functions;
import joy.games.game.NativeCalls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app and makes a few of the game's calls, printing what comes back (README's start command).
 */
@RunWith(RobolectricTestRunner.class)
public class Example
{
    @Test
    public void run()
    {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        System.out.println("device id:    " + DeviceIdentify.GetDeviceIdentify());
        System.out.println("version name: " + functions.GetSelfVersionName());

        functions.setClipboardText("hello from the game");
        // Reads back through the system ClipboardManager to show the text reached the primary
        // clip.
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        System.out.println("clipboard:    " + clipboard.getPrimaryClip().getItemAt(0).getText());

        // The game asks for the microphone; the user grants it.
        String permission = Manifest.permission.RECORD_AUDIO;
        System.out.println("has " + permission + ": " + MyPermission.CheckHavePermission(permission));
        MyPermission.startRequestPermission(permission);
        // Robolectric shows no permission dialog, so the grant is set on the shadow application
        // first, then the result is delivered by hand with the request code startRequestPermission
        // used, so the second check sees it.
        shadowOf(activity.getApplication()).grantPermissions(permission);
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{permission}, new int[]{PackageManager.PERMISSION_GRANTED});
        System.out.println("has " + permission + ": " + MyPermission.CheckHavePermission(permission));
        System.out.println("native callbacks: " + NativeCalls.calls);
    }
}
