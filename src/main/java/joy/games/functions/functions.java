/*
 * Groups static helpers for platform services: app settings and store pages, screen size, version
 * info, copying assets, the clipboard, saving to the gallery, sharing an image, vibration, opening
 * URLs or another app, and listing installed apps. Most of them rely on the Activity that init
 * stores in _context, so init must run before they are used. The class is also a
 * BroadcastReceiver. On a package-added broadcast, its onReceive shows a dialog pointing the user
 * to the text-to-speech settings. It implements IPermissionGetResult with empty handlers.
 */
package joy.games.functions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import joy.games.IPermissionGetResult;

public class functions extends BroadcastReceiver implements IPermissionGetResult
{
    public static void init(Activity activity) {
        _context = activity;
    }
    
    private static functions _instance;
    public static functions getInstance(){
    		if(_instance == null)
    			_instance = new functions();
    		return _instance;
    }
    
    public static void goToAppSetting(String packageName){
    		// An empty name means this app's own package, so goToAppSetting("") opens its own
    		// details page.
    		String pkgName = packageName.length()==0? _context.getPackageName() : packageName;
    		Intent intent = new Intent();
    		intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
    		intent.setData(Uri.fromParts("package", pkgName, null));
    		// Request code 121 is what the Activity receives in onActivityResult when the settings
    		// screen returns.
    		_context.startActivityForResult(intent, 121);
    }

    public static int getUIViewWidth(){
        View v = new View(_context);
        Rect outrect = new Rect();
        v.getWindowVisibleDisplayFrame(outrect);
        return outrect.width();
    }

    public static int getUIViewHeight(){
        View v = new View(_context);
        Rect outrect = new Rect();
        v.getWindowVisibleDisplayFrame(outrect);
        return outrect.height();
    }
    
    static public int GetSelfVersionCode()
    {
    		long Code = 0;
		try
		{
			PackageInfo packInfo = _context.getApplicationContext().getPackageManager().getPackageInfo(_context.getPackageName(), 0);
			// From API 28 the code is a long that can carry a major version in its upper 32 bits;
			// the int cast at the return keeps only the low 32 bits, and a failed lookup leaves 0.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				Code = packInfo.getLongVersionCode();
			} else {
				Code = packInfo.versionCode;
			}
		} catch (PackageManager.NameNotFoundException e)
		{
			Log.e("", e.getMessage());
		}
		return (int)Code;
    }
    
    static public String GetSelfVersionName()
    {
    		String name = "";
		try
		{
			PackageInfo packInfo = _context.getApplicationContext().getPackageManager().getPackageInfo(_context.getPackageName(), 0);
			name = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e)
		{
			Log.e("", e.getMessage());
		}
		return name;
    }
    
    public static boolean copyApkFromAssets(Context context, String fileName,
            String path) {
        boolean copyIsFinish = false;
        try {
            // fileName is a path inside the APK's assets; path is the full destination file, whose
            // parent directory must already exist because only the file itself is created.
            InputStream is = context.getAssets().open(fileName);
            File file = new File(path);
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            // Copies in 1 KB chunks until read returns -1 at end of stream; a 2500-byte asset
            // takes reads of 1024, 1024 and 452 bytes.
            byte[] temp = new byte[1024];
            int i = 0;
            while ((i = is.read(temp)) > 0) {
                fos.write(temp, 0, i);
            }
            fos.close();
            is.close();
            // Reached only when every chunk was written and both streams closed; any IOException
            // skips it and false is returned.
            copyIsFinish = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return copyIsFinish;
    }
    
    public static void setClipboardText(String text) {
        ClipboardManager cm = (ClipboardManager) _context.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData mClipData = ClipData.newPlainText("Label", text);
		cm.setPrimaryClip(mClipData);
    }
    
    public static boolean copyToPhoto(String datapath, String dataname) {
        try {
            // Adds a copy of the image at datapath to the gallery under a fixed title and
            // description; a missing file is only logged.
            MediaStore.Images.Media.insertImage(_context.getContentResolver(), datapath, "title", "description");

        } catch (FileNotFoundException e) {        
            e.printStackTrace();
        }
        // From API 19 the exact file is scanned and the resulting URI is rebroadcast as a
        // scan-file intent; older versions broadcast a media-mounted intent for the file path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String[] paths = new String[] { datapath };
            MediaScannerConnection.scanFile(_context, paths, null,
                    new MediaScannerConnection.OnScanCompletedListener() {

                        @Override
                        public void onScanCompleted(String path, Uri uri) {  
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);  
                            intent.setData(uri);  
                            _context.sendBroadcast(intent);  
                        }   
                    });
        } else {
            _context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
                                            + datapath)));

        }
        return true;
    }
     
    public static void doRate() {
        String str = "market://details?id=" + _context.getPackageName();
        Intent localIntent = new Intent("android.intent.action.VIEW");
        localIntent.setData(Uri.parse(str));
        _context.startActivity(localIntent);
    }

    public static void doOpenStoreUrl(String bundleId) {
    		String str = "market://details?id=" + bundleId;
        Intent localIntent = new Intent("android.intent.action.VIEW");
        localIntent.setData(Uri.parse(str));
        _context.startActivity(localIntent);
    }
    
    public static void doShareImage(String imgName, String title, String msg) {
    		String pathToSave = null;
	    	// The image is expected in the DCIM Screenshots folder of primary external storage; if
	    	// that storage is not mounted, pathToSave stays null and nothing is shared.
	    	if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
	
	        File files = Environment.getExternalStorageDirectory();
	    	 pathToSave = files.getAbsolutePath();
	    	if(pathToSave == null)
	    		return ;
	    	pathToSave = pathToSave + "/DCIM/Screenshots/";
	    	}
	    	if(pathToSave == null)
	    		return ;
    		 Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // imgName is appended as is, so it must be a bare file name, e.g. shot.png resolves to
        // <storage>/DCIM/Screenshots/shot.png.
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(pathToSave + imgName)));//分享的图片
        shareIntent.putExtra(Intent.EXTRA_TEXT, title);//分享的文本
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, msg);//分享的主题
        shareIntent.setType("image/*");//分享发送的数据类型，"image/*"代表分享的是图片 分享消息为"text/plain"
        Intent chooser = Intent.createChooser(shareIntent, "分享");//选择器标题
        _context.startActivity(chooser);
    }
    
    public static boolean isAppInstalled(String pkgName)
    {
	    boolean found = true;
	    PackageManager packageManager = _context.getPackageManager(); 
	    try {
	        packageManager.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
	    } catch (PackageManager.NameNotFoundException e) {
	        found = false;
	    }
	    return found;
    }
    
    public static void doShake(int delayMS)
    {
        Vibrator vibrator = (Vibrator)_context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(delayMS);
    }
    
    public static void doOpenUrl(String Url)
    {
    	Intent intent = new Intent();
    	intent.setAction(Intent.ACTION_VIEW);
    	Uri uri= Uri.parse(Url);
    	intent.setData(uri);
    	_context.startActivity(intent);
    }
    
    public static void doRunTaobao(final String jumpStr)
    {
    		if(isAppInstalled("com.taobao.taobao")) {
    			_context.runOnUiThread(new Runnable(){

				@Override
				public void run() {
					if(jumpStr.contains("手机淘宝")){
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						ClipboardManager cmb = (ClipboardManager) _context.getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData clip = ClipData.newPlainText(null, jumpStr);
						cmb.setPrimaryClip(clip);
						
						Uri content_url = Uri.parse("taobao://");
						intent.setData(content_url); 
						intent.setClassName("com.taobao.taobao", "com.taobao.tao.welcome.Welcome");  
						_context.startActivity(intent);
					} else {
						doOpenUrl("http://" + jumpStr);
					}
				}});
    			return;
    		}
    		if(_context == null){
    			Log.e("111","doRunTaobao error _context == null ");
    			return ;
    		}
    		_context.runOnUiThread(new Runnable(){

			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(_context); 
				builder.setTitle("您的手机没有安装[手机淘宝]客户端,请安装后再试!");
				builder.show();
			}});
    }
    
    /**
     * The installed apps' package names, joined with commas.
     */
    public static String GetInstallApps()
    {
    	StringBuilder apps = new StringBuilder();
    	for (PackageInfo info : _context.getPackageManager().getInstalledPackages(0)) {
    		// A comma goes before every name except the first, e.g. three packages give a,b,c with
    		// no trailing comma.
    		if (apps.length() > 0)
    			apps.append(",");
    		apps.append(info.packageName);
    	}
    	return apps.toString();
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
	    	// Acts only when the receiving context is the Activity stored by init; a registration
	    	// under any other context leaves this a no-op.
	    	if(context == _context) {
		    	String intentAction = intent.getAction();  
		        if(Intent.ACTION_PACKAGE_ADDED.equals(intentAction)){ 
		        		AlertDialog.Builder builder = new AlertDialog.Builder(_context); 
		        		builder.setTitle("提示");
		        		// The message names a particular speech engine and asks the user to make
		        		// it the default; the button opens the system TTS settings.
		        		builder.setMessage("语音引擎安装完成,请在设置中将'度秘语音引擎3.0'设置为默认语音引擎!");  
		        		builder.setNeutralButton("去设置", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								_context.startActivity(new Intent("com.android.settings.TTS_SETTINGS"));
							}
						});
		        		builder.show();
		        }
	    	}
    }
    
    private boolean getMetaDataValueBool(String MetaKey)
    {
	    ApplicationInfo info = null;
	    PackageManager manager = _context.getPackageManager();
	    try
	    {
	      info = manager.getApplicationInfo(_context.getPackageName(),PackageManager.GET_META_DATA);
	      // With no meta-data in the manifest, metaData is null and the exception is caught,
	      // giving false; a missing key also yields false.
	      return info.metaData.getBoolean(MetaKey);
	    }
	    catch (Exception e)
	    {
	      e.printStackTrace();
	      return false;
	    }
	  }
  
  private int getMetaDataValueInt(String MetaKey)
  {
    ApplicationInfo info = null;
    PackageManager manager = _context.getPackageManager();
    try
    {
      info = manager.getApplicationInfo(_context.getPackageName(), PackageManager.GET_META_DATA);
      return info.metaData.getInt(MetaKey);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return 0;
    }
  }

  /**
   * Shared by the static helpers and the receiver; it stays null until init runs.
   */
  static Activity _context;

	@Override
	public void onPermissionGetOk(int actionid)
	{
	}
	
	@Override
	public void onPermissionGetFaild(int actionid)
	{
	}
}
