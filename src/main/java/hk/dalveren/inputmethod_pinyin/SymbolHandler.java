/*
 * Input handler for symbol entry. It owns three LatinKeyboards (base, shifted and Chinese symbols)
 * and picks which one DalveRen shows. Symbols are committed directly, or forwarded to
 * EnglishHandler in English mode. After a symbol is typed, the next space or enter switches
 * DalveRen back to the language keyboard. setKeyboardLayout must run before onStartInput or
 * getKeyboard, since it creates the keyboards those methods use.
 */
package hk.dalveren.inputmethod_pinyin;

import android.inputmethodservice.Keyboard;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import hk.dalveren.inputmethod_pinyin.candidate.Candidates;

/**
 * Handles symbol keyboard and symbol key input.
 */
public class SymbolHandler implements InputHandler {

    @SuppressWarnings("unused")
    private static final String LOG_TAG = "SymbolHandler";

    private DalveRen mDalveRen;
	private EnglishHandler mEnglishHandler;
    private LatinKeyboard mSymbolKeyboard;
    private LatinKeyboard mSymbolShiftedKeyboard;
    private LatinKeyboard mChineseSymbolKeyboard;
    /**
     * Set through setCurrentLanguageMode; when true, ordinary keys go to EnglishHandler.
     */
    public boolean mIsEnglish;
    /**
     * True for phone and date/time fields, where symbol mode should persist across spaces and
     * enters.
     */
    private boolean mIsDisableAutoSwitchBackToLanguage;
    private boolean mIsShifted;
    private boolean mIsChineseSymbol;
    /**
     * Set once a symbol has been typed; the following space or enter returns to language mode.
     */
    private boolean mIsEditingSymbol;
    /**
     * True only when the base layout is the phone keyboard.
     */
    private boolean mIsPhoneMode;

    public SymbolHandler(DalveRen dalveRen, EnglishHandler englishHandler) {
    	mDalveRen = dalveRen;
    	mEnglishHandler = englishHandler;
    	mIsDisableAutoSwitchBackToLanguage = false;
    	mIsShifted = false;
        mIsChineseSymbol = false;
        mIsEditingSymbol = false;
        mIsPhoneMode = false;
    }

    @Override
    public void onStartInput(EditorInfo attr, boolean restarting) {
        switch (attr.inputType & EditorInfo.TYPE_MASK_CLASS) {
            case EditorInfo.TYPE_CLASS_PHONE:
            case EditorInfo.TYPE_CLASS_DATETIME:
                mIsDisableAutoSwitchBackToLanguage = true;
                break;
            default:
                mIsDisableAutoSwitchBackToLanguage = false;
        }
    	// The shifted keyboard never gets the voice key, while the base and Chinese keyboards
    	// follow the voice setting.
    	final boolean voiceButton = (Settings.getVoiceInputMode() != DalveRen.VOICE_MODE_OFF);
        final boolean voiceOnPrimary = (Settings.getVoiceInputMode() == DalveRen.VOICE_MODE_SYMBOL);
        mSymbolKeyboard.setImeOptions(mDalveRen.getResources(), attr);
        mSymbolKeyboard.setColorOfSymbolIcons(false, false);
        mSymbolKeyboard.setVoiceMode(voiceButton, voiceOnPrimary);
        mSymbolShiftedKeyboard.setImeOptions(mDalveRen.getResources(), attr);
        mSymbolShiftedKeyboard.setColorOfSymbolIcons(false, false);
        mSymbolShiftedKeyboard.setVoiceMode(false, false);
        mChineseSymbolKeyboard.setImeOptions(mDalveRen.getResources(), attr);
        mChineseSymbolKeyboard.setColorOfSymbolIcons(false, false);
        mChineseSymbolKeyboard.setVoiceMode(voiceButton, voiceOnPrimary);
        // Each new input starts on the Latin symbol set.
        mIsChineseSymbol = false;
    }

    public void setKeyboardLayout(int keyboardId, int keyboardIdShifted, int keyboardIdChinese, EditorInfo attr) {
    	final boolean voiceButton = (Settings.getVoiceInputMode() != DalveRen.VOICE_MODE_OFF);
        final boolean voiceOnPrimary = (Settings.getVoiceInputMode() == DalveRen.VOICE_MODE_SYMBOL);
        mSymbolKeyboard = new LatinKeyboard(mDalveRen, keyboardId, true);
        mSymbolKeyboard.enableShiftLock();
        mSymbolKeyboard.setImeOptions(mDalveRen.getResources(), attr);
        mSymbolKeyboard.setColorOfSymbolIcons(false, false);
        mSymbolKeyboard.setVoiceMode(voiceButton, voiceOnPrimary);
        mSymbolKeyboard.setShifted(false);
        mSymbolKeyboard.setShiftLocked(false);
        mSymbolShiftedKeyboard = new LatinKeyboard(mDalveRen, keyboardIdShifted, true);
        mSymbolShiftedKeyboard.enableShiftLock();
        mSymbolShiftedKeyboard.setImeOptions(mDalveRen.getResources(), attr);
        mSymbolShiftedKeyboard.setColorOfSymbolIcons(false, false);
        mSymbolShiftedKeyboard.setVoiceMode(false, false);
        // The shifted keyboard starts shifted and locked; the base and Chinese keyboards start
        // unshifted.
        mSymbolShiftedKeyboard.setShifted(true);
        mSymbolShiftedKeyboard.setShiftLocked(true);
        mChineseSymbolKeyboard = new LatinKeyboard(mDalveRen, keyboardIdChinese, false);
        mChineseSymbolKeyboard.enableShiftLock();
        mChineseSymbolKeyboard.setImeOptions(mDalveRen.getResources(), attr);
        mChineseSymbolKeyboard.setColorOfSymbolIcons(false, false);
        mChineseSymbolKeyboard.setVoiceMode(voiceButton, voiceOnPrimary);
        mChineseSymbolKeyboard.setShifted(false);
        mChineseSymbolKeyboard.setShiftLocked(false);
        mIsChineseSymbol = false;
        mIsPhoneMode = (keyboardId == R.xml.kbd_phone);
    }

    @Override
	public Keyboard getKeyboard() {
        // The Chinese flag takes precedence, so shift has no visible effect while Chinese symbols
        // are shown.
        return mIsChineseSymbol ? mChineseSymbolKeyboard :
			   (mIsShifted ? mSymbolShiftedKeyboard : mSymbolKeyboard);
	}
    
    public Keyboard getPhoneKeyboard() {
        // Returns null outside phone mode.
        return mIsPhoneMode ? mSymbolKeyboard : null;
    }

    @Override
	public void onKey(int primaryCode, int[] keyCodes, boolean isPhysicalKeyboard) {
		// In phone mode the mode key toggles base and shifted. Otherwise it returns to the
		// language keyboard, but only without distinct multitouch.
		if (primaryCode == DalveRen.KEYCODE_MODE_CHANGE) {
            if (mIsPhoneMode) {
                mIsShifted = !mIsShifted;
                mDalveRen.setKeyboard(getKeyboard());
            } else if (!mDalveRen.hasDistinctMultitouch()) {
                mIsEditingSymbol = false;
    			mDalveRen.setLanguageSymbol(DalveRen.MODE_LANGUAGE);
            }
		} else if (primaryCode == DalveRen.KEYCODE_LANGUAGE) {
            // Toggles between the Chinese and Latin symbol sets without leaving symbol mode.
            mIsChineseSymbol = !mIsChineseSymbol;
            mDalveRen.setKeyboard(getKeyboard());

        }  else if (primaryCode == Keyboard.KEYCODE_SHIFT ||
                   primaryCode == DalveRen.KEYCODE_CAPSLOCK) {
            // Shift is toggled here only on devices without distinct multitouch.
            if (!mDalveRen.hasDistinctMultitouch()) {
                handleShift();
            }
        } else if (primaryCode == DalveRen.KEYCODE_VOICE) {
            mDalveRen.startListening(false);
        } else {
            // In English mode the key is handed over whole, flagged as not from a physical
            // keyboard.
            if (mIsEnglish) {
                mEnglishHandler.onKey(primaryCode, keyCodes, false);
            } else {
                if (primaryCode == '\n') {
                    // Enter is sent as a key rather than committed as text.
                    mDalveRen.sendKey(primaryCode);
                } else if (primaryCode == Keyboard.KEYCODE_DELETE) {
                    mDalveRen.handleBackspace(null);
                } else {
                    InputConnection ic = mDalveRen.getCurrentInputConnection();
                    if (ic != null) {
                        ic.commitText(String.valueOf((char) primaryCode), 1);
                    }
                }
            }
		}

        // Auto-return check. Typing "," sets the editing flag, and a following space returns to
        // language mode. A space typed first leaves the flag clear, and negative codes such as
        // special keys never set it.
        if (!mIsDisableAutoSwitchBackToLanguage) {
            if (!mIsEditingSymbol) {
                if (primaryCode != ' ' && primaryCode != '\n' && primaryCode > 0) {
                    mIsEditingSymbol = true;
                }
            } else {
                if (primaryCode == ' ' || primaryCode == '\n') {
                    mIsEditingSymbol = false;
                    mDalveRen.setLanguageSymbol(DalveRen.MODE_LANGUAGE);
                }
            }
        }
	}

    @Override
    public void handleShift() {
        // Toggles shift, then tells DalveRen both the new keyboard and the new shift state.
        mIsShifted = !mIsShifted;
        mDalveRen.setKeyboard(getKeyboard());
        mDalveRen.setShifted(mIsShifted);
    }
    
    @Override
    public void resetShift() {
        mIsShifted = false;
        mDalveRen.setKeyboard(getKeyboard());
        mDalveRen.setShifted(mIsShifted);
    }

	@Override
	public boolean handleHardKey(int keyCode) {
		// Hardware keys are never consumed in symbol mode.
		return false;
	}

    @Override
	public void updateCandidates() {
        // English suggestions stay only while EnglishHandler is composing; otherwise the candidate
        // bar is cleared.
        if (mIsEnglish && mEnglishHandler.isComposing()) {
            mEnglishHandler.updateCandidates();
        } else {
            Candidates candidates = mDalveRen.getCandidates();
            if (candidates != null) {
                candidates.clearSuggestions();
            }
        }
	}

	@Override
	public void updateShiftKeyState() {
	}

	@Override
	public boolean isComposing() {
		return false;
	}

	@Override
	public void finishInput() {
	    updateCandidates();
	}

	public void setCurrentLanguageMode(boolean isEnglish) {
		// Changing the language mode always returns to the Latin symbol set.
		mIsEnglish = isEnglish;
		mIsChineseSymbol = false;
	}

	@Override
	public void commitTyped(InputConnection ic) {
	}

	@Override
	public void commitSelected(int index, String chosenSuggestion,
			InputConnection ic) {
	    commit(chosenSuggestion, ic);
	}

    private void commit(String text, InputConnection ic) {
        // ic must be non-null; candidates are refreshed after the commit.
        ic.commitText(text, 1);
    	updateCandidates();
    }

	@Override
	public String getLanguage() {
		// Reports the language of the symbol set currently shown.
		return mIsChineseSymbol ? "zh-TW" : "en";
	}

    @Override
    public void onDisplayCompletions(CompletionInfo[] infos) {
    }
}
