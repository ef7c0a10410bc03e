/*
 * Hosts the game in one FrameLayout and connects the platform callbacks to static helpers.
 * onCreate initializes each helper with the activity, then registers the shared functions instance
 * as a receiver for newly added packages. The two result callbacks pass their arguments on to the
 * camera helper and the permission helper. Those helpers are reached through getInstance, so the
 * init calls in onCreate must run before any result arrives.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.FrameLayout;

import joy.games.adslib.AdmobAds;
import joy.games.functions.CameraTakePhoto;
import joy.games.functions.DeviceIdentify;
import joy.games.functions.MyAudioRecord;
import joy.games.functions.MyPermission;
import joy.games.functions.NetSoundPlayer;
import joy.games.functions.TTSEngine;
import joy.games.functions.functions;

/**
 * The game's activity: it hands itself to every helper and passes them the results they wait for.
 */
public class AppActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The ad helper is given this frame, so the banner is added as a child of the root view.
        FrameLayout frame = new FrameLayout(this);
        setContentView(frame);

        functions.init(this);
        MyPermission.init(this);
        CameraTakePhoto.init(this);
        DeviceIdentify.init(this);
        MyAudioRecord.init(this);
        NetSoundPlayer.init(this);
        TTSEngine.Init(this);
        AdmobAds.init(this, frame);

        // The package data scheme is needed because ACTION_PACKAGE_ADDED broadcasts carry a
        // package: URI, and a filter with no data scheme would not match them.
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        registerReceiver(functions.getInstance(), filter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // All activity results go to the camera helper, whatever their request code.
        CameraTakePhoto.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MyPermission.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
