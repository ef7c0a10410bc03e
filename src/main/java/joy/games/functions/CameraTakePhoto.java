/*
 * Takes a photo with the system camera or picks one from the gallery, shrinks it so its longer
 * side is at most 2000 px, and writes it as JPEG to a path the caller gives. It can then pass the
 * file through the system crop screen before reporting the path to native code through
 * OnTakePhotoOk, or an error string through OnTakePhotoError. doTakePhoto and doPhotoFromAlbum
 * store the path and mode in static fields, check the camera permission through MyPermission, and
 * launch the matching activity; a grant that arrives later resumes the same request through
 * onPermissionGetOk. The host activity must call init first and forward its results to
 * onActivityResult, which dispatches by request code to the camera, gallery or crop handler. All
 * state is static, so a second request started before the first ends overwrites its path and mode.
 */
package joy.games.functions;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import joy.games.IPermissionGetResult;

import org.cocos2dx.cpp.AppActivity;

public class CameraTakePhoto implements IPermissionGetResult
{
    /**
     * Shared instance that MyPermission calls back once a permission request finishes.
     */
    static CameraTakePhoto _instance;
    /**
     * Target file for the current request: the camera writes here, the album copy is saved here,
     * the crop overwrites it, and native code receives this path on success.
     */
    static String _TakePhotoSaveFile;
    /**
     * When true, the saved image goes through the crop activity before OnTakePhotoOk; when false
     * it is reported right after saving.
     */
    static boolean _EnableCrop = true;
    // Whether the request waiting for the camera permission is an album pick.
    static boolean _FromAlbum = false;

    public static native void OnTakePhotoOk(String takePhotoSaveFile);

    public static native void OnTakePhotoError(String error);

    /**
     * Request codes handed to startActivityForResult; onActivityResult compares each result
     * against _AlbumCode, _photoCode and _CROP_CODE.
     */
    static int _AlbumCode = 2002;
    static int _photoCode = 2001;
    static int _CROP_CODE = 3002;
    static int _requestCode = 1001;
    /**
     * Set by init; every launch, content resolver query and toast goes through it, so init must
     * run before any request.
     */
    static AppActivity _context;

    public static void init(AppActivity context)
    {
        _context = context;
    }

    public static CameraTakePhoto getInstance()
    {
        if (_instance == null)
            _instance = new CameraTakePhoto();
        return _instance;
    }

    /**
     * Clears the album flag so a later permission grant resumes the camera, not the picker; the
     * camera opens at once only if permission is already held.
     */
    public static void doTakePhoto(String takePhotoSaveFile)
    {
        _TakePhotoSaveFile = takePhotoSaveFile;
        _FromAlbum = false;
        if (getInstance().getPermission())
            getInstance().doPhotoFromCamera(_TakePhotoSaveFile);
    }

    public static void doSetEnableCrop(boolean enable)
    {
        _EnableCrop = enable;
    }

    List<String> _needRequestPermissions = new ArrayList<String>();

    /**
     * Only CAMERA is checked. The first missing permission is requested with its name's hashCode
     * as the tag, so MyPermission routes the result back to this object; false means a request is
     * pending and onPermissionGetOk continues the flow.
     */
    private boolean getPermission()
    {
        String[] needPermissions = new String[]{
                Manifest.permission.CAMERA,
        };
        _needRequestPermissions.clear();
        for (int i = 0; i < needPermissions.length; i++)
        {
            String permiss = needPermissions[i];
            if (!MyPermission.getInstance().isHavePermission(permiss))
                _needRequestPermissions.add(permiss);
        }
        if (_needRequestPermissions.size() > 0)
        {
            MyPermission.getInstance().doRequestPermission(_needRequestPermissions.get(0), _needRequestPermissions.get(0).hashCode(), this);
            return false;
        } else
            return true;
    }

    @Override
    public void onPermissionGetOk(int requestCode)
    {
        // Drops every permission granted so far. The camera or album opens only once the list is
        // empty, so a partial grant does not start either.
        Iterator<String> it = _needRequestPermissions.iterator();
        while (it.hasNext())
        {
            if (MyPermission.getInstance().isHavePermission(it.next()))
                it.remove();
        }
        if (_needRequestPermissions.size() == 0)
        {
            if (_FromAlbum)
                doPhotoFromAlbum(_TakePhotoSaveFile);
            else getInstance().doPhotoFromCamera(_TakePhotoSaveFile);
        }

    }

    @Override
    public void onPermissionGetFaild(int requestCode)
    {
        Toast.makeText(_context, "权限获取失败:" + requestCode, Toast.LENGTH_SHORT).show();
        // The error string follows the mode of the pending request, album or camera.
        OnTakePhotoError(_FromAlbum ? "quxiao_xiangce" : "quxiao_photo");
    }

    /**
     * Reads the DATA column of the first row for a content URI; it returns null when the query
     * gives no cursor, the cursor is empty, or reading the column throws.
     */
    private String getPath(Uri uri)
    {
        Cursor cursor = _context.getContentResolver().query(uri, null, null, null, null);
        if (cursor == null)
        {
            return null;
        } else
        {
            String path = null;
            if (cursor.moveToFirst())
            {
                try
                {
                    path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            cursor.close();
            return path;
        }
    }

    /**
     * Any old file at the target path is deleted first, then the bitmap is written at JPEG quality
     * 90; write errors are only logged, so callers go on as if the file were saved.
     */
    public void saveBitmap(Bitmap bmp)
    {
        File file = new File(_TakePhotoSaveFile);
        if (file.exists())
            file.delete();
        try
        {
            FileOutputStream fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            fos.close();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Both axes use the same ratio with filtering on; for example, 0.5 turns 4000x3000 into
     * 2000x1500.
     */
    public static Bitmap scaleBitmap(Bitmap origin, float ratio)
    {
        int width = origin.getWidth();
        int height = origin.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(ratio, ratio);
        return Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
    }

    // Ratio that brings the longer side down to at most 2000 px, or 1 if no scaling is needed
    static float getNeedScaleVal(Bitmap bitmap)
    {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Examples: 3000x4000 gives 0.5; 2500x2500 gives 0.8.
        if ((height >= width) && (height > 2000))
        {
            return 2000 / (float) height;
        } else if (height < width)
        {
            if (width > 2000)
                return 2000 / (float) width;
        }
        return 1;
    }

    /**
     * Decodes the picked image, shrinks it so the long side is at most 2000 px, and writes it to
     * the target path. It then crops that copy or reports the path. Any exception, including a
     * null Intent or bitmap, is reported as the album's error.
     */
    void onGallyResult(int requestCode, int resultCode, Intent data)
    {
        try
        {
            Uri selectedImage = data.getData();
            InputStream is = _context.getContentResolver().openInputStream(selectedImage);
            Bitmap img = BitmapFactory.decodeStream(is);
            is.close();
            float ratio = getNeedScaleVal(img);
            if (ratio < 1)
                img = scaleBitmap(img, ratio);
            saveBitmap(img);
            // getUriFromFile gives a FileProvider URI on Android N and later, so the crop app can
            // open the saved copy.
            if (_EnableCrop)
                CutForPhoto(getUriFromFile(_TakePhotoSaveFile));
            else OnTakePhotoOk(_TakePhotoSaveFile);

        } catch (Exception e)
        {
            e.printStackTrace();
            OnTakePhotoError("quxiao_xiangce");
        }

    }

    /**
     * Maps the EXIF orientation tag to 0, 90, 180 or 270 degrees; any other tag value, and an
     * unreadable file, give 0.
     */
    public static int readPictureDegree(String path)
    {
        int degree = 0;
        try
        {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (orientation)
            {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * Rotates around the origin; createBitmap fits the result to the rotated bounds, so width and
     * height swap for 90 and 270.
     */
    public static Bitmap rotateBitmap(int angle, Bitmap bitmap)
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap
                .getHeight(), matrix, true);
    }

    /**
     * The angle of the photo being processed; reset for each photo.
     */
    static int _cameraPhotoRotate = 0;

    /**
     * The camera has already written the full-size image to the target path through EXTRA_OUTPUT.
     * Orientation is read from that file's EXIF before saveBitmap rewrites it, since
     * Bitmap.compress writes no EXIF. Decode or read errors are only logged, and the flow still
     * goes on to crop or report whatever file is on disk.
     */
    void onCameraResult(int requestCode, int resultCode, Intent data)
    {
        Uri uri = getUriFromFile(_TakePhotoSaveFile);
        try
        {
            _cameraPhotoRotate = 0;
            ExifInterface exifInterface = new ExifInterface(_TakePhotoSaveFile);
            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation)
            {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    _cameraPhotoRotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    _cameraPhotoRotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    _cameraPhotoRotate = 270;
                    break;
            }
            InputStream is = _context.getContentResolver().openInputStream(uri);
            Bitmap img = BitmapFactory.decodeStream(is);
            is.close();
            float ratio = getNeedScaleVal(img);
            if (ratio < 1)
                img = scaleBitmap(img, ratio);
            // Rotation comes after scaling, so it works on the smaller bitmap; an angle of 0
            // yields an unrotated copy.
            img = rotateBitmap(_cameraPhotoRotate, img);
            saveBitmap(img);
        } catch (FileNotFoundException e)
        {
            e.printStackTrace();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        if (_EnableCrop)
        {
            // Grants this package read and write access on the URI before the crop activity uses
            // it.
            _context.grantUriPermission(_context.getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            CutForPhoto(getUriFromFile(_TakePhotoSaveFile));
        } else OnTakePhotoOk(_TakePhotoSaveFile);
    }

    /**
     * The picker also waits for the camera permission, because getPermission checks only CAMERA;
     * if the grant is deferred, onPermissionGetOk calls this again because _FromAlbum is true.
     */
    public static void doPhotoFromAlbum(String takePhotoSaveFile)
    {
        _TakePhotoSaveFile = takePhotoSaveFile;
        _FromAlbum = true;
        if (getInstance().getPermission())
        {
            Intent choosePictureIntent = new Intent(Intent.ACTION_PICK);
            choosePictureIntent.setType("image/*");
            _context.startActivityForResult(choosePictureIntent, _AlbumCode);
        }
    }

    /**
     * The launch is posted to the UI thread. EXTRA_OUTPUT makes the camera write straight to the
     * target file, and on N and later the flags let the camera app write through the FileProvider
     * URI.
     */
    void doPhotoFromCamera(final String file)
    {
        _context.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, getUriFromFile(file));
                _context.startActivityForResult(intent, _photoCode);
            }
        });
    }

    /**
     * The crop output already sits in the target file, so only the path is reported.
     */
    void onCropImageResult(int requestCode, int resultCode, Intent data)
    {
        OnTakePhotoOk(_TakePhotoSaveFile);
    }

    /**
     * The host activity must forward every result here; any request code other than the three
     * listed is ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, final Intent data)
    {
        if (requestCode == _photoCode || requestCode == _CROP_CODE || requestCode == _AlbumCode)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                if (requestCode == _photoCode)
                {
                    onCameraResult(requestCode, resultCode, data);
                } else if (requestCode == _AlbumCode)
                {
                    onGallyResult(requestCode, resultCode, data);
                } else if (requestCode == _CROP_CODE)
                {
                    onCropImageResult(requestCode, resultCode, data);
                }
            } else
            {
                if (requestCode == _AlbumCode)
                {
                    OnTakePhotoError("quxiao_xiangce");
                } else if (requestCode == _photoCode)
                {
                    OnTakePhotoError("quxiao_photo");
                } else
                    CameraTakePhoto.doPhotoFromAlbum(_TakePhotoSaveFile);

            }
        }
    }

    /**
     * Below Android N this is a plain file URI. From N on, FileProvider needs the authority
     * packageName + ".fileprovider" declared in the manifest with a path that covers the target
     * file, or getUriForFile throws.
     */
    Uri getUriFromFile(String takePhotoSaveFile)
    {
        File file = new File(takePhotoSaveFile);
        Uri uri = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            uri = Uri.fromFile(file);
        else
        {
            uri = FileProvider.getUriForFile(_context, _context.getPackageName() + ".fileprovider", file);
        }
        return uri;
    }

    private void CutForPhoto(Uri uri)
    {
        // 调用系统中自带的图片剪裁
        Intent intent = new Intent("com.android.camera.action.CROP");
        // The same URI serves as input and EXTRA_OUTPUT, so the crop overwrites the saved file.
        // With return-data false the image is not returned inside the result Intent, and the
        // result arrives under _CROP_CODE.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("return-data", false);
        //取消人脸识别功能
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("scale", true);

        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());//返回格式
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        _context.startActivityForResult(intent, _CROP_CODE);
    }
}
