/*
 * Produces a device identifier: a random UUID with its dashes removed, hashed with MD5 into 32
 * lowercase hex characters. The value is cached in a static field and stored in DEVICES.txt inside
 * a .Application folder, so later calls reuse it. GetDeviceIdentify tries the memory cache first,
 * then the file, and generates and saves a new value only when both are empty. getDevicesFile
 * picks the folder and creates it and the file as needed. Init or init must set the activity
 * before the first lookup.
 */
package joy.games.functions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import joy.games.IPermissionGetResult;

public class DeviceIdentify implements IPermissionGetResult
{
    private static DeviceIdentify _instance = null;
    private static final String CACHE_DEVICES_DIR = ".Application"; // devices目录
    private static final String DEVICES_FILE_NAME = "DEVICES.txt"; // devices文件名称

    /**
     * Memory cache; an empty string means nothing has been loaded yet.
     */
    static String _IndentifyVal = "";

    public static void Init(Activity context)
    {
        _context = context;
    }

    public static void init(Activity context)
    {
        _context = context;
    }

    static Activity _context;

    public static DeviceIdentify getInstance()
    {
        if (_instance == null)
            _instance = new DeviceIdentify();
        return _instance;
    }

    /**
     * A value read from the file is returned as stored, not hashed again, so the saved identifier
     * stays the same across calls. A new, empty file reads as "" and a read error gives null, and
     * both lead to generating a new value.
     */
    public static String GetDeviceIdentify()
    {
        if (_IndentifyVal != null && _IndentifyVal.length() > 0)
            return _IndentifyVal;
        _IndentifyVal = readDeviceID(_context);
        if (_IndentifyVal != null && _IndentifyVal.length() > 0)
            return _IndentifyVal;

        if (_IndentifyVal != null && _IndentifyVal.length() > 0)
        {
        } else
            _IndentifyVal = UUID.randomUUID().toString().replace("-", "");
        // The result is 32 lowercase hex characters; it is empty only if hashing failed, and then
        // nothing is saved.
        _IndentifyVal = getMD5(_IndentifyVal, false);
        if (_IndentifyVal.length() > 0)
            saveDeviceID(_IndentifyVal, _context);
        return _IndentifyVal;
    }

    static List<String> _needRequestPermissions = new ArrayList<String>();

    /**
     * Checks both storage permissions and requests only the first missing one, tagged with its
     * name's hashCode so MyPermission calls back this object; true only when both are already
     * held.
     */
    private boolean isFilePermissionOk()
    {
        String[] needPermissions = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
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

    }

    @Override
    public void onPermissionGetFaild(int requestCode)
    {
        // Only a toast with the request code; nothing is retried.
        Toast.makeText(_context, "权限获取失败,程序可能无法正常使用:" + requestCode, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reads the whole file as UTF-8, one character at a time; it returns "" for an empty file and
     * null on an IOException.
     */
    private static String readDeviceID(Context context)
    {
        File file = getDevicesFile(context);
        FileInputStream fis = null;
        StringBuffer sb = new StringBuffer();
        try
        {
            fis = new FileInputStream(file);
            InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
            Reader in = new BufferedReader(isr);
            int i;
            while ((i = in.read()) > -1)
            {
                sb.append((char) i);
            }
            in.close();
            return sb.toString();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Overwrites the file with the identifier in UTF-8; errors are only logged.
     */
    private static void saveDeviceID(String devicesId, Context context)
    {
        File file = getDevicesFile(context);
        FileOutputStream fos = null;
        try
        {
            fos = new FileOutputStream(file);
            OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
            osw.write(devicesId);
            osw.close();
            Log.e("1111", "saveDeviceID save ok");
        } catch (IOException e)
        {
            e.printStackTrace();
            Log.e("1111", e.getMessage());
        }
    }

    /**
     * Each signed byte becomes 0 to 255 by adding 256 to negatives, and values under 16 get a
     * leading zero, so every byte gives exactly two hex digits: -1 becomes 255, written "ff", and
     * 10 is written "0a".
     */
    private static String bytesToHex(byte[] bytes, boolean isUpcase)
    {
        StringBuffer md5str = new StringBuffer();
        int digital;
        for (int i = 0; i < bytes.length; i++)
        {
            digital = bytes[i];

            if (digital < 0)
            {
                digital += 256;
            }
            if (digital < 16)
            {
                md5str.append("0");
            }
            md5str.append(Integer.toHexString(digital));
        }
        if (isUpcase)
            return md5str.toString().toUpperCase();
        else return md5str.toString().toLowerCase();
    }

    /**
     * Hashes the string's bytes in the platform default charset and returns "" if the digest
     * fails.
     */
    private static String getMD5(String str, boolean isUpcase)
    {
        String md5Str = "";
        try
        {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(str.getBytes());
            md5Str = bytesToHex(digest, isUpcase);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return md5Str;
    }

    /**
     * Creates the folder and an empty file when they are missing, so readDeviceID always opens an
     * existing file; creation errors are logged and the File is returned anyway.
     */
    private static File getDevicesFile(Context context)
    {
        File file = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.getExternalStorageDirectory());   //判断sd卡是否存在
        if (sdCardExist)
        {
            file = new File(Environment.getExternalStorageDirectory(), CACHE_DEVICES_DIR);//获取跟目录
            if (!file.exists())
            {
                file.mkdirs();
            }
            file = new File(file, DEVICES_FILE_NAME);
            if (!file.exists())
            {
                try
                {
                    file.createNewFile();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        } else
        {
            File rootFile = new File(context.getFilesDir(), CACHE_DEVICES_DIR);//获取跟目录
            if (!rootFile.exists())
            {
                rootFile.mkdirs();
            }
            file = new File(rootFile, DEVICES_FILE_NAME);
            if (!file.exists())
            {
                try
                {
                    file.createNewFile();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }


    private static String getLocalMac(Context context)
    {
        return "";
    }
}
