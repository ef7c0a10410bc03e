/*
 * Exercises the recorder, the streamed-sound player and the text-to-speech helper with Robolectric
 * shadows. sound() registers a MediaPlayer duration for each data source. The main looper is idled
 * to deliver prepare, completion and speech callbacks, and native notifications are read from
 * NativeCalls.calls. TTSEngine's static fields are reset before each test, so engine set-up and
 * its dialogs start over. The last test registers a speech engine in the package manager and
 * delivers a package-added broadcast to the receiver that AppActivity registers.
 */
package joy.games.functions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import java.time.Duration;
import java.util.Arrays;

import joy.games.game.NativeCalls;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SoundAndSpeechTest.ShadowSpeedMediaPlayer.class)
public class SoundAndSpeechTest
{
    /** Robolectric's MediaPlayer keeps no playback speed; this one keeps what it is given. */
    @Implements(MediaPlayer.class)
    public static class ShadowSpeedMediaPlayer extends ShadowMediaPlayer
    {
        /**
         * Holds the last params passed in, so a test can read the speed back.
         */
        PlaybackParams params;

        @Implementation
        protected void setPlaybackParams(PlaybackParams params)
        {
            this.params = params;
        }
    }

    AppActivity activity;

    @Before
    public void start()
    {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        NativeCalls.calls.clear();
        // TTSEngine keeps its engine and flags in private static fields, which reflection sets
        // back to their starting values.
        ReflectionHelpers.setStaticField(TTSEngine.class, "_tts", null);
        ReflectionHelpers.setStaticField(TTSEngine.class, "_hasTiped", false);
        ReflectionHelpers.setStaticField(TTSEngine.class, "_canUseTTs", false);
    }

    static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String sound(String source, int durationMs)
    {
        // Registers a duration for the source so the shadow player can prepare it and finish after
        // that many milliseconds; returns the source so it can be passed inline.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return source;
    }

    @Test
    public void recordsToThePathAndPlaysItBack()
    {
        // The recording permission starts out ungranted and is read from the current grant each
        // time.
        assertFalse(MyAudioRecord.HaveRecorderPermission());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertTrue(MyAudioRecord.HaveRecorderPermission());

        String path = activity.getFilesDir() + "/voice.aac";
        MyAudioRecord.StartRecorder(path);
        // The recorder is held in a static field while recording, and StopRecorder sets that field
        // back to null.
        ShadowMediaRecorder recorder = shadowOf(MyAudioRecord.m_mediaRecorder);
        assertEquals(path, recorder.getOutputPath());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        MyAudioRecord.StopRecorder(path);
        assertNull(MyAudioRecord.m_mediaRecorder);

        // Playing back the recorded path needs the duration that sound() registers for it.
        MyAudioRecord.PlayLastRecord(sound(path, 1000));
        MediaPlayer player = MyAudioRecord.mPlayer;
        assertTrue(player.isPlaying());
        MyAudioRecord.stopPlayRecorder();
        assertFalse(player.isPlaying());
        assertNull(MyAudioRecord.mPlayer);
    }

    @Test
    public void streamedSoundIsReadyPlaysToTheEndAndChangesSpeed()
    {
        // With auto-play on, the player starts as soon as it is ready, right after native gets
        // onNetSoundReadyToPlay().
        NetSoundPlayer.setAutoPlayOnLoaded(true);
        NetSoundPlayer.doLoadNetUrlSound(sound("http://localhost/a.mp3", 1000));
        idle();
        assertEquals(Arrays.asList("onNetSoundReadyToPlay()"), NativeCalls.calls);
        assertTrue(NetSoundPlayer.m_mediaPlayer.isPlaying());
        assertEquals(1000, NetSoundPlayer.getDuration());

        // The speed reaches the player as PlaybackParams, which the custom shadow keeps.
        NetSoundPlayer.setPlaySpeed(1.5f);
        assertEquals(1.5f, ((ShadowSpeedMediaPlayer) Shadow.extract(NetSoundPlayer.m_mediaPlayer)).params.getSpeed(), 0);

        // Advancing the looper by the 1000 ms duration finishes playback, which reports
        // OnMediaPlayFinisedCall().
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(Arrays.asList("onNetSoundReadyToPlay()", "OnMediaPlayFinisedCall()"), NativeCalls.calls);
    }

    @Test
    public void streamedSoundWithoutAutoPlayWaitsForPlayAndPlaysAgainAfterStop()
    {
        NetSoundPlayer.setAutoPlayOnLoaded(false);
        NetSoundPlayer.doLoadNetUrlSound(sound("http://localhost/b.mp3", 500));
        idle();
        assertEquals(Arrays.asList("onNetSoundReadyToPlay()"), NativeCalls.calls);
        assertFalse(NetSoundPlayer.m_mediaPlayer.isPlaying());

        // EMULATE makes the shadow apply MediaPlayer's state rules, so playing again after doStop
        // is checked against them.
        shadowOf(NetSoundPlayer.m_mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        NetSoundPlayer.doPlay();
        assertTrue(NetSoundPlayer.m_mediaPlayer.isPlaying());
        NetSoundPlayer.doStop();
        assertFalse(NetSoundPlayer.m_mediaPlayer.isPlaying());
        NetSoundPlayer.doPlay();
        assertTrue(NetSoundPlayer.m_mediaPlayer.isPlaying());
        // Auto-play is a static setting, so it is turned back on for later tests.
        NetSoundPlayer.setAutoPlayOnLoaded(true);
    }

    @Test
    public void readsTheLatestTextAndTellsNativeWhenDone()
    {
        // The engine stays unusable until its init listener reports SUCCESS, which the test
        // delivers by hand.
        TTSEngine.doInitTTS();
        assertFalse(TTSEngine.getIsCanUseReadEngine());
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertTrue(TTSEngine.getIsCanUseReadEngine());

        // Reading finishes once the looper runs, and native is told onTTsReadTextFinished().
        TTSEngine.doReadText("first");
        idle();
        assertEquals(Arrays.asList("onTTsReadTextFinished()"), NativeCalls.calls);
        TTSEngine.doReadText("second");
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertEquals("second", tts.getLastSpokenText());
        // QUEUE_FLUSH means a new text replaces any text still being read.
        assertEquals(TextToSpeech.QUEUE_FLUSH, tts.getQueueMode());

        TTSEngine.doStopReadText();
        assertTrue(tts.isStopped());
    }

    @Test
    public void speechEngineIsFoundInstalledAndItsDialogsOpenTheSettings()
    {
        // An engine counts as installed once some service answers the TTS service intent.
        assertFalse(TTSEngine.isInstallEngine());
        ResolveInfo engine = new ResolveInfo();
        engine.serviceInfo = new ServiceInfo();
        engine.serviceInfo.packageName = "com.example.tts";
        engine.serviceInfo.name = "com.example.tts.Engine";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE), engine);
        assertTrue(TTSEngine.isInstallEngine());

        TTSEngine.doInstallEngine();
        assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, shadowOf(activity).getNextStartedActivity().getAction());

        // Showing the dialog again while it is up does not open a second one.
        TTSEngine.doShowNotInstallDlg();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        TTSEngine.doShowNotInstallDlg();
        assertEquals(dialog, ShadowAlertDialog.getLatestDialog());
        // The negative button opens the system TTS settings.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("com.android.settings.TTS_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());

        // On a device the receiver registered by the activity gets the activity as its context;
        // Robolectric would hand it a ContextImpl, so the broadcast is delivered here as a device does.
        Intent packageAdded = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.tts"));
        shadowOf(activity.getApplication()).getReceiversForIntent(packageAdded).get(0).onReceive(activity, packageAdded);
        // The receiver shows a new dialog for the added engine, and its neutral button also opens
        // the TTS settings.
        AlertDialog added = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(added != dialog && added.isShowing());
        added.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals("com.android.settings.TTS_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
    }
}
