/*
 * Declares what DalveRen calls on the current keyboard handler, EnglishHandler or ChineseHandler:
 * start of input, key presses, shift changes, candidate updates and commits. commitTyped and
 * commitSelected receive the editor connection to commit through.
 */
package hk.dalveren.inputmethod_pinyin;

import android.inputmethodservice.Keyboard;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

/**
 * A keyboard's handler of keys: DalveRen hands each key and editor event to the current one.
 */
public interface InputHandler {
	void onStartInput(EditorInfo attribute, boolean restarting);

	Keyboard getKeyboard();

	/**
	 * isVoiceInputHighlighted is true while a voice result still stands highlighted in the editor.
	 */
	void onKey(int primaryCode, int[] keyCodes, boolean isVoiceInputHighlighted);

	void handleShift();

	void resetShift();

	/**
	 * Returns true when the handler takes the hardware key instead of the editor.
	 */
	boolean handleHardKey(int keyCode);

	void updateCandidates();

	void updateShiftKeyState();

	boolean isComposing();

	void finishInput();

	/**
	 * Commits any composed text as typed; EnglishHandler does nothing here when ic is null.
	 */
	void commitTyped(InputConnection ic);

	void commitSelected(int index, String selectedString, InputConnection ic);

	/**
	 * The language of voice input, such as "en".
	 */
	String getLanguage();

	void onDisplayCompletions(CompletionInfo[] completions);
}
