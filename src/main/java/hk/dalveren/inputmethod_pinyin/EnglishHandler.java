/*
 * Drives the English keyboard. Letters, and an apostrophe inside a word, build the word in
 * LatinWordComposer and show as composing text. A word separator commits the word, auto-corrected
 * to the preferred suggestion where the settings allow; any other key commits it and is then sent
 * as is. Shift cycles through once, locked and off, and otherwise follows the editor's caps mode
 * after each letter and separator. setKeyboardLayout must run before onStartInput and getKeyboard,
 * because it creates the keyboard. Editor completions, when the field asks for them, replace the
 * suggestions and commit through commitCompletion.
 */
package hk.dalveren.inputmethod_pinyin;

import android.inputmethodservice.Keyboard;
import android.text.InputType;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import hk.dalveren.inputmethod_pinyin.candidate.Candidates;
import hk.dalveren.inputmethod_pinyin.voice.EditingUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles the English keyboard: letters compose a word with suggestions, separators commit it.
 */
public class EnglishHandler implements InputHandler {
	private DalveRen mDalveRen;
	private LatinWordComposer mWordComposer;
	private LatinKeyboard mKeyboard;
	private boolean mCapsLock;
	/** The editor's completions, while the field asks for them. */
	private CompletionInfo[] mCompletions;
	private boolean mCompletionOn;

	public EnglishHandler(DalveRen dalveRen, LatinWordComposer wordComposer) {
		mDalveRen = dalveRen;
		mWordComposer = wordComposer;
	}

	/**
	 * mode 1 is text, 2 a URL and 3 an e-mail address.
	 */
	public void setKeyboardLayout(int mode, EditorInfo attribute) {
		// Mode 2 gives the URL rows, 3 the e-mail rows, and any other value, such as 1 or 0, the
		// normal rows.
		int keyboardMode = mode == 2 ? R.id.mode_url : mode == 3 ? R.id.mode_email : R.id.mode_normal;
		mKeyboard = new LatinKeyboard(mDalveRen, R.xml.kbd_qwerty, keyboardMode, true);
		// Without this the keyboard keeps no shift key, and setShiftLocked could never show the
		// lock.
		mKeyboard.enableShiftLock();
	}

	/**
	 * Runs after the settings are loaded and the layout is chosen for the field.
	 */
	public void onStartInput(EditorInfo attribute, boolean restarting) {
		mKeyboard.setImeOptions(mDalveRen.getResources(), attribute);
		mKeyboard.setVoiceMode(Settings.getVoiceInputMode() != DalveRen.VOICE_MODE_OFF,
				Settings.getVoiceInputMode() == DalveRen.VOICE_MODE_MAIN);
		mWordComposer.reset();
		mCapsLock = false;
		mCompletions = null;
		// Completions are kept only for fields flagged TYPE_TEXT_FLAG_AUTO_COMPLETE;
		// onDisplayCompletions drops them for other fields.
		mCompletionOn = (attribute.inputType & InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE) != 0;
	}

	public Keyboard getKeyboard() {
		return mKeyboard;
	}

	public void onKey(int primaryCode, int[] keyCodes, boolean isVoiceInputHighlighted) {
		if (isVoiceInputHighlighted && primaryCode != DalveRen.KEYCODE_DELETE) {
			mDalveRen.commitVoiceInput();
		}
		InputConnection ic = mDalveRen.getCurrentInputConnection();
		switch (primaryCode) {
		case DalveRen.KEYCODE_DELETE:
			mDalveRen.handleBackspace(mWordComposer);
			break;
		case DalveRen.KEYCODE_SHIFT:
			// With distinct multitouch DalveRen.onPress has shifted already.
			if (!mDalveRen.hasDistinctMultitouch())
				handleShift();
			break;
		case DalveRen.KEYCODE_CAPSLOCK:
			// Caps lock toggles on its own key, apart from the tap cycle in handleShift.
			mCapsLock = !mCapsLock;
			setShifted(mCapsLock);
			break;
		case DalveRen.KEYCODE_LANGUAGE:
			commitTyped(ic);
			mDalveRen.changeIme();
			break;
		case DalveRen.KEYCODE_MODE_CHANGE:
			if (!mDalveRen.hasDistinctMultitouch()) {
				commitTyped(ic);
				mDalveRen.setLanguageSymbol(DalveRen.MODE_SYMBOL);
			}
			break;
		case DalveRen.KEYCODE_VOICE:
			commitTyped(ic);
			mDalveRen.startListening(false);
			break;
		default:
			if (ic == null)
				break;
			// The batch makes a commit and the key sent after it reach the editor as one change.
			ic.beginBatchEdit();
			if (mDalveRen.isWordSeparator(primaryCode)) {
				handleSeparator(primaryCode, ic);
			} else if (Character.isLetter(primaryCode) || primaryCode == '\'' && isComposing()) {
				handleCharacter(primaryCode, keyCodes, ic);
			} else {
				commitTyped(ic);
				mDalveRen.sendKey(primaryCode);
			}
			ic.endBatchEdit();
		}
	}

	private void handleCharacter(int primaryCode, int[] keyCodes, InputConnection ic) {
		if (mDalveRen.isShifted()) {
			// Shift upper-cases the letter here; LatinWordComposer still lowers it in the key
			// codes used for lookup.
			primaryCode = Character.toUpperCase(primaryCode);
		}
		mWordComposer.add(primaryCode, keyCodes);
		ic.setComposingText(mWordComposer.getTypedWord(), 1);
		// A shift without caps lock holds for one letter.
		updateShiftKeyState();
		mDalveRen.postUpdateSuggestions();
	}

	private void handleSeparator(int primaryCode, InputConnection ic) {
		// Example: typed "teh" with auto-correction on commits getPreferredWord, the best
		// suggestion when no dictionary holds "teh"; with it off, or in a no-auto-correct field,
		// "teh" is committed as typed.
		if (isComposing() && Settings.isAutoCorrection() && !mDalveRen.isInputTypeNoAutoCorrect()) {
			commit(mWordComposer.getPreferredWord(), ic);
		} else {
			commitTyped(ic);
		}
		// The separator is sent after the word, whichever branch committed it.
		mDalveRen.sendKey(primaryCode);
		updateShiftKeyState();
	}

	private void commit(String text, InputConnection ic) {
		ic.commitText(text, 1);
		mWordComposer.reset();
		// Clearing the composer before updateCandidates removes the suggestions for the word just
		// committed.
		updateCandidates();
	}

	public void handleShift() {
		// Taps cycle off, shifted, locked and back to off: locked clears both, shifted becomes
		// locked, and off becomes shifted.
		if (mCapsLock) {
			mCapsLock = false;
			setShifted(false);
		} else if (mKeyboard.isShifted()) {
			// A second tap locks the capitals.
			mCapsLock = true;
			setShifted(true);
		} else {
			setShifted(true);
		}
	}

	public void resetShift() {
		mCapsLock = false;
		setShifted(false);
	}

	private void setShifted(boolean shifted) {
		mDalveRen.setShifted(shifted);
		// The lock display follows mCapsLock, so mCapsLock must be set before each call.
		mKeyboard.setShiftLocked(mCapsLock);
	}

	public boolean handleHardKey(int keyCode) {
		// The editor takes the hardware keys in English.
		return false;
	}

	public void updateCandidates() {
		Candidates candidates = mDalveRen.getCandidates();
		if (candidates == null)
			return;
		// Suggestions show only while composing and when both the suggestion strip and the
		// show-suggestion setting are on; otherwise the strip is cleared.
		if (isComposing() && mDalveRen.isSettingsSuggestionStripOn() && Settings.isShowSuggestion()) {
			String typedWord = mWordComposer.getTypedWord();
			mDalveRen.setCandidatesViewShown(true);
			candidates.setSuggestionsEnglish(typedWord, mWordComposer.getPreferredWords(),
					mWordComposer.isTypedWordValid(),
					Settings.isAutoCorrection() && !mDalveRen.isInputTypeNoAutoCorrect());
		} else {
			candidates.clearSuggestions();
		}
	}

	/**
	 * Where the settings ask for it, the keyboard is shifted at the start of a sentence.
	 */
	public void updateShiftKeyState() {
		// While caps are locked, auto-capitalization must not unshift the keyboard.
		if (mCapsLock)
			return;
		InputConnection ic = mDalveRen.getCurrentInputConnection();
		EditorInfo attribute = mDalveRen.getCurrentInputEditorInfo();
		// Shift turns on only when the setting is on, an editor is connected with a real input
		// type, and the editor reports a caps mode at the cursor, as at a sentence start; any
		// failed test unshifts.
		setShifted(Settings.isAutoCapitalization() && ic != null && attribute != null
				&& attribute.inputType != InputType.TYPE_NULL
				&& ic.getCursorCapsMode(attribute.inputType) != 0);
	}

	public boolean isComposing() {
		return mWordComposer.size() > 0;
	}

	public void finishInput() {
		mWordComposer.reset();
		updateCandidates();
	}

	public void commitTyped(InputConnection ic) {
		// With nothing composed or no connection, nothing is committed and the candidates stay as
		// they are.
		if (isComposing() && ic != null) {
			commit(mWordComposer.getTypedWord(), ic);
		}
	}

	public void commitSelected(int index, String selectedString, InputConnection ic) {
		if (ic == null)
			return;
		// A completion index is tried first, and one past the last completion falls to the other
		// branches; a completion commits once, then the list is cleared.
		if (mCompletions != null && index < mCompletions.length) {
			ic.commitCompletion(mCompletions[index]);
			mCompletions = null;
			mDalveRen.getCandidates().clearSuggestions();
		} else if (!isComposing()) {
			// With no word typed, the strip holds voice results: the tapped one takes the place
			// of the highlighted result as EditingUtil put it there, space and all.
			ic.beginBatchEdit();
			ic.setComposingText("", 1);
			EditingUtil.appendText(ic, selectedString);
			ic.endBatchEdit();
		} else {
			commit(selectedString, ic);
			// After a tapped suggestion a space follows, where DalveRen's shouldInsertMagicSpace
			// allows it.
			if (mDalveRen.shouldInsertMagicSpace()) {
				mDalveRen.sendKey(DalveRen.KEYCODE_SPACE);
			}
		}
		// Shift then follows the editor's caps mode for the text now before the cursor.
		updateShiftKeyState();
	}

	public String getLanguage() {
		return "en";
	}

	public void onDisplayCompletions(CompletionInfo[] completions) {
		Candidates candidates = mDalveRen.getCandidates();
		// mCompletions is stored before the null checks, so commitSelected can still commit a
		// completion even when no candidate view exists.
		mCompletions = mCompletionOn ? completions : null;
		if (mCompletions == null || mCompletions.length == 0 || candidates == null)
			return;
		List<String> words = new ArrayList<String>();
		for (CompletionInfo completion : mCompletions) {
			words.add(String.valueOf(completion.getText()));
		}
		mDalveRen.setCandidatesViewShown(true);
		// The first completion stands as the typed word and is marked valid, the rest become
		// suggestions, and auto-correction is off.
		candidates.setSuggestionsEnglish(words.get(0), words.subList(1, words.size()), true, false);
	}
}
