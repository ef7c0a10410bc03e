/*
 * Records microphone audio to a file with MediaRecorder and plays a recording through the speaker
 * with MediaPlayer. The recorder and player are static, so every caller shares one of each. init
 * must supply the activity first. StartRecorder builds and configures the recorder when none
 * exists, then sets the output file, prepares and starts it, and StopRecorder releases it. The
 * permission helpers check or request RECORD_AUDIO on that activity.
 */
package joy.games.functions;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.IOException;

public class MyAudioRecord
{
    public static MediaRecorder m_mediaRecorder;

    public static void init(Activity activity)
    {
        _context = activity;
    }

    /**
     * Sets the source, then the format, then the encoder, the order MediaRecorder requires, with
     * 192 kbps at 44.1 kHz; the output file is left for StartRecorder. An IllegalStateException is
     * only logged and leaves the recorder partly configured.
     */
    public static void InitRecorder()
    {
        try
        {
            m_mediaRecorder = new MediaRecorder();
            m_mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 设置麦克风
            m_mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);// 设置音频的格式，和AudioEncoder对应
            m_mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);// 设置音频的编码格式
            m_mediaRecorder.setAudioEncodingBitRate(192000);//比特率。
            m_mediaRecorder.setAudioSamplingRate(44100);//赫兹。
        } catch (IllegalStateException e)
        {
            e.printStackTrace();
        }

    }


    /**
     * Request code for startRequestPermission; the result goes to the activity's
     * onRequestPermissionsResult, not to this class.
     */
    static private int m_autoRequestPermissionTag = 321;

    public static boolean HaveRecorderPermission()
    {

        // Below Android M permissions are granted at install time, so the answer is always true
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            int checkResult = ContextCompat.checkSelfPermission(_context, permissions[0]);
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

    static private int m_manuralRequestPermissionTag = 123;
    static private AlertDialog dialog;

    static private String[] permissions = {
            Manifest.permission.RECORD_AUDIO
    };

    public static void startRequestPermission()
    {
        ActivityCompat.requestPermissions(_context, permissions, m_autoRequestPermissionTag);
    }

    static Activity _context;

    /**
     * Errors are only logged; after a failed prepare or start the recorder stays in place until
     * StopRecorder clears it.
     */
    public static void StartRecorder(String savePath)
    {
        try
        {
            if (m_mediaRecorder == null)
                InitRecorder();
            m_mediaRecorder.setOutputFile(savePath);// 设置音频文件的保存的路径
            m_mediaRecorder.prepare();
            m_mediaRecorder.start();
        } catch (IllegalStateException e)
        {
            e.printStackTrace();
        } catch (IOException e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Releases the recorder and clears the reference, so the next StartRecorder builds and
     * configures a new recorder, also after a start that failed. The savePath argument is not used.
     */
    public static void StopRecorder(String savePath)
    {
        if (m_mediaRecorder != null)
        {
            try
            {
                m_mediaRecorder.stop(); // 停止刻录
            } catch (IllegalStateException e)
            {
                e.printStackTrace();
            }
            m_mediaRecorder.reset();   // You can reuse the object by going back to setAudioSource() step
            m_mediaRecorder.release();
            m_mediaRecorder = null;
        }
    }

    public static MediaPlayer mPlayer;

    /**
     * Stops only a player that is playing, then releases it; the field is nulled either way, so a
     * second call does nothing.
     */
    public static void stopPlayRecorder()
    {
        if (mPlayer != null)
        {
            if (mPlayer.isPlaying())
                mPlayer.stop();
            mPlayer.release();
        }
        mPlayer = null;
    }

    /**
     * Releases any earlier player so only one exists, and routes audio to the speaker in normal
     * mode. setDataSource and prepare run synchronously. An IOException is ignored silently and
     * leaves the unprepared player in mPlayer.
     */
    public static void PlayLastRecord(String savePath)
    {

        try
        {
            if (mPlayer != null)
            {
                mPlayer.stop();
                mPlayer.release();
            }
            mPlayer = new MediaPlayer();
            AudioManager audioManager = (AudioManager) _context.getSystemService(Activity.AUDIO_SERVICE);
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(true);
            mPlayer.setDataSource(savePath);

            mPlayer.prepare();
            mPlayer.start();

            // Full volume on both channels, set after playback has started.
            mPlayer.setVolume(1, 1);
        } catch (IOException e)
        {

        }
    }
}
