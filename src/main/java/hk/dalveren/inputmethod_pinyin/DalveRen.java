/*
 * An Android input method service that owns the keyboard view, the candidate strip and the
 * dictionaries. It routes soft-key, hardware-key and voice events to one of three input handlers:
 * Chinese, English and symbol. onInitializeInterface builds the dictionaries and handlers, and
 * onStartInput reads the editor's input type to choose the active handler and set the suggestion,
 * auto-correct and magic-space flags. onKey then hands keys to mCurrentHandler, which calls back
 * here for separators, backspace, shift and delayed suggestion updates. mCurrentLanguageHandler
 * remembers the language handler while symbols are shown. Voice results are queued on mHandler and
 * committed on the main thread after the keyboard view is restored.
 */
package hk.dalveren.inputmethod_pinyin;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.text.InputType;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import hk.dalveren.inputmethod_pinyin.candidate.Candidates;
import hk.dalveren.inputmethod_pinyin.compat.InputTypeCompatUtils;
import hk.dalveren.inputmethod_pinyin.dictionary.ChineseUserCharDictionary;
import hk.dalveren.inputmethod_pinyin.dictionary.ChineseUserDictionary;
import hk.dalveren.inputmethod_pinyin.dictionary.ChineseWordDictionary;
import hk.dalveren.inputmethod_pinyin.dictionary.EnglishDictionary;
import hk.dalveren.inputmethod_pinyin.dictionary.user.UserDictionary;
import hk.dalveren.inputmethod_pinyin.pinyin.PinyinComposer;
import hk.dalveren.inputmethod_pinyin.utils.Utils;
import hk.dalveren.inputmethod_pinyin.voice.EditingUtil;
import hk.dalveren.inputmethod_pinyin.voice.FieldContext;
import hk.dalveren.inputmethod_pinyin.voice.VersionedVoiceInput;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Service callbacks and keyboard-view listener callbacks both end up in mCurrentHandler, so which
 * handler is current decides how every key is treated.
 */
public class DalveRen extends InputMethodService implements
LatinKeyboardBaseView.OnKeyboardActionListener, VersionedVoiceInput.UiListener {

	public static final boolean DEBUG = false;

	public static final String TAG = "DalveRen";

	/**
	 * Values passed to setLanguageSymbol: MODE_LANGUAGE returns to a language handler, MODE_SYMBOL
	 * switches to the symbol handler.
	 */
	static final int MODE_LANGUAGE = 1;
	static final int MODE_SYMBOL = 2;

	/**
	 * Custom codes for keys that have no character are negative, so they stay apart from the
	 * character codes that onKey also receives.
	 */
	static final int KEYCODE_CAPSLOCK = -101;
	static final int KEYCODE_OPTIONS = -100;
	public static final int KEYCODE_F1 = -103;
	public static final int KEYCODE_VOICE = -102;
	static final int KEYCODE_MODE_CHANGE = -2;
	static final int KEYCODE_LANGUAGE = -8;
	static final int KEYCODE_DELETE = Keyboard.KEYCODE_DELETE;
	static final int KEYCODE_SHIFT = Keyboard.KEYCODE_SHIFT;
	static final int KEYCODE_ENTER = '\n';
	static final int KEYCODE_COMMA = ',';
	static final int KEYCODE_SPACE = ' ';
	/**
	 * The full-width Chinese comma, given as its character code so it can be compared with
	 * primaryCode like the other codes.
	 */
	static final int KEYCODE_CHINESE_COMMA = '，';

	/**
	 * Indexes into the options dialog's item array; they must match the item order built in
	 * showOptionsMenu.
	 */
	private static final int POS_SETTINGS = 0;

	private static final int POS_METHOD = 1;

	/**
	 * Reset and recomputed from the editor's input type in every onStartInput.
	 */
	private boolean mInputTypeNoAutoCorrect;

	static final int VOICE_MODE_OFF = 2;
	static final int VOICE_MODE_SYMBOL = 1;
	static final int VOICE_MODE_MAIN = 0;

	/**
	 * mInputView is the keyboard itself, while mInputViewHolder is the root view returned from
	 * onCreateInputView (the arrow-key layout or the bare keyboard), kept so it can be restored
	 * after voice recognition.
	 */
	private LatinKeyboardView mInputView;
	private View mInputViewHolder;
	private Candidates mCandidates;

	/**
	 * Loaded from resources in onCreate; isWordSeparator tests whether a key's character appears
	 * anywhere in this string.
	 */
	private String mWordSeparators;

	private String mSentenceSeparators;

	/**
	 * True from the moment a voice result is appended until it is committed, reverted or the
	 * cursor moves away; onText, handleBackspace and onUpdateSelection all read it.
	 */
	private boolean mVoiceInputHighlighted;

	private ChineseHandler mChineseHandler;
	private EnglishHandler mEnglishHandler;
	private SymbolHandler mSymbolHandler;

	/**
	 * mCurrentHandler is the handler receiving keys now; mCurrentLanguageHandler holds the English
	 * or Chinese handler that was active when symbols were shown, so MODE_LANGUAGE can return to
	 * it.
	 */
	private InputHandler mCurrentHandler;
	private InputHandler mCurrentLanguageHandler;

	/**
	 * Written only inside Runnables posted to mHandler by the two switch methods, so it changes on
	 * the main thread in posting order.
	 */
	private boolean mRecognizing;

	/**
	 * Static so isLandscape can be read without a service instance; refreshed at each
	 * onStartInput.
	 */
	private static boolean mIsLandscape;

	private UserDictionary mUserDictionary;

	private ChineseUserDictionary mChineseUserDictionary;

	private ChineseUserCharDictionary mChineseUserCharDictionary;

	private ChineseWordDictionary mChineseWordDictionary;

	/**
	 * Set for phone-class fields; while true, onPress and onRelease return at once, with no sound,
	 * vibration or modifier tracking.
	 */
	private boolean isPhoneMode;

	/**
	 * Refreshed by updateRingerMode before each key click, so it tracks the current ringer
	 * setting.
	 */
	private boolean mSilentMode;

	private Vibrator mVibrator;

	private VersionedVoiceInput mVoiceInput;

	private boolean mIsSettingsSuggestionStripOn;

	private boolean mShouldInsertMagicSpace;

	private AudioManager mAudioManager;
	// Align sound effect volume on music volume
	private final float FX_VOLUME = -1.0f;

	/**
	 * Starts at -1 so the first onInitializeInterface always builds the dictionaries and handlers.
	 */
	private int mLastDisplayWidth = -1;

	private PinyinDecoderServiceConnection mPinyinDecoderServiceConnection;

	/**
	 * Handler用于延迟更新候选字及处理语音识别结果。
	 * 
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// MSG_UPDATE_SUGGESTIONS arrives 100 ms after postUpdateSuggestions; MSG_VOICE_RESULTS
			// is sent right after onVoiceResults stores its data.
			switch(msg.what){
			case MSG_UPDATE_SUGGESTIONS:
				mCurrentHandler.updateCandidates();
				break;
			case MSG_VOICE_RESULTS:
				handleVoiceResults();
				break;
			}
		}
	};

	/**
	 * Message codes for mHandler; the two values must stay distinct.
	 */
	public static final int MSG_UPDATE_SUGGESTIONS = 0;

	private static final int MSG_VOICE_RESULTS = 3;

	public static boolean isLandscape() {
		return mIsLandscape;
	}
	
	/**
	 * Acts only on ACTION_DOWN, with feedback and one DPAD down/up pair per touch. It returns
	 * false so the arrow view still receives the event.
	 */
	class ArrowKeyListener implements View.OnTouchListener {
		public boolean onTouch(View view, MotionEvent motionEvent) {
			if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
				vibrate();
				playKeyClick(KEYCODE_SPACE);
				switch (view.getId()) {
				case R.id.btn_arrow_up:
					sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_UP);
					break;
				case R.id.btn_arrow_down:
					sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_DOWN);
					break;
				case R.id.btn_arrow_left:
					sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_LEFT);
					break;
				case R.id.btn_arrow_right:
					sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_RIGHT);
					break;
				}
			}
			return false;
		}
	}

	/**
	 * Binds only while the composer has no decoder service. Any earlier connection is unbound
	 * first, so at most one binding is held. The binder reaches the composer later, in
	 * onServiceConnected, so right after this call the composer's service is still null.
	 */
	public void startPinyinDecoderService(PinyinComposer pinyinComposer) {
		// 绑定服务程序
		if (pinyinComposer.getIPinyinDecoderService() == null) {
			Intent serviceIntent = new Intent();
			
			serviceIntent.setClass(this, PinyinDecoderService.class);
			if (mPinyinDecoderServiceConnection != null) {
				Log.d(TAG, "Old Pinyin service stopped");
				unbindService(mPinyinDecoderServiceConnection);
			}
			mPinyinDecoderServiceConnection = new PinyinDecoderServiceConnection(pinyinComposer);
			boolean status = bindService(
					serviceIntent, 
					mPinyinDecoderServiceConnection,
					Context.BIND_AUTO_CREATE);
			Log.d(TAG, "Pinyin service requested " + status);
		}
	}

	public LatinKeyboardView getInputView() {
		return mInputView;
	}

	@Override
	public void onCreate() {
		// Separators and settings are loaded before the voice input instance is created, and
		// Settings is given this service so it can call back into it.
		super.onCreate();

		mWordSeparators = getResources().getString(R.string.word_separators);
		mSentenceSeparators = getResources().getString(
				R.string.sentence_separators);

		Settings.setDalveRen(this);
		Settings.loadSettings(this, getApplication());

		mVoiceInput = VersionedVoiceInput.getInstance(this, this);
	}

	@Override
	public void onDestroy() {
		// Releases the decoder binding so the bound service is not left attached to a destroyed
		// input method.
		if (mPinyinDecoderServiceConnection != null) {
			Log.d(TAG, "Pinyin service stopped");
			unbindService(mPinyinDecoderServiceConnection);
		}
		super.onDestroy();
	}

	@Override
	public void onInitializeInterface() {
		// The framework can call this again, for example after a configuration change; the rebuild
		// runs only when the width differs from the last build.
		int displayWidth = getMaxWidth();
		if (displayWidth == mLastDisplayWidth)
			return;

		mLastDisplayWidth = displayWidth;
		
		// Each rebuild makes new dictionary and handler objects, which replace the ones every
		// other method uses.
		mChineseWordDictionary = new ChineseWordDictionary(this);
		mChineseUserDictionary = new ChineseUserDictionary(this, 1002);
		mChineseUserCharDictionary = new ChineseUserCharDictionary(this, 2002);

		mUserDictionary = new UserDictionary(getApplicationContext());

		final String defaultInputMethod = Settings.getChineseInputMethod();

		final boolean useEnglishKeyForChangjie = Settings
				.isUseEnglishKeyForChangjie();

		// Determines which handler is the default
		boolean isDefaultEnglish = true;
		// The identity test must run before mChineseHandler is reassigned below; afterwards it
		// would compare against the new object and always pick English.
		if (mCurrentHandler != null && mCurrentHandler == mChineseHandler) {
			isDefaultEnglish = false;
		}

		// First, initialize the ChineseHandler
		mChineseHandler = ChineseHandler.getHandler(this,
				defaultInputMethod,
				useEnglishKeyForChangjie, ChineseWordComposer.getWordComposer(
						this,
						defaultInputMethod, mChineseUserCharDictionary),
				mChineseWordDictionary, mChineseUserDictionary,
				mChineseUserCharDictionary);
		mEnglishHandler = new EnglishHandler(this,
				new LatinWordComposer(new EnglishDictionary(getApplicationContext()),
						mUserDictionary));
		mSymbolHandler = new SymbolHandler(this, mEnglishHandler);

		// we got the English handler by now
		mCurrentHandler = isDefaultEnglish ? mEnglishHandler : mChineseHandler;
	}

	@Override
	public View onCreateInputView() {
		// Both branches set the same keyboard, phone keyboard and listener; the arrow-key branch
		// also wires the four arrow buttons to one shared listener and hands them to the keyboard
		// view.
		View v;
		if (Settings.isShowDirectionalKey()) {
			LinearLayout linearLayout = (LinearLayout) getLayoutInflater()
					.inflate(R.layout.input_arrow, null);
			v = linearLayout;
			ArrowKeyListener arrowKeyListener = new ArrowKeyListener();
			ArrowKeyView btnArrowUp = (ArrowKeyView) linearLayout
					.findViewById(R.id.btn_arrow_up);
			btnArrowUp.setOnTouchListener(arrowKeyListener);
			ArrowKeyView btnArrowDown = (ArrowKeyView) linearLayout
					.findViewById(R.id.btn_arrow_down);
			btnArrowDown.setOnTouchListener(arrowKeyListener);
			ArrowKeyView btnArrowLeft = (ArrowKeyView) linearLayout
					.findViewById(R.id.btn_arrow_left);
			btnArrowLeft.setOnTouchListener(arrowKeyListener);
			ArrowKeyView btnArrowRight = (ArrowKeyView) linearLayout
					.findViewById(R.id.btn_arrow_right);
			btnArrowRight.setOnTouchListener(arrowKeyListener);

			mInputView = (LatinKeyboardView) linearLayout
					.findViewById(R.id.keyboard_view);
			mInputView.setArrowKeyViews(new ArrowKeyView[] { btnArrowUp,
					btnArrowDown, btnArrowLeft, btnArrowRight });
			mInputView.setKeyboard(mCurrentHandler.getKeyboard());
			mInputView.setProximityCorrectionEnabled(true);
			mInputView.setOnKeyboardActionListener(this);
			mInputView.setPhoneKeyboard(mSymbolHandler.getPhoneKeyboard());
			// The holder stores the whole layout, not just the keyboard, so switchToKeyboardView
			// restores the arrow keys too.
			mInputViewHolder = v;
		} else {
			mInputView = (LatinKeyboardView) getLayoutInflater().inflate(
					R.layout.input_gingerbread, null);
			mInputView.setKeyboard(mCurrentHandler.getKeyboard());
			mInputView.setProximityCorrectionEnabled(true);
			mInputView.setOnKeyboardActionListener(this);
			mInputView.setPhoneKeyboard(mSymbolHandler.getPhoneKeyboard());
			v = mInputView;
			mInputViewHolder = v;
		}
		return v;

	}

	@Override
	public View onCreateCandidatesView() {
		// A new Candidates object replaces mCandidates each time the framework asks for the
		// candidates view.
		mCandidates = new Candidates(this);
		return mCandidates.getView();
	}

	@Override
	public void onStartInput(EditorInfo attribute, boolean restarting) {
		super.onStartInput(attribute, restarting);

		// Landscape state is refreshed here, so any code reading isLandscape sees the orientation
		// of the current field.
		mIsLandscape = Utils.isLandscape(this);

		// Configure the handlers
		mEnglishHandler.setKeyboardLayout(1, attribute);

		mSymbolHandler.setKeyboardLayout(R.xml.kbd_symbols,
				R.xml.kbd_symbols_shift, R.xml.kbd_symbols_chi, attribute);

		isPhoneMode = false;
		mChineseHandler.createKeyboard();

		Settings.loadSettings(this, getApplication());

		// Showing and then hiding leaves the candidate strip hidden at the start of each field.
		setCandidatesViewShown(true);
		setCandidatesViewShown(false);

		// InputType的定义可参照android.text.InputType。
		final int inputType = attribute.inputType;
		// Example: TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_EMAIL_ADDRESS gives class TEXT and the
		// email variation, which leads to the email branch below.
		final int variation = inputType & InputType.TYPE_MASK_VARIATION;
		final int inputTypeClass = inputType & InputType.TYPE_MASK_CLASS;
		// All three flags are reset per field so values from the previous editor do not carry
		// over.
		mShouldInsertMagicSpace = false;
		mInputTypeNoAutoCorrect = false;
		mIsSettingsSuggestionStripOn = false;

		// Phone fields go straight to symbols with the phone layouts, and isPhoneMode turns off
		// press and release handling.
		if (inputTypeClass == InputType.TYPE_CLASS_PHONE) {
			setLanguageSymbol(MODE_SYMBOL);
			isPhoneMode = true;
			mSymbolHandler.setKeyboardLayout(R.xml.kbd_phone,
					R.xml.kbd_phone_symbols, R.xml.kbd_symbols_chi, attribute);
		} else if (inputTypeClass == InputType.TYPE_CLASS_NUMBER
				|| inputTypeClass == InputType.TYPE_CLASS_DATETIME) {
			setLanguageSymbol(MODE_SYMBOL);
		} else if (inputTypeClass == InputType.TYPE_CLASS_TEXT) {
			// For text fields the strip starts on; each later check can only switch it off, so the
			// most restrictive matching rule wins.
			setLanguageSymbol(MODE_LANGUAGE);
			mIsSettingsSuggestionStripOn = true;
			// Make sure that passwords are not displayed in candidates
			if (InputTypeCompatUtils.isPasswordInputType(inputType)
					|| InputTypeCompatUtils
							.isVisiblePasswordInputType(inputType)) {
				mIsSettingsSuggestionStripOn = false;
				// Passwords are forced to the English handler with no suggestion strip, so typed
				// characters never appear as candidates.
				mCurrentHandler = mEnglishHandler;
				mEnglishHandler.setKeyboardLayout(1, attribute);
			}
			// Magic space stays off for email and person-name fields and is on for every other
			// text variation.
			if (InputTypeCompatUtils.isEmailVariation(variation)
					|| variation == InputType.TYPE_TEXT_VARIATION_PERSON_NAME) {
				mShouldInsertMagicSpace = false;
			} else {
				mShouldInsertMagicSpace = true;
			}

			if (InputTypeCompatUtils.isEmailVariation(variation)) {
				mIsSettingsSuggestionStripOn = false;
				mCurrentHandler = mEnglishHandler;
				// Email and URI fields force English with layout 3 and layout 2 respectively, and
				// hide the strip.
				mEnglishHandler.setKeyboardLayout(3, attribute);
			} else if (variation == InputType.TYPE_TEXT_VARIATION_URI) { // 将地址输入框重置回英文模式。
				mIsSettingsSuggestionStripOn = false;
				mCurrentHandler = mEnglishHandler;
				mEnglishHandler.setKeyboardLayout(2, attribute);
			} else if (variation == InputType.TYPE_TEXT_VARIATION_FILTER) {
				mIsSettingsSuggestionStripOn = false;
			} else if (variation == InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT
					&& 0 == (inputType & InputType.TYPE_TEXT_FLAG_AUTO_CORRECT)) {
				mInputTypeNoAutoCorrect = true;
			}

			// If NO_SUGGESTIONS is set, don't do prediction.
			if (0 != (InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS & inputType)) {
				mIsSettingsSuggestionStripOn = false;
				mInputTypeNoAutoCorrect = true;
			}
			// If it's not multiline and the autoCorrect flag is not set, then
			// don't correct
			if (0 == (inputType & InputType.TYPE_TEXT_FLAG_AUTO_CORRECT)
					&& 0 == (inputType & InputType.TYPE_TEXT_FLAG_MULTI_LINE)) {
				mInputTypeNoAutoCorrect = true;
			}
			if (0 != (inputType & InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE)) {
				mIsSettingsSuggestionStripOn = false;
			}

		} else {
			// Other input classes still get a language keyboard but no suggestion strip.
			mIsSettingsSuggestionStripOn = false;
			setLanguageSymbol(MODE_LANGUAGE);
		}

		// All three handlers are told about the new field, not only the current one, so a later
		// switch finds them already set up.
		mEnglishHandler.onStartInput(attribute, restarting);
		mChineseHandler.onStartInput(attribute, restarting);
		mSymbolHandler.onStartInput(attribute, restarting);
	}

	@Override
	public boolean onEvaluateFullscreenMode() {
		return VersionedLayoutSizeCheckSupport.getInstance()
				.onEvaluateFullscreenMode(this,
						super.onEvaluateFullscreenMode());
	}

	@Override
	public void onFinishInput() {
		super.onFinishInput();

		// The current handler finishes its input before the view closes.
		mCurrentHandler.finishInput();

		onAutoCompletionStateChanged(false);

		setCandidatesViewShown(false);

		if (mInputView != null) {
			mInputView.closing();
		}

		// Both Chinese user dictionaries are written at the end of every field, so what was
		// learned survives the service being destroyed.
		mChineseUserDictionary.persist();
		mChineseUserCharDictionary.persist();
	}

	@Override
	public void onStartInputView(EditorInfo attribute, boolean restarting) {
		super.onStartInputView(attribute, restarting);
		// Apply the selected keyboard to the input view.
		mVoiceInputHighlighted = false;

		// The keyboard is applied again because onStartInput may have changed the current handler
		// since the view was built.
		mInputView.setKeyboard(mCurrentHandler.getKeyboard());
		mInputView.setPhoneKeyboard(mSymbolHandler.getPhoneKeyboard());

		mInputView.closing();

		mCurrentHandler.updateShiftKeyState();
	}

	@Override
	public void onUpdateSelection(int oldSelStart, int oldSelEnd,
			int newSelStart, int newSelEnd, int candidatesStart,
			int candidatesEnd) {
		super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd,
				candidatesStart, candidatesEnd);

		// Handle movement of cursor in the editor to relocate the composing
		// region
		if ((mCurrentHandler.isComposing() || mVoiceInputHighlighted)
				&& (newSelStart != candidatesEnd || newSelEnd != candidatesEnd)) {
			mCurrentHandler.finishInput();

			InputConnection ic = getCurrentInputConnection();
			if (ic != null) {
				ic.finishComposingText();
			}
			mVoiceInputHighlighted = false;
		}
	}

	@Override
	public void onDisplayCompletions(CompletionInfo[] completions) {
		mCurrentHandler.onDisplayCompletions(completions);
	}

	/**
	 * Use this to monitor key events being delivered to the application. We get
	 * first crack at them, and can either resume them or let them continue to
	 * the app.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back may first close a keyboard pop-up; a listed set of navigation and system keys is
		// always left to the editor; other keys may be taken by the current handler.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The InputMethodService already takes care of the back
			// key for us, to dismiss the input method if it is shown.
			// However, our keyboard could be showing a pop-up window
			// that back should dismiss, so we first allow it to do that.
			if (event.getRepeatCount() == 0 && mInputView != null) {
				if (mInputView.handleBack()) {
					return true;
				}
			}
			break;

		case KeyEvent.KEYCODE_CALL:
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_CAMERA:
		case KeyEvent.KEYCODE_ALT_LEFT:
		case KeyEvent.KEYCODE_ALT_RIGHT:
		case KeyEvent.KEYCODE_SHIFT_LEFT:
		case KeyEvent.KEYCODE_SHIFT_RIGHT:
		case KeyEvent.KEYCODE_TAB:
		case KeyEvent.KEYCODE_SYM:
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_FOCUS:
		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_SEARCH:
			// Let the underlying text editor always handle these.
			break;
		default:
			// Alt+Space clears the Alt meta state before acting, so the editor does not keep Alt
			// applied to later keys.
			if (keyCode == KeyEvent.KEYCODE_SPACE
					&& (event.getMetaState() & KeyEvent.META_ALT_ON) != 0) {
				// Alt+Space simulates the pressing of the language key
				InputConnection ic = getCurrentInputConnection();
				if (ic != null) {
					ic.clearMetaKeyStates(KeyEvent.META_ALT_ON);
					onKey(KEYCODE_LANGUAGE, null, 0, 0);
					return true;
				}
			}

			// When the handler claims the key, DEL becomes KEYCODE_DELETE and a printable key
			// becomes its character. Example: 'a' gives 97 and onKey(97). A key with no character
			// or a combining accent returns false, so it is not consumed.
			if (mCurrentHandler.handleHardKey(keyCode)) {
				if (keyCode == KeyEvent.KEYCODE_DEL) {
					onKey(KEYCODE_DELETE, null, 0, 0);
				} else {
					int unicodeChar = event.getUnicodeChar();
					if (unicodeChar != 0 && (unicodeChar & KeyCharacterMap.COMBINING_ACCENT) == 0) {
						onKey(unicodeChar, null, 0, 0);
					} else {
						return false;
					}
				}
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Use this to monitor key events being delivered to the application. We get
	 * first crack at them, and can either resume them or let them continue to
	 * the app.
	 * 
	 * 处理方向键
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Only the four arrow keys are intercepted, and only while the keyboard is visible and
		// shifted.
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			// While the keyboard is shifted, resend the arrow key with shift
			// held down.
			if (mInputView != null && mInputView.isShown()
					&& mInputView.isShifted()) {
				// The event is rebuilt with shift meta set so the editor receives shift plus
				// arrow. Returning true stops the original unshifted key-up from being delivered
				// as well.
				event = new KeyEvent(event.getDownTime(), event.getEventTime(),
						event.getAction(), event.getKeyCode(),
						event.getRepeatCount(), event.getDeviceId(),
						event.getScanCode(), KeyEvent.META_SHIFT_LEFT_ON
								| KeyEvent.META_SHIFT_ON);
				InputConnection ic = getCurrentInputConnection();
				if (ic != null) {
					ic.sendKeyEvent(event);
				}
				return true;
			}
		}
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	public void onComputeInsets(Insets outInsets) {
		super.onComputeInsets(outInsets);
		// Outside fullscreen, the content inset is set to the visible inset, so the application
		// lays out against the visible top of the input window.
		if (!isFullscreenMode()) {
			outInsets.contentTopInsets = outInsets.visibleTopInsets;
		}
	}

	public void setShifted(boolean shifted) {
		if (mInputView != null) {
			mInputView.setShifted(shifted);
		}
	}

	public boolean isWordSeparator(int code) {
		return mWordSeparators.contains(String.valueOf((char) code));
	}

	public boolean isSentenceSeparator(int code) {
		return mSentenceSeparators.contains(String.valueOf((char) code));
	}

	public void sendKey(int keyCode) {
		sendKeyChar((char) keyCode);
	}

	// Implementation of KeyboardViewListener

	public void onKey(int primaryCode, int[] keyCodes, int x, int y) {
		if (primaryCode == KEYCODE_OPTIONS) {
			showOptionsMenu();
		} else {
			mCurrentHandler.onKey(primaryCode, keyCodes,
					mVoiceInputHighlighted);
		}
	}

	@Override
	public void onCancel() {
		// nothing
	}

	public void onText(CharSequence text) {
		// Pending voice text is committed first, so the new text follows it rather than replacing
		// it.
		if (mVoiceInputHighlighted) {
			commitVoiceInput();
		}

		InputConnection ic = getCurrentInputConnection();
		if (ic == null)
			return;
		// The batch edit makes committing the composition and the new text reach the editor as one
		// update.
		ic.beginBatchEdit();
		if (mCurrentHandler.isComposing()) {
			mCurrentHandler.commitTyped(ic);
		}
		ic.commitText(text, 1);
		ic.endBatchEdit();
		mCurrentHandler.updateShiftKeyState();
	}

	/**
	 * Highlighted voice text is removed as a whole. Otherwise a composer with more than one
	 * character loses its last one; example: "ni" becomes "n" and stays composing. A composer with
	 * one character is reset and its composing text cleared. An empty or null composer sends DEL
	 * to the editor.
	 */
	public void handleBackspace(WordComposer wordComposer) {
		if (mVoiceInputHighlighted) {
			revertVoiceInput();
			return;
		}

		if (wordComposer != null) {
			int length = wordComposer.size();
			if (length > 1) {
				wordComposer.deleteLast();
				InputConnection ic = getCurrentInputConnection();
				ic.setComposingText(wordComposer.getTypedWord(), 1);
				postUpdateSuggestions();
			} else if (length > 0) {
				wordComposer.reset();
				InputConnection ic = getCurrentInputConnection();
				ic.commitText("", 0);
				postUpdateSuggestions();
			} else {
				sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
			}
		} else {
			sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
		}
	}

	public void handleClose() {
		if (mRecognizing) {
			mVoiceInput.cancel();
		}

		// Any recognition in progress is cancelled before the window is hidden.
		requestHideSelf(0);
		mInputView.closing();
	}

	public void swipeRight() {
	}

	public void swipeLeft() {
	}

	public void swipeUp() {
	}

	public void swipeDown() {
		handleClose();
	}

	public boolean hasDistinctMultitouch() {
		return mInputView != null ? mInputView.hasDistinctMultitouch() : false;
	}

	@Override
	public void onPress(int primaryCode) {
		// Phone mode skips all feedback and modifier tracking.
		if (isPhoneMode) {
			return;
		}
		if (primaryCode != 0) {
			vibrate();
			playKeyClick(primaryCode);
			boolean distinctMultiTouch = hasDistinctMultitouch();
			// With distinct multitouch, shift and mode-change take effect on press and their state
			// objects record the press; any other key is reported to both states as pressed while
			// a modifier may be held.
			if (distinctMultiTouch && primaryCode == KEYCODE_SHIFT) {
				ModifierKeyState.sShiftKeyState.onPress();
				mCurrentHandler.handleShift();
			} else if (distinctMultiTouch && primaryCode == KEYCODE_MODE_CHANGE) {
				ModifierKeyState.sSymbolKeyState.onPress();
				setLanguageSymbol(isSymbol() ? MODE_LANGUAGE : MODE_SYMBOL);
			} else {
				ModifierKeyState.sShiftKeyState.onOtherKeyPressed();
				ModifierKeyState.sSymbolKeyState.onOtherKeyPressed();
			}
		}
	}

	@Override
	public void onRelease(int primaryCode) {
		if (isPhoneMode) {
			return;
		}
		// The previous keyboard's pressed-key state is cleared on every release.
		if (mInputView != null) {
			((LatinKeyboard) mInputView.getKeyboard()).keyReleased();
		}
		boolean distinctMultiTouch = hasDistinctMultitouch();
		if (distinctMultiTouch && primaryCode == KEYCODE_SHIFT) {
			// Release undoes shift or the symbol switch only when the state object reports the
			// press as momentary; otherwise the switch made on press stays.
			if (ModifierKeyState.sShiftKeyState.isMomentary()) {
				mCurrentHandler.resetShift();
			}
			ModifierKeyState.sShiftKeyState.onRelease();
		} else if (distinctMultiTouch && primaryCode == KEYCODE_MODE_CHANGE) {
			if (ModifierKeyState.sSymbolKeyState.isMomentary()) {
				setLanguageSymbol(isSymbol() ? MODE_LANGUAGE : MODE_SYMBOL);
			}
			ModifierKeyState.sSymbolKeyState.onRelease();
		}
	}

	/**
	 * Toggles between the Chinese and the English handler.
	 */
	public void changeIme() {
		// Any handler other than Chinese, including the symbol handler, switches to Chinese; only
		// Chinese switches to English.
		mCurrentHandler = mCurrentHandler == mChineseHandler ? mEnglishHandler : mChineseHandler;
		if (mInputView != null) {
			mInputView.setKeyboard(mCurrentHandler.getKeyboard());
		}
		if (mCurrentHandler == mEnglishHandler) {
			mEnglishHandler.updateShiftKeyState();
		}
	}

	/**
	 * Switches between the language keyboard and the symbol keyboard.
	 */
	public void setLanguageSymbol(int type) {
		// Returns early when the requested mode is already active, so mCurrentLanguageHandler is
		// never overwritten with the symbol handler. With no saved language handler, language mode
		// falls back to English.
		if (type == MODE_LANGUAGE) {
			if (mCurrentHandler == mEnglishHandler
					|| mCurrentHandler == mChineseHandler) {
				return;
			}
			if (mCurrentLanguageHandler == null) {
				mCurrentHandler = mEnglishHandler;
			} else {
				mCurrentHandler = mCurrentLanguageHandler;
			}
		} else if (type == MODE_SYMBOL) {
			if (mCurrentHandler == mSymbolHandler) {
				return;
			}
			mCurrentLanguageHandler = mCurrentHandler;
			mCurrentHandler = mSymbolHandler;
			mSymbolHandler.resetShift();
			// The symbol handler is told whether the language it replaced was English.
			mSymbolHandler.setCurrentLanguageMode(mCurrentLanguageHandler == mEnglishHandler);
		}
		if (mInputView != null) {
			// The pressed state of the outgoing keyboard is cleared before the new keyboard is
			// set.
			LatinKeyboard keyboard = (LatinKeyboard) mInputView.getKeyboard();
			if (keyboard != null) {
				keyboard.keyReleased();
			}
			mInputView.setKeyboard(mCurrentHandler.getKeyboard());
		}
	}

	public boolean isShifted() {
		// Needs the input view to exist; it dereferences mInputView without a null test.
		return mInputView.isShifted();
	}

	public void setKeyboard(Keyboard keyboard) {
		if (mInputView != null) {
			mInputView.setKeyboard(keyboard);
		}
	}

	public Candidates getCandidates() {
		return mCandidates;
	}

	public void commitSelected(int index, String selectedString) {
		// The index and string come from the candidate strip; the current handler commits them
		// through the live input connection.
		mCurrentHandler.commitSelected(index, selectedString,
				getCurrentInputConnection());
	}

	private void updateRingerMode() {
		if (mAudioManager == null) {
			mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		}
		if (mAudioManager != null) {
			// Any ringer mode other than normal, such as silent or vibrate, counts as silent and
			// mutes key clicks.
			mSilentMode = (mAudioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL);
		}
	}

	/**
	 * 按键发生时的声音
	 * 
	 * @param primaryCode
	 */
	private void playKeyClick(int primaryCode) {
		// The ringer mode is read at each click, so a switch to silent, vibrate or normal holds at
		// once.
		if (mInputView != null) {
			updateRingerMode();
		}
		if (Settings.isPlayKeySound() && !mSilentMode) {
			// Example: Enter maps to the return sound, and any code other than delete, Enter or
			// space uses the standard sound.
			int sound = AudioManager.FX_KEYPRESS_STANDARD;
			switch (primaryCode) {
			case KEYCODE_DELETE:
				sound = AudioManager.FX_KEYPRESS_DELETE;
				break;
			case KEYCODE_ENTER:
				sound = AudioManager.FX_KEYPRESS_RETURN;
				break;
			case KEYCODE_SPACE:
				sound = AudioManager.FX_KEYPRESS_SPACEBAR;
				break;
			}
			mAudioManager.playSoundEffect(sound, FX_VOLUME);
		}
	}

	/**
	 * 按键发生时的振动提示
	 * 
	 */
	private void vibrate() {
		// The duration comes from settings on each press; zero or less disables vibration. The
		// Vibrator is looked up once and then reused.
		int duration = Settings.getVibrationDuration();
		if (duration > 0) {
			if (mVibrator == null) {
				mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			}
			mVibrator.vibrate(duration);
		}
	}

	public void updateChineseInputMethod() {
		final String defaultInputMethod = Settings.getChineseInputMethod();
		final boolean useEnglishKeyForChangjie = Settings
				.isUseEnglishKeyForChangjie();

		// The new handler shares the existing dictionaries, so user entries carry across the
		// switch; the keyboard view is not updated here.
		ChineseHandler newChineseHandler = ChineseHandler.getHandler(this,
				defaultInputMethod,
				useEnglishKeyForChangjie, ChineseWordComposer.getWordComposer(
						this,
						defaultInputMethod, mChineseUserCharDictionary),
				mChineseWordDictionary, mChineseUserDictionary,
				mChineseUserCharDictionary);
		// References to the old handler are moved before mChineseHandler is replaced. Otherwise
		// these comparisons would no longer match. Before the first handler, both are null.
		if (mChineseHandler != null && mCurrentHandler == mChineseHandler) {
			mCurrentHandler = newChineseHandler;
		}
		if (mCurrentLanguageHandler == mChineseHandler) {
			mCurrentLanguageHandler = newChineseHandler;
		}
		mChineseHandler = newChineseHandler;
	}

	public void updateChineseReverseLookup() {
		// Has no effect until the candidates view has been created.
		if (mCandidates != null) {
			mCandidates.updateReverseDictionary();
		}
	}

	public void updateInputViewForDirectionalKeys() {
		// The input view is rebuilt only if one already exists; onCreateInputView reads the
		// directional-key setting again.
		if (mInputView != null) {
			setInputView(onCreateInputView());
		}
	}

	/**
	 * An input method has no activity window, so the dialog is attached through the keyboard
	 * view's window token as an attached dialog; mInputView must therefore exist.
	 */
	private void showOptionsMenu() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setIcon(R.drawable.sym_keyboard_done);
		builder.setNegativeButton(android.R.string.cancel, null);
		CharSequence itemSettings = getString(R.string.dalveren_settings);
		CharSequence itemInputMethod = getString(R.string.input_method);
		builder.setItems(new CharSequence[] { itemSettings, itemInputMethod },
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface di, int position) {
						di.dismiss();
						switch (position) {
						case POS_SETTINGS:
							launchSettings();
							break;
						case POS_METHOD:
							((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
									.showInputMethodPicker();
							break;
						}
					}
				});
		builder.setTitle(getResources().getString(R.string.ime_name));
		AlertDialog dialog = builder.create();
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.token = mInputView.getWindowToken();
		lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
		window.setAttributes(lp);
		window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dialog.show();

	}

	private void launchSettings() {
		Intent intent = new Intent();
		intent.setClass(DalveRen.this, DalveRenSettings.class);
		// NEW_TASK is needed because the activity is started from a service context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	public boolean isSettingsSuggestionStripOn() {
		return mIsSettingsSuggestionStripOn;
	}

	public boolean shouldInsertMagicSpace() {
		return mShouldInsertMagicSpace;
	}

	public boolean isInputTypeNoAutoCorrect() {
		return mInputTypeNoAutoCorrect;
	}

	public void addWordToDictionary(String word) {
		mUserDictionary.addWord(word, 128);
	}

	public boolean isSymbol() {
		return mCurrentHandler == mSymbolHandler;
	}

	public void postUpdateSuggestions() {
		// Debounces updates: pending requests are dropped, so three keys typed within 100 ms give
		// one update, 100 ms after the last key.
		mHandler.removeMessages(MSG_UPDATE_SUGGESTIONS);
		// Wait 100ms and update suggestions
		mHandler.sendMessageDelayed(
				mHandler.obtainMessage(MSG_UPDATE_SUGGESTIONS), 100);
	}

	/**
	 * 通知当前键盘自动完成状态的改变，并重绘受影响的按键。
	 * @param isAutoCompletion
	 */
	public void onAutoCompletionStateChanged(boolean isAutoCompletion) {
		// The keyboard reports which key changed, and only that key is redrawn.
		if (mInputView == null || mCurrentHandler == null) {
			return;
		}
		LatinKeyboard keyboard = (LatinKeyboard) mCurrentHandler.getKeyboard();
		if (keyboard != null) {
			mInputView.invalidateKey(keyboard.onAutoCompletionStateChanged(isAutoCompletion));
		}
	}

	@Override
	public void hideWindow() {
		// Auto-completion state is cleared and any recognition is cancelled before the window
		// hides.
		onAutoCompletionStateChanged(false);
		if (mRecognizing) {
			mVoiceInput.cancel();
		}
		super.hideWindow();
	}

	public void onCancelVoice() {
		if (mRecognizing) {
			switchToKeyboardView();
		}
	}

	/**
	 * Passes the decoder binder to the composer it was created for; a disconnect leaves the
	 * composer's reference as it is.
	 */
	public class PinyinDecoderServiceConnection implements ServiceConnection {
		private PinyinComposer mPinyinComposer;

		public PinyinDecoderServiceConnection(PinyinComposer pinyinComposer) {
			mPinyinComposer = pinyinComposer;
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			mPinyinComposer.setIPinyinDecoderService(
					IPinyinDecoderService.Stub.asInterface(service));
			Log.d(TAG, "Pinyin service connected");
		}

		public void onServiceDisconnected(ComponentName name) {
		}
	}

	/**
	 * Hands the latest recognizer output from onVoiceResults to handleVoiceResults; each new
	 * result overwrites both fields.
	 */
	private class VoiceResults {
		List<String> candidates;
		Map<String, List<CharSequence>> alternatives;
	}

	private VoiceResults mVoiceResults = new VoiceResults();

	public void onVoiceResults(List<String> candidates,
			Map<String, List<CharSequence>> alternatives) {
		// Results that arrive after recognition has ended are dropped.
		if (!mRecognizing) {
			return;
		}
		mVoiceResults.candidates = candidates;
		mVoiceResults.alternatives = alternatives;
		mHandler.sendMessage(
				mHandler.obtainMessage(MSG_VOICE_RESULTS));
	}

	public void startListening(boolean swipe) {
		// The field context wraps the current connection and editor info; the current handler
		// supplies the recognition language.
		FieldContext context = new FieldContext(getCurrentInputConnection(),
				getCurrentInputEditorInfo(), null, null);
		mVoiceInput.startListening(context, swipe, mCurrentHandler.getLanguage());
		switchToRecognitionStatusView();
	}

	private void handleVoiceResults() {
		InputConnection ic = getCurrentInputConnection();
		if (!isFullscreenMode()) {
			// Start listening for updates to the text from voice... we
			// have two cases to consider here. This is a little tricky,
			// because not all the appications may be behaving. If the
			// voice input box popup came from tapping in a text field,
			// it will have sent us an onStartInput for the field to create
			// the connection (even if we're in extract UI mode). But if the
			// input box popup came from tapping "Search" or "Browse" in
			// the extracted mode, then we won't have a connection yet, so
			// don't put up the extracted mode since there is no application
			// UI.
			if (ic != null) {
				// OK, we're tracking changes to the text and applying them
				// the to field... the ExtractText was probably ignored by
				// the application, but that's okay.
				ExtractedTextRequest etr = new ExtractedTextRequest();
				ic.getExtractedText(etr, InputConnection.GET_EXTRACTED_TEXT_MONITOR);
			}
		}
		// Vibrates once to signal that results have arrived.
		vibrate();

		// Switch back to the keyboard view immediately. The results
		// will update later.
		switchToKeyboardView();

		// Capitalize the first letter of each result when the keyboard is
		// shifted
		List<String> nBest = new ArrayList<String>();
		// Example: with the keyboard shifted, "hello" becomes "Hello"; each candidate needs at
		// least one character for this.
		for (String c : mVoiceResults.candidates) {
			if (mInputView.isShifted()) {
				c = Character.toUpperCase(c.charAt(0)) + c.substring(1, c.length());
			}
			nBest.add(c);
		}

		if (nBest.size() != 0) {
			String bestResult = nBest.get(0);

			if (ic != null) {
				ic.beginBatchEdit(); // To avoid extra updates on committing
										// older text
			}
			// Any typed composition is committed before the best result is appended, so the two do
			// not mix.
			mCurrentHandler.commitTyped(ic);
			EditingUtil.appendText(ic, bestResult);
			if (ic != null) {
				ic.endBatchEdit();
			}

			// When there are alternatives, the best result and the rest are shown as English
			// suggestions.
			if (nBest.size() > 1) {
				mCandidates.setSuggestionsEnglish(nBest.get(0),
						nBest.subList(1, nBest.size()), true, false);
				setCandidatesViewShown(true);
			}
			// Marks the appended text so backspace can revert it and the next typing commits it.
			mVoiceInputHighlighted = true;
		}
	}

	private void switchToKeyboardView() {
		// Posted to mHandler, so the view swap and the clearing of mRecognizing happen on the main
		// thread.
		mHandler.post(new Runnable() {
			public void run() {
				mRecognizing = false;
				if (mInputViewHolder != null) {
					setInputView(mInputViewHolder);
				}
				updateInputViewShown();
			}
		});
	}

	private void switchToRecognitionStatusView() {
		mHandler.post(new Runnable() {
			public void run() {
				mRecognizing = true;

				View v = mVoiceInput.getView();
				// A view can have only one parent, so the voice view is detached from any earlier
				// parent before it becomes the input view.
				ViewParent p = v.getParent();
				if (p != null && p instanceof ViewGroup) {
					((ViewGroup) p).removeView(v);
				}
				setInputView(v);

				updateInputViewShown();
			}
		});
	}

	public void revertVoiceInput() {
		InputConnection ic = getCurrentInputConnection();
		if (ic != null) {
			ic.commitText("", 1); // 替换composing text为空字符串，清空高亮部分
		}
		// Candidates are refreshed and the highlight flag cleared, so later keys act normally.
		mCurrentHandler.updateCandidates();
		mVoiceInputHighlighted = false;
	}

	public void commitVoiceInput() {
		InputConnection ic = getCurrentInputConnection();
		if (ic != null) {
			// Keeps the voice text in the editor and only ends its composing region.
			ic.finishComposingText();
		}
		mCurrentHandler.updateCandidates();
		mVoiceInputHighlighted = false;
	}

}
