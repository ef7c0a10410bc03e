/*
 * Boots AppActivity under Robolectric, checks the frame, context and broadcast receiver its
 * startup hands to the helper classes, then drives a cancelled album pick through the activity's
 * result handling and reads the error callback NativeCalls recorded.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Arrays;

import joy.games.adslib.AdmobAds;
import joy.games.functions.CameraTakePhoto;
import joy.games.functions.MyPermission;
import joy.games.functions.functions;
import joy.games.game.NativeCalls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest
{
    @Test
    public void startSetsTheFrameInitsTheHelpersAndHandsOnResults()
    {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // NativeCalls.calls is static, so clearing it after setup keeps callbacks from startup or
        // earlier tests out of the exact list compared at the end.
        NativeCalls.calls.clear();

        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof FrameLayout);
        assertSame(content.getChildAt(0), AdmobAds.mFrameLayout);
        assertSame(activity, AdmobAds._context);
        assertSame(activity, MyPermission._appActivity);
        assertTrue(shadowOf(activity.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(w -> w.broadcastReceiver == functions.getInstance()
                        && w.intentFilter.hasAction(Intent.ACTION_PACKAGE_ADDED)));

        // A cancelled album pick comes back through AppActivity.onActivityResult to CameraTakePhoto.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CameraTakePhoto.doPhotoFromAlbum(activity.getFilesDir() + "/pick.jpg");
        // Pops the intent doPhotoFromAlbum started for a result; receiveResult then matches it to
        // its request code and calls onActivityResult with a cancelled code and null data.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("OnTakePhotoError(quxiao_xiangce)"), NativeCalls.calls);
    }
}
