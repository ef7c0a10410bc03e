/*
 * Checks the general helpers in functions and DeviceIdentify against a Robolectric activity.
 * Covered are the stored device id, the app version and screen size, and the clipboard. So are the
 * intents started for settings, store, web pages, sharing and the shopping app, plus copying
 * images and assets, the installed-app list and vibration. Each test builds a fresh AppActivity,
 * whose onCreate gives the helpers their context, and empties DeviceIdentify's cached id. Started
 * intents are read back one at a time from the shadow activity, oldest first.
 */
package joy.games.functions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowMediaScannerConnection;

@RunWith(RobolectricTestRunner.class)
public class FunctionsTest
{
    static final String TAOBAO = "com.taobao.taobao";
    AppActivity activity;

    @Before
    public void start()
    {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // The id is cached in a static field; an empty value makes the next call go back to the
        // stored file.
        DeviceIdentify._IndentifyVal = "";
    }

    Intent nextStarted()
    {
        return shadowOf(activity).getNextStartedActivity();
    }

    String clipboardText()
    {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void deviceIdIsKeptInTheAppsFiles() throws IOException
    {
        // The id is 32 lowercase hex characters and is written to .Application/DEVICES.txt in the
        // app's files folder.
        String id = DeviceIdentify.GetDeviceIdentify();
        assertTrue(id, id.matches("[0-9a-f]{32}"));
        File kept = new File(activity.getFilesDir(), ".Application/DEVICES.txt");
        assertEquals(id, new String(Files.readAllBytes(kept.toPath()), "UTF-8"));

        // With the cache emptied, the same id is read back from the file.
        DeviceIdentify._IndentifyVal = "";
        assertEquals(id, DeviceIdentify.GetDeviceIdentify());

        DeviceIdentify._IndentifyVal = "";
        // An empty file counts as having no id, so a new one is made, and it differs from the
        // first.
        Files.write(kept.toPath(), new byte[0]);
        String fresh = DeviceIdentify.GetDeviceIdentify();
        assertTrue(fresh.matches("[0-9a-f]{32}"));
        assertNotEquals(id, fresh);
    }

    @Test
    public void appInfoAndScreenSize()
    {
        // Version code 1 and name "1.0" are what the test build reports for this package.
        assertEquals(1, functions.GetSelfVersionCode());
        assertEquals("1.0", functions.GetSelfVersionName());
        assertTrue(functions.getUIViewWidth() > 0);
        assertTrue(functions.getUIViewHeight() > 0);
    }

    @Test
    public void clipboardHoldsTheText()
    {
        functions.setClipboardText("level 3 code");
        assertEquals("level 3 code", clipboardText());
    }

    @Test
    public void pagesOpenWithTheMatchingIntents()
    {
        // An empty package name means this app's own package; any other name is used as given.
        functions.goToAppSetting("");
        Intent settings = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:joy.games"), settings.getData());
        functions.goToAppSetting("com.example.other");
        assertEquals(Uri.parse("package:com.example.other"), nextStarted().getData());

        functions.doRate();
        assertEquals(Uri.parse("market://details?id=joy.games"), nextStarted().getData());
        functions.doOpenStoreUrl("com.example.other");
        assertEquals(Uri.parse("market://details?id=com.example.other"), nextStarted().getData());
        functions.doOpenUrl("http://localhost/help");
        Intent page = nextStarted();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(Uri.parse("http://localhost/help"), page.getData());
    }

    @Test
    public void shareImageOnlyWithStorageMounted()
    {
        // With storage unmounted nothing is started; once mounted, the shared image is taken from
        // DCIM/Screenshots on external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        functions.doShareImage("shot.png", "title", "message");
        assertNull(nextStarted());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        functions.doShareImage("shot.png", "title", "message");
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "DCIM/Screenshots/shot.png")),
                share.getParcelableExtra(Intent.EXTRA_STREAM));
        // The title goes into EXTRA_TEXT and the message into EXTRA_SUBJECT.
        assertEquals("title", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("message", share.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /** Robolectric's legacy ImageDecoder reads streams but not files; insertImage decodes a file. */
    @Implements(ImageDecoder.class)
    public static class ShadowFileImageDecoder extends ShadowImageDecoder
    {
        /**
         * Wraps the file descriptor in a stream and reuses the stream-based decoder with a
         * 4096-byte buffer.
         */
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source source)
        {
            return nCreate(new FileInputStream(fd), new byte[4096], preferAnimation, source);
        }
    }

    @Test
    @Config(shadows = ShadowFileImageDecoder.class)
    public void copyToPhotoInsertsAndScansTheImage() throws IOException
    {
        File image = new File(activity.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(image))
        {
            Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(functions.copyToPhoto(image.getPath(), "shot.png"));
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getUri());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(image.getPath()));
    }

    @Test
    public void copyApkFromAssetsCopiesAnAssetAndFailsForAMissingOne() throws IOException
    {
        File copy = new File(activity.getFilesDir(), "copy.txt");
        // Copies an asset shipped with the tests; a missing asset makes the copy return false.
        assertTrue(functions.copyApkFromAssets(activity, "sample.txt", copy.getPath()));
        assertEquals("asset copied by copyApkFromAssets\n", new String(Files.readAllBytes(copy.toPath()), "UTF-8"));
        assertFalse(functions.copyApkFromAssets(activity, "missing.txt", copy.getPath()));
    }

    @Test
    public void installedAppsAndTheShoppingApp()
    {
        // While the shopping app's package is not installed, doRunTaobao shows a dialog and starts
        // nothing.
        assertFalse(functions.isAppInstalled(TAOBAO));
        functions.doRunTaobao("手机淘宝 item");
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
        assertNull(nextStarted());

        PackageInfo taobao = new PackageInfo();
        taobao.packageName = TAOBAO;
        // After the package is installed, GetInstallApps lists it together with this app,
        // separated by commas.
        shadowOf(activity.getPackageManager()).installPackage(taobao);
        assertTrue(functions.isAppInstalled(TAOBAO));
        assertTrue(Arrays.asList(functions.GetInstallApps().split(",")).containsAll(Arrays.asList("joy.games", TAOBAO)));

        functions.doRunTaobao("手机淘宝 item");
        assertEquals("手机淘宝 item", clipboardText());
        assertEquals(TAOBAO + "/com.taobao.tao.welcome.Welcome", nextStarted().getComponent().flattenToString());
        functions.doRunTaobao("localhost/item");
        assertEquals(Uri.parse("http://localhost/item"), nextStarted().getData());
    }

    @Test
    public void shakeVibratesForTheGivenTime()
    {
        // The duration is in milliseconds, as the vibrator shadow reads it back.
        functions.doShake(300);
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
    }
}
