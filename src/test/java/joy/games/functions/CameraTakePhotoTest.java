/*
 * Drives the camera helper through Robolectric's shadow activity. The test answers both the
 * permission request and the started camera or picker intents, then checks the saved file's size
 * and the calls made to native code. takePhoto answers a camera intent by writing a JPEG through
 * the FileProvider URI in EXTRA_OUTPUT and adding an EXIF orientation. This lets the helper's
 * scaling and rotation be read back from the file at path. FileProvider's cached roots are cleared
 * so the URI maps to this test's files folder.
 */
package joy.games.functions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Map;

import androidx.core.content.FileProvider;

import joy.games.game.NativeCalls;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CameraTakePhotoTest
{
    AppActivity activity;
    String path;

    @Before
    public void start()
    {
        // Each test has its own files folder, but FileProvider keeps the roots it read first.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // The activity's onCreate initializes CameraTakePhoto and MyPermission with it, so each
        // test's helpers use this activity and its files folder.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        path = new File(activity.getFilesDir(), "photo.jpg").getPath();
        NativeCalls.calls.clear();
    }

    void grantCamera()
    {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** Plays the camera: writes a photo where EXTRA_OUTPUT points, with an EXIF orientation. */
    Intent takePhoto(int width, int height, int exifOrientation) throws IOException
    {
        // Takes the next intent started for a result, so each call uses up one camera launch.
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content://joy.games.fileprovider/files/photo.jpg", output.toString());
        try (OutputStream out = activity.getContentResolver().openOutputStream(output))
        {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // EXIF is written only after the JPEG stream is closed, because ExifInterface rewrites the
        // file at path in place.
        ExifInterface exif = new ExifInterface(path);
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(exifOrientation));
        exif.saveAttributes();
        return camera;
    }

    void assertSavedSize(int width, int height)
    {
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(width + "x" + height, saved.getWidth() + "x" + saved.getHeight());
    }

    @Test
    public void cameraAsksForPermissionThenScalesAndTurnsEachPhotoByItsOwnAngle() throws IOException
    {
        CameraTakePhoto.doSetEnableCrop(false);
        CameraTakePhoto.doTakePhoto(path);
        String camera = Manifest.permission.CAMERA;
        // Without the permission, the helper asks for it under the hash code of the permission
        // name and does not open the camera.
        assertEquals(camera.hashCode(), shadowOf(activity).getLastRequestedPermission().requestCode);

        grantCamera();
        // Granting the permission and then replaying the result resumes the pending photo request,
        // so a camera intent is waiting afterwards.
        activity.onRequestPermissionsResult(camera.hashCode(), new String[]{camera}, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(activity).receiveResult(takePhoto(3000, 1500, ExifInterface.ORIENTATION_ROTATE_90), Activity.RESULT_OK, null);
        // 3000x1500 is scaled down to 2000x1000, and ROTATE_90 then swaps the sides, giving
        // 1000x2000.
        assertSavedSize(1000, 2000);
        assertEquals(Arrays.asList("doGetPermissonOk(" + camera + ")", "OnTakePhotoOk(" + path + ")"), NativeCalls.calls);

        // The next photo has no rotation of its own.
        CameraTakePhoto.doTakePhoto(path);
        // 400x200 is under the size limit and NORMAL needs no turn, so the file keeps 400x200.
        shadowOf(activity).receiveResult(takePhoto(400, 200, ExifInterface.ORIENTATION_NORMAL), Activity.RESULT_OK, null);
        assertSavedSize(400, 200);
    }

    @Test
    public void cameraWithCropReportsOnceTheCropScreenAnswers() throws IOException
    {
        grantCamera();
        CameraTakePhoto.doSetEnableCrop(true);
        CameraTakePhoto.doTakePhoto(path);
        // With crop enabled, the photo result only starts the crop screen, and nothing reaches
        // native yet.
        shadowOf(activity).receiveResult(takePhoto(300, 200, ExifInterface.ORIENTATION_NORMAL), Activity.RESULT_OK, null);
        assertTrue(NativeCalls.calls.isEmpty());

        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // Answering the crop intent with RESULT_OK is what makes the helper report OnTakePhotoOk
        // with the path.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("OnTakePhotoOk(" + path + ")"), NativeCalls.calls);
    }

    @Test
    public void cancelledCameraGivesAnError()
    {
        grantCamera();
        CameraTakePhoto.doTakePhoto(path);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // A cancelled camera result reports OnTakePhotoError with the helper's fixed reason text
        // and nothing else.
        assertEquals(Arrays.asList("OnTakePhotoError(quxiao_photo)"), NativeCalls.calls);
    }

    @Test
    public void pickedSquareImageIsScaledSavedAndReported() throws IOException
    {
        File picked = new File(activity.getFilesDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked))
        {
            Bitmap.createBitmap(2500, 2500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CameraTakePhoto.doSetEnableCrop(false);
        // Picking from the album also waits on the camera permission; granting it is what starts
        // the ACTION_PICK intent.
        CameraTakePhoto.doPhotoFromAlbum(path);
        grantCamera();
        String camera = Manifest.permission.CAMERA;
        activity.onRequestPermissionsResult(camera.hashCode(), new String[]{camera}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // The picked image comes back as a file URI; its 2500x2500 pixels are scaled to 2000x2000
        // and saved at path, not over the picked file.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertSavedSize(2000, 2000);
        assertEquals(Arrays.asList("doGetPermissonOk(" + camera + ")", "OnTakePhotoOk(" + path + ")"), NativeCalls.calls);
    }
}
