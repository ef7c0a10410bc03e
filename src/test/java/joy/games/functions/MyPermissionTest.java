/*
 * Checks that MyPermission asks for a permission under the caller's tag. It also checks that the
 * activity's forwarded result reaches native code and the caller's IPermissionGetResult with that
 * same tag. The callback records each outcome in results and the native messages collect in
 * NativeCalls.calls, so both are compared after each result.
 */
package joy.games.functions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import joy.games.IPermissionGetResult;
import joy.games.game.NativeCalls;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MyPermissionTest
{
    static final String CAMERA = Manifest.permission.CAMERA;
    AppActivity activity;
    final List<String> results = new ArrayList<>();
    final IPermissionGetResult callback = new IPermissionGetResult()
    {
        public void onPermissionGetOk(int actionid) { results.add("ok " + actionid); }

        public void onPermissionGetFaild(int actionid) { results.add("faild " + actionid); }
    };

    @Before
    public void start()
    {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        NativeCalls.calls.clear();
    }

    /**
     * Requests CAMERA under the given tag and checks that the request went out with the tag as its
     * request code.
     */
    ShadowActivity.PermissionsRequest request(int tag)
    {
        MyPermission.doRequestPermission(CAMERA, tag, callback);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(tag, request.requestCode);
        assertEquals(Arrays.asList(CAMERA), Arrays.asList(request.requestedPermissions));
        return request;
    }

    @Test
    public void grantedRequestReachesNativeAndCallback()
    {
        // A fresh Robolectric application has no permissions granted.
        assertFalse(MyPermission.CheckHavePermission(CAMERA));
        request(7);
        // The shadow must grant the permission too, because the checks afterwards read the actual
        // grant and not the result array.
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        activity.onRequestPermissionsResult(7, new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});

        assertEquals(Arrays.asList("doGetPermissonOk(" + CAMERA + ")"), NativeCalls.calls);
        assertEquals(Arrays.asList("ok 7"), results);
        assertTrue(MyPermission.CheckHavePermission(CAMERA));
        assertTrue(MyPermission.getInstance().isHavePermission(CAMERA));
    }

    @Test
    public void deniedRequestReachesNativeAndCallback()
    {
        request(8);
        activity.onRequestPermissionsResult(8, new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});

        assertEquals(Arrays.asList("doGetPermissonFaild(" + CAMERA + ")"), NativeCalls.calls);
        assertEquals(Arrays.asList("faild 8"), results);
    }

    @Test
    public void interruptedRequestWithEmptyResultsFails()
    {
        request(9);
        // Empty arrays, as when the dialog is interrupted, count as a failure: native gets an
        // empty permission name and the callback still gets the tag.
        activity.onRequestPermissionsResult(9, new String[0], new int[0]);

        assertEquals(Arrays.asList("doGetPermissonFaild()"), NativeCalls.calls);
        assertEquals(Arrays.asList("faild 9"), results);
    }

    @Test
    public void startRequestPermissionAsksUnderItsOwnCode()
    {
        MyPermission.startRequestPermission(CAMERA);
        // Without a tag, the request goes out under the fixed code 121.
        assertEquals(121, shadowOf(activity).getLastRequestedPermission().requestCode);
    }
}
