/*
 * Reads text aloud through Android's TextToSpeech engine and tells native code when an utterance
 * finishes. Init must store the Activity first, because engine creation, toasts, dialogs and
 * intents all use it. doReadText creates the engine on demand. Setup completes later in onInit, so
 * text requested before then is kept in _waitText and replayed from onInit. The other methods
 * check for an installed engine, open its install or settings screens, and show a dialog when none
 * is available.
 */
package joy.games.functions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.widget.Toast;

import java.util.Locale;

public class TTSEngine 
{
	private static TextToSpeech _tts;
	private static Activity _context ;
	/**
	 * Set once the missing-engine dialog has been shown, after which doShowNotInstallDlg returns
	 * at once.
	 */
	private static boolean _hasTiped = false;
	/**
	 * Set true only in onInit after a successful start; until then doReadText just stores its
	 * text.
	 */
	private static boolean _canUseTTs = false;
	// The latest text asked for before the engine was ready; onInit reads it.
	private static String _waitText = null;
	
	static TTSEngine _instance;
	public static TTSEngine getInstance() {
		if( _instance == null){
			_instance = new TTSEngine();
		}
		return _instance;
	}
	
	
	
	public static boolean getIsCanUseReadEngine(){
		return _canUseTTs;
	}
	
	
	public static void Init(Activity activity)
	{
		_context = activity;
	}
	
	
	/**
	 * Creates the engine lazily. Each call stops the current speech, and QUEUE_FLUSH drops
	 * anything still queued, so only the latest text is read. Until onInit reports success the
	 * text waits for it.
	 */
	public static void doReadText(final String text){
		if(_tts == null)
			doInitTTS();
		doStopReadText();
		if(!_canUseTTs){
			_waitText = text;
			return;
		}
		if(_tts != null){
			_tts.setOnUtteranceProgressListener(new UtteranceProgressListener(){

				@Override
				public void onStart(String utteranceId) {
					Log.e("1111","开始朗读");
				}

				@Override
				public void onDone(String utteranceId) {
					Log.e("1111","朗读完成");
					TTSEngine.onTTsReadTextFinished();
				}

				@Override
				public void onError(String utteranceId) {
					Log.e("1111","朗读出错");
				}});
			_tts.speak(text,TextToSpeech.QUEUE_FLUSH, null, "readtext");
		}
	}
	
	public static void doStopReadText() {
		if(_tts != null)
			_tts.stop();
	}
	
	public static void doInstallEngine(){
		_context.startActivity(new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA));
	}
	
	public static void doInitTTS() {
		if(_tts == null){
			_tts = new TextToSpeech(_context, new TextToSpeech.OnInitListener(){

				@Override
				public void onInit(int status) {
						if(status == TextToSpeech.SUCCESS){
							_canUseTTs = true;
							// Only the language part of the default locale is kept, e.g. a zh-CN
							// default becomes the tag zh passed to setLanguage.
							String curLocal = Locale.getDefault().getLanguage();
							int curLocalVal = _tts.setLanguage(Locale.forLanguageTag(curLocal));
							if(curLocalVal == TextToSpeech.LANG_AVAILABLE 
									|| curLocalVal == TextToSpeech.LANG_COUNTRY_AVAILABLE){
								
							} else {
								// An unsupported language only shows a toast; _canUseTTs is
								// already true and any waiting text is still spoken.
								Toast.makeText(_context, "TTS暂时不支持这种语音的朗读！", Toast.LENGTH_SHORT).show();
							}
							if(_waitText != null)
								doReadText(_waitText);
							_waitText = null;
						}
					
				}
				
			});
		}
	}

	/**
	 * An engine is installed when any service answers the text-to-speech service intent.
	 */
	public static boolean isInstallEngine(){
		Intent intent = new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE);
		return !_context.getPackageManager().queryIntentServices(intent, 0).isEmpty();
	}
	
	public static void doShowNotInstallDlg(){
		if(_hasTiped)
			return;
		_context.runOnUiThread(new Runnable(){

			@Override
			public void run() {
				_hasTiped = true;
				AlertDialog.Builder builder = new AlertDialog.Builder(_context);
				builder.setTitle("提示");
				builder.setMessage("您的手机没有可用的语音引擎,无法使用朗读功能");
				builder.setNegativeButton("去设置", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						_context.startActivity(new Intent("com.android.settings.TTS_SETTINGS"));
					}
				});
				builder.setNeutralButton("好的", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clearing _tts makes the next doReadText build a new engine.
						if(_tts != null)
							_tts.shutdown();
						_tts = null;
					}
				});
				builder.show();
			}});
	}
    public static native void onTTsReadTextFinished();
}
