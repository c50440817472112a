/*
 * Wraps a SpeechRecognizer that is created on the first startListening and reused after, with this
 * object as its listener. Results go to the UiListener as the recognizer's string list with an
 * empty alternatives map. An error, a cancel() call or a tap on the status view reports
 * onCancelVoice instead. The status view is built once, on the first getView, and reused.
 */
package hk.dalveren.inputmethod_pinyin.voice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import hk.dalveren.inputmethod_pinyin.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Voice input through Android's SpeechRecognizer, with a status view while it listens.
 */
public class VersionedVoiceInput implements RecognitionListener {

	public interface UiListener {
		void onVoiceResults(List<String> candidates, Map<String, List<CharSequence>> alternatives);

		void onCancelVoice();
	}

	private Context mContext;
	private UiListener mUiListener;
	private SpeechRecognizer mSpeechRecognizer;
	private TextView mView;

	/**
	 * Construction goes through getInstance, and each call builds a new instance with its own
	 * recognizer.
	 */
	private VersionedVoiceInput(Context context, UiListener uiListener) {
		mContext = context;
		mUiListener = uiListener;
	}

	public static VersionedVoiceInput getInstance(Context context, UiListener uiListener) {
		return new VersionedVoiceInput(context, uiListener);
	}

	/**
	 * Listens in the language given, such as "en" or "zh-TW".
	 */
	public void startListening(FieldContext context, boolean swipe, String language) {
		if (mSpeechRecognizer == null) {
			// Made here, so a cancel before any listening finds no recognizer and only notifies
			// the listener.
			mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(mContext);
			mSpeechRecognizer.setRecognitionListener(this);
		}
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		// The free-form model, for dictation.
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);
		mSpeechRecognizer.startListening(intent);
	}

	/**
	 * The status view that stands in for the keyboard while it listens; a tap on it cancels.
	 */
	public View getView() {
		if (mView == null) {
			mView = new TextView(mContext);
			mView.setText(R.string.voice_listening);
			mView.setGravity(Gravity.CENTER);
			mView.setMinHeight(240);
			mView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					cancel();
				}
			});
		}
		return mView;
	}

	public void cancel() {
		if (mSpeechRecognizer != null) {
			mSpeechRecognizer.cancel();
		}
		// The listener hears onCancelVoice even where no recognizer was ever created.
		mUiListener.onCancelVoice();
	}

	public void onResults(Bundle results) {
		// getStringArrayList gives null where the bundle holds no RESULTS_RECOGNITION list, and
		// that is passed on as is.
		mUiListener.onVoiceResults(results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION),
				new HashMap<String, List<CharSequence>>());
	}

	public void onError(int error) {
		mUiListener.onCancelVoice();
	}

	/**
	 * These callbacks do nothing: audio level, partial results and speech boundaries leave the
	 * view unchanged.
	 */
	public void onReadyForSpeech(Bundle params) {
	}

	public void onBeginningOfSpeech() {
	}

	public void onRmsChanged(float rmsdB) {
	}

	public void onBufferReceived(byte[] buffer) {
	}

	public void onEndOfSpeech() {
	}

	public void onPartialResults(Bundle partialResults) {
	}

	public void onEvent(int eventType, Bundle params) {
	}
}
