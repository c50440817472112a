/*
 * Drives the Chinese keyboard for DalveRen. Keys that isChineseRoot accepts go into the shared
 * word composer and show as composing text. Function keys and other characters first convert and
 * commit the composition, then act. The concrete handler comes only from getHandler and supplies
 * what this class calls but does not define, such as commitTyped, isComposing and
 * updateCandidates. A candidate tap reaches commitSelected, which commits the text, teaches both
 * user dictionaries and clears the composer. The keyboard is built in the constructor, so
 * getKeyboard returns it from then on.
 */
package hk.dalveren.inputmethod_pinyin;

import android.inputmethodservice.Keyboard;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import hk.dalveren.inputmethod_pinyin.dictionary.ChineseUserCharDictionary;
import hk.dalveren.inputmethod_pinyin.dictionary.ChineseUserDictionary;
import hk.dalveren.inputmethod_pinyin.dictionary.ChineseWordDictionary;
import hk.dalveren.inputmethod_pinyin.pinyin.PinyinHandler;

/**
 * Handles the Chinese keyboard: the method's letters compose, the candidates convert them.
 */
public abstract class ChineseHandler implements InputHandler {
	private DalveRen mDalveRen;
	private WordComposer mWordComposer;
	private ChineseUserDictionary mUserDictionary;
	private ChineseUserCharDictionary mUserCharDictionary;
	private LatinKeyboard mKeyboard;

	/**
	 * This edition has one Chinese method, pinyin, whatever the stored one.
	 */
	public static ChineseHandler getHandler(DalveRen dalveRen, String inputMethod,
			boolean useEnglishKeyForChangjie, ChineseWordComposer wordComposer,
			ChineseWordDictionary wordDictionary, ChineseUserDictionary userDictionary,
			ChineseUserCharDictionary userCharDictionary) {
		// Every call builds a new PinyinHandler; the Changjie flag takes no part in the choice
		// either.
		return new PinyinHandler(dalveRen, wordComposer, wordDictionary, userDictionary,
				userCharDictionary);
	}

	protected ChineseHandler(DalveRen dalveRen, String inputMethod,
			boolean useEnglishKeyForChangjie, ChineseWordComposer wordComposer,
			ChineseWordDictionary wordDictionary, ChineseUserDictionary userDictionary,
			ChineseUserCharDictionary userCharDictionary) {
		mDalveRen = dalveRen;
		mWordComposer = wordComposer;
		mUserDictionary = userDictionary;
		mUserCharDictionary = userCharDictionary;
		// createKeyboard runs last, after mDalveRen is set, because the keyboard is built against
		// it.
		createKeyboard();
	}

	/**
	 * True for the keys that compose in this method.
	 */
	protected abstract boolean isChineseRoot(int code);

	public void createKeyboard() {
		mKeyboard = new LatinKeyboard(mDalveRen, R.xml.kbd_pinyin, false);
	}

	public void onStartInput(EditorInfo attribute, boolean restarting) {
		// The composer is cleared first, so text left from the previous field never shows in the
		// new one.
		mWordComposer.reset();
		mKeyboard.setImeOptions(mDalveRen.getResources(), attribute);
		mKeyboard.setVoiceMode(Settings.getVoiceInputMode() != DalveRen.VOICE_MODE_OFF,
				Settings.getVoiceInputMode() == DalveRen.VOICE_MODE_MAIN);
	}

	public Keyboard getKeyboard() {
		return mKeyboard;
	}

	public void onKey(int primaryCode, int[] keyCodes, boolean isVoiceInputHighlighted) {
		// Any key but delete first commits a highlighted voice result; delete goes on to
		// handleBackspace with the result still highlighted.
		if (isVoiceInputHighlighted && primaryCode != DalveRen.KEYCODE_DELETE) {
			mDalveRen.commitVoiceInput();
		}
		InputConnection ic = mDalveRen.getCurrentInputConnection();
		switch (primaryCode) {
		case DalveRen.KEYCODE_DELETE:
			mDalveRen.handleBackspace(mWordComposer);
			break;
		case DalveRen.KEYCODE_LANGUAGE:
			// Pending composition is converted and committed before the switch, so it is not lost
			// when the keyboard changes.
			commitAll(ic);
			mDalveRen.changeIme();
			break;
		case DalveRen.KEYCODE_MODE_CHANGE:
			// With distinct multitouch DalveRen.onPress has switched already.
			if (!mDalveRen.hasDistinctMultitouch()) {
				commitAll(ic);
				mDalveRen.setLanguageSymbol(DalveRen.MODE_SYMBOL);
			}
			break;
		case DalveRen.KEYCODE_VOICE:
			commitAll(ic);
			mDalveRen.startListening(false);
			break;
		default:
			// With no editor connection a character key is dropped, while the function keys above
			// still act.
			if (ic == null)
				break;
			if (isChineseRoot(primaryCode)) {
				mWordComposer.add(primaryCode, keyCodes);
				// The whole composition replaces the composing region each time, with the cursor
				// placed after it.
				ic.setComposingText(mWordComposer.getTypedWord(), 1);
				mDalveRen.postUpdateSuggestions();
			} else if (primaryCode == DalveRen.KEYCODE_SPACE && isComposing()) {
				commitTyped(ic);
			} else {
				commitAll(ic);
				// The comma key goes out as DalveRen.KEYCODE_CHINESE_COMMA; every other key is
				// sent unchanged.
				mDalveRen.sendKey(primaryCode == DalveRen.KEYCODE_COMMA
						? DalveRen.KEYCODE_CHINESE_COMMA : primaryCode);
			}
		}
	}

	/**
	 * Converts and commits all that is composing, one first candidate at a time.
	 */
	private void commitAll(InputConnection ic) {
		// Each commitTyped must shorten the composition for this loop to end; a null connection
		// skips the loop and leaves the composition in place.
		while (ic != null && isComposing()) {
			commitTyped(ic);
		}
	}

	/**
	 * Commits the text, which the user dictionaries learn.
	 */
	public void commitSelected(int index, String selectedString, InputConnection ic) {
		ic.commitText(selectedString, 1);
		mUserDictionary.learn(selectedString);
		mUserCharDictionary.learn(selectedString);
		// Clearing the composer before updateCandidates leaves the candidate strip matching an
		// empty composition.
		mWordComposer.reset();
		updateCandidates();
	}

	// The pinyin keyboard has no shift key.
	public void handleShift() {
	}

	public void resetShift() {
	}

	public void updateShiftKeyState() {
	}

	public String getLanguage() {
		return "zh-TW";
	}

	// Editor completions show in English alone.
	public void onDisplayCompletions(CompletionInfo[] completions) {
	}
}
