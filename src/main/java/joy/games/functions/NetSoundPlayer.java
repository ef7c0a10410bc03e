/*
 * Plays one sound at a time from a URL through a single shared static MediaPlayer and reports its
 * progress to native code. doLoadNetUrlSound creates the player on first use, resets it, sets the
 * URL and prepares it asynchronously. When preparation finishes, it starts playback if auto-play
 * is on and then signals readiness. The play, pause, stop, seek, speed, duration and position
 * methods all act on that same player. They do nothing, or return 0, while it is still null, so a
 * load must come first.
 */
package joy.games.functions;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.util.Log;

import java.io.IOException;

public class NetSoundPlayer
{
	public static Context m_context;
    public static MediaPlayer m_mediaPlayer;
    /**
     * Read inside the prepared callback, so a change made after doLoadNetUrlSound but before
     * preparation completes still decides whether playback starts.
     */
    public static boolean m_isAutoPlayOnLoaded=true;

	public static void init(Context context)
	{
		m_context=context;
	}
	 public static void StopAllNetUrlSound()
    {

        if(m_mediaPlayer == null)
            return;

        if(m_mediaPlayer.isPlaying())
            m_mediaPlayer.stop();
        // After reset the player is idle with no source, so it cannot play again until
        // doLoadNetUrlSound sets a new URL and prepares it.
        m_mediaPlayer.reset();
    }
    
    
    public static void  setAutoPlayOnLoaded(boolean isAuto)
    {
    		m_isAutoPlayOnLoaded=isAuto;
    }
    
    public static void setPlaySpeed(float speed)
    {
    		// PlaybackParams exists only from API 23, so on older devices the speed stays
    		// unchanged; 1.0f is normal speed and 2.0f is twice as fast.
    		if(m_mediaPlayer != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
    			m_mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
    }
    
    public static int getDuration()
    {
    		int ret=0;
    		if(m_mediaPlayer != null)
    			ret=m_mediaPlayer.getDuration();
    		return ret;
    }
    
    public static void doPause()
    {
    		if(m_mediaPlayer != null)
    			m_mediaPlayer.pause();
    }
    
    public static void doPlay()
    {
    		if(m_mediaPlayer != null) 
    		{
    			m_mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					
					@Override
					public void onCompletion(MediaPlayer mp) {
						Log.d("tag", "播放完毕");
						OnMediaPlayFinisedCall();
					}
				});
    			m_mediaPlayer.start();
    		}
    }
    
    /**
     * Pauses and goes back to the start rather than MediaPlayer.stop, after which doPlay could not
     * start the sound again without a new prepare.
     */
    public static void doStop()
    {
    		if(m_mediaPlayer != null)
    		{
    			if(m_mediaPlayer.isPlaying())
    				m_mediaPlayer.pause();
    			m_mediaPlayer.seekTo(0);
    		}
    }
    
    public static void seekToTime(int seekTime)
    {
    		if(m_mediaPlayer != null)
    			m_mediaPlayer.seekTo(seekTime);
    }
    
    public static int getCurrentPosition()
    {
    		int ret=0;
    		if(m_mediaPlayer != null)
    			ret=m_mediaPlayer.getCurrentPosition();
    		return ret;
    }
    
    public static void doLoadNetUrlSound(String url)
    {
    		if(m_mediaPlayer == null) {
        		m_mediaPlayer = new MediaPlayer();
        }
        try {
            //每次只能播放一个音频文件，所以再播放前先停止并重置 MediaPlayer
        	m_mediaPlayer.stop();
        	m_mediaPlayer.reset();
            //设置STREAM类型是音乐，这样就和系统的音乐播放器输出音量一致，便于统一调节音量
        	m_mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            //设置播放资源
        	m_mediaPlayer.setDataSource(url);
            //异步准备
        	m_mediaPlayer.prepareAsync();
            //准备完成后按需自动播放，并通知已可播放
        	m_mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
	 	            	if(m_isAutoPlayOnLoaded)
	 	            	{
	 	            		m_mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

	 	    					@Override
	 	    					public void onCompletion(MediaPlayer mp) 
	 	    					{
	 	    						Log.d("tag", "播放完毕");
	 	    						OnMediaPlayFinisedCall();
	 	    					}
	 	    				});
		 	            	m_mediaPlayer.start();
	 	            	}	
					// Sent whether or not auto-play started, so with auto-play off native code
					// learns that doPlay can now be called.
					onNetSoundReadyToPlay();
				}
			});
        }
        catch (IllegalArgumentException e) {
            Log.e("111", "player error:" + e.getMessage());
            e.printStackTrace();
        }
        catch (IOException e) {
            Log.e("111", "player error:" + e.getMessage());
            e.printStackTrace();
        }
    }
    
    public static native void OnMediaPlayFinisedCall();
    public static native void onNetSoundReadyToPlay();
}
