/*
 * Routes runtime permission requests and their results between game code and Java callers.
 * doRequestPermission stores a callback under the request code in a static map, and
 * onRequestPermissionsResult, which the host activity must forward to, tells native code and then
 * that callback how the first permission went. init must set the activity before any check or
 * request.
 */
package joy.games.functions;

import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.HashMap;

import joy.games.IPermissionGetResult;

import org.cocos2dx.cpp.AppActivity;

public class MyPermission
{
    /**
     * Maps request code to callback. Entries are never removed, and a later request with the same
     * tag replaces the earlier callback; callers use the permission name's hashCode as the tag.
     */
    public static HashMap<Integer, IPermissionGetResult> _permissionTarget = new HashMap<>();
    public static AppActivity _appActivity;
    static MyPermission _instance;

    public static void init(AppActivity activity)
    {
        _appActivity = activity;
    }

    public static MyPermission getInstance()
    {
        if(_instance == null)
            _instance = new MyPermission();
        return _instance;
    }
    public boolean isHavePermission(String permision)
    {
        int permissionCheck = ContextCompat.checkSelfPermission(_appActivity, permision);
        return (permissionCheck == PackageManager.PERMISSION_GRANTED);
    }
    /**
     * Below Android M this returns true without checking.
     */
    public static boolean CheckHavePermission(String permision)
    {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            int checkResult = ContextCompat.checkSelfPermission(_appActivity, permision);
            if (checkResult == PackageManager.PERMISSION_GRANTED)
            {
                return true;
            } else
            {
                return false;
            }
        } else
        {
            return true;
        }
    }
    /**
     * True when the system suggests explaining the request, usually after an earlier denial; false
     * both before the first request and after a permanent denial.
     */
    public static boolean CheckCanAutoGetPermission(String permision)
    {
        return ActivityCompat.shouldShowRequestPermissionRationale(_appActivity, permision);
    }
    public static native  void doGetPermissonOk(String permission);
    public static native  void doGetPermissonFaild(String permission);
    /**
     * Uses the fixed code 121 and registers no callback, so only the native hooks learn the result
     * unless a callback is stored under 121.
     */
    public static void startRequestPermission(String permission)
    {
        String[] permissions = {permission};
        ActivityCompat.requestPermissions(_appActivity, permissions, 121);
    }
    public static void doRequestPermission(String permission,int tag,IPermissionGetResult cb)
    {
        String[] permissions = {permission};
        _permissionTarget.put(tag,cb);
        ActivityCompat.requestPermissions(_appActivity, permissions, tag);
    }
    /**
     * Does nothing below Android M. Only the first permission's grant result is read, which fits
     * the single-permission requests sent from this class.
     */
    public  void onRequestPermissionsResult(int requestCode,
                                            String[] permissions, int[] grantResults)
    {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
        {
            if(permissions.length > 0)
            {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED)
                {
                    doGetPermissonFaild(permissions[0]);
                    if(MyPermission._permissionTarget.containsKey(requestCode))
                        MyPermission._permissionTarget.get(requestCode).onPermissionGetFaild(requestCode);
                }
                else
                {
                    doGetPermissonOk(permissions[0]);
                    if(MyPermission._permissionTarget.containsKey(requestCode))
                        MyPermission._permissionTarget.get(requestCode).onPermissionGetOk(requestCode);
                }
            }
            else
            {
                // An interrupted request gives empty arrays, so no permission name is known here.
                doGetPermissonFaild("");
                if(MyPermission._permissionTarget.containsKey(requestCode))
                    MyPermission._permissionTarget.get(requestCode).onPermissionGetFaild(requestCode);
            }
        }
    }
}
