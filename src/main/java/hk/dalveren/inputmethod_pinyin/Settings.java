/*
 * Caches the user's input-method preferences in static fields: loadSettings reads them from the
 * default SharedPreferences, and plain getters return them. Call loadSettings before relying on
 * any getter. Until then, strings are null, booleans are false and numbers are zero, and
 * isUpdatedVersion would dereference a null stored version. When the Chinese input-method group,
 * the reverse lookup or the directional-key visibility changes, loadSettings calls back the
 * DalveRen registered through setDalveRen. It also turns the stored color into the
 * ColorMatrixColorFilter that getColorFilter returns.
 */
package hk.dalveren.inputmethod_pinyin;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Build;
import android.preference.PreferenceManager;

import hk.dalveren.inputmethod_pinyin.utils.Utils;

public class Settings {
	/**
	 * Preferences handle, replaced on every loadSettings call.
	 */
	private static SharedPreferences sp;

	public static final String UPDATE_VERSION_KEY = "update_version_key";
	/**
	 * Version last recorded by the app, compared with mCurrentVersion in isUpdatedVersion.
	 */
	private static String mStoredVersion;
	private static String mCurrentVersion;
	/**
	 * Parsed from a string preference, so the stored value must be a decimal integer.
	 */
	private static int mVoiceInputMode;
	/**
	 * Zero whenever vibration is switched off, so callers need no separate on/off flag.
	 */
	private static int mVibrationDuration;
	private static boolean mPlayKeySound;
	private static boolean mAutoCapitalization;
	private static boolean mShowSuggestion;
	private static boolean mAutoCorrection;

	private static String mChineseInputMethod;
	private static String mChineseReverseLookup;
	private static boolean mShowRelatedWords;
	private static boolean mShowExtendedChars;
	private static boolean mUseEnglishKeyForChangjie;

	private static boolean mPunctuationQuickFix;
	private static boolean mChangjieAutoCorrection;
	private static boolean mShowCandidateListArrow;
	private static float mZoomFactorKeysInPortrait;
	private static float mZoomFactorKeysInLandscape;
	private static boolean mUserFreqOrdering;
	private static boolean mShowDirectionalKey;
	private static boolean mShowLanguageKey;
	private static int mColorSetting;
	/**
	 * Rebuilt from mColorSetting on every loadSettings call.
	 */
	private static ColorMatrixColorFilter mColorMatrixColorFilter;

	public static final String PINYIN = "PinYin";
	public static final String ZHUYIN = "ZhuYin";
	public static final String CHANGJIE = "Changjie";
	public static final String STROKE = "Stroke";
	public static final String QUICK = "Quick";
	public static final String NONE = "None";

	public static final String DEFAULT_KEY_HEIGHT_FACTOR = "1.00";
	/**
	 * Not final, because the static block below overwrites it once per device.
	 */
	public static int DEFAULT_VIBRATION_DURATION = 30; // millisecond
	
	/**
	 * Receiver of change callbacks; while null, loadSettings still updates the caches but notifies
	 * nobody.
	 */
	private static DalveRen mDalveRen;

    static {
       // Build.MODEL is compared case-insensitively; a Galaxy Nexus gets 5 ms and every other
       // model 30 ms.
       if ("Galaxy Nexus".equalsIgnoreCase(Build.MODEL)) {
           DEFAULT_VIBRATION_DURATION = 5;
       } else {
           DEFAULT_VIBRATION_DURATION = 30;
       }
    }

	/**
	 * Rereads every preference. Input method, reverse lookup and directional-key changes notify
	 * DalveRen only when a value differs from the cached one, and only after setDalveRen.
	 */
	public static void loadSettings(Context context, Application app) {
		sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Falls back to the empty string when no version has been stored.
		mStoredVersion = sp.getString(UPDATE_VERSION_KEY, "");
        mCurrentVersion = Utils.getVersion(app);

		String defVoiceMode = context.getString(R.string.voice_mode_off);
		// Integer.parseInt throws NumberFormatException if the stored or default string is not
		// numeric.
		mVoiceInputMode = Integer.parseInt(sp.getString("voice_mode", defVoiceMode));

		mVibrationDuration = 0;
		// With vibrate_on false, the duration preference is never read and the duration stays 0.
		if (sp.getBoolean("vibrate_on", true)) {
			mVibrationDuration = sp.getInt("pref_vibration_duration_settings", DEFAULT_VIBRATION_DURATION);
		}
		mPlayKeySound = sp.getBoolean("sound_on", false);
        mAutoCapitalization = sp.getBoolean("auto_capitalization", true);
        mShowSuggestion = sp.getBoolean("show_suggestion", true);
        mAutoCorrection = sp.getBoolean("auto_correction", true);
        mPunctuationQuickFix = sp.getBoolean("punctuation_quick_fix", true);

		String newChineseInputMethod = sp.getString("chinese_input_method", CHANGJIE);
		boolean newChangjieAutoCorrection = sp.getBoolean("changjie_auto_correction", false);
		boolean newUseEnglishKeyForChangjie = sp.getBoolean("use_english_key_for_changjie", false);
		boolean newShowExtendedChars = sp.getBoolean("show_extended_chars", true);
		// On the first call mChineseInputMethod is null, so the block always runs once.
		// Afterwards, a change to any one of the four values refreshes all four and triggers a
		// single callback.
		if (mChineseInputMethod == null
				|| !newChineseInputMethod.equals(mChineseInputMethod)
				|| mUseEnglishKeyForChangjie != newUseEnglishKeyForChangjie
				|| newChangjieAutoCorrection != mChangjieAutoCorrection
				|| newShowExtendedChars != mShowExtendedChars) {
			mChineseInputMethod = newChineseInputMethod;
			mUseEnglishKeyForChangjie = newUseEnglishKeyForChangjie;
			mChangjieAutoCorrection = newChangjieAutoCorrection;
			mShowExtendedChars = newShowExtendedChars;
			if (mDalveRen != null) mDalveRen.updateChineseInputMethod();
		}

		String newChineseReverseLookup = sp.getString("chinese_reverse_lookup", NONE);
		// Same first-call rule as above: the null cache forces the initial assignment and
		// notification.
		if (mChineseReverseLookup == null
				|| !newChineseReverseLookup.equals(mChineseReverseLookup)) {
			mChineseReverseLookup = newChineseReverseLookup;
			if (mDalveRen != null) mDalveRen.updateChineseReverseLookup();
		}

		mShowRelatedWords = sp.getBoolean("show_related_words", true);
		mUserFreqOrdering = sp.getBoolean("user_freq_ordering", true);
		boolean newShowDirectionalKey;
		// With no stored choice, the default depends on whether Utils reports a hardware
		// directional pad.
		if (!sp.contains("show_directional_key")) {  // default value
			if (Utils.hasDirectionalKey(context)) {
				newShowDirectionalKey = false;  // hide if directional pad exists
			} else {
				newShowDirectionalKey = true;   // show if no directional pad
			}
		} else {
			newShowDirectionalKey = sp.getBoolean("show_directional_key", false);
		}
		// The cache starts false, so on the first load only a true value triggers the callback.
		if (newShowDirectionalKey != mShowDirectionalKey) {
			mShowDirectionalKey = newShowDirectionalKey;
			if (mDalveRen != null) mDalveRen.updateInputViewForDirectionalKeys();
		}
		mShowLanguageKey = sp.getBoolean("show_language_key", true);
		mShowCandidateListArrow = sp.getBoolean("show_candidate_list_arrow", true);
		// A malformed stored number throws NumberFormatException.
		float newZoomFactorKeysInPortrait = Float.valueOf(sp.getString(
				"zoom_factor_keys_in_portrait", DEFAULT_KEY_HEIGHT_FACTOR));
		float newZoomFactorKeysInLandscape = Float.valueOf(sp.getString(
				"zoom_factor_keys_in_landscape", DEFAULT_KEY_HEIGHT_FACTOR));
		// Only the cache is updated; no DalveRen callback follows a zoom change.
		if (newZoomFactorKeysInPortrait != mZoomFactorKeysInPortrait ||
				newZoomFactorKeysInLandscape != mZoomFactorKeysInLandscape) {
			mZoomFactorKeysInPortrait = newZoomFactorKeysInPortrait;
			mZoomFactorKeysInLandscape = newZoomFactorKeysInLandscape;
		}

		// Color setting
		mColorSetting = sp.getInt("color_setting_key", ColorSettingPreference.DEFAULT_COLOR);
		// Color.colorToHSV fills hue, saturation and value; only the hue (0 to 360) is used below.
		float[] hsv = new float[3];
		Color.colorToHSV(mColorSetting, hsv);
		// Convert the color matrix from base to the current selected color
		float hue = hsv[0];
		ColorMatrix cm = new ColorMatrix();
		// x is the position inside the current 60-degree hue sector; for example, hue 90 gives x =
		// 30.
		float x = hue % 60f;
		float red = 0f, green = 0f, blue = 0f;
		float[] newc = {red, green, blue};
		// Builds a fully saturated, full-brightness RGB triple for the hue. Example: hue 90 falls
		// in the 60 to 120 sector, giving red 1 - 30/60 = 0.5, green 1 and blue 0. Hue 200 gives
		// green 1 - 20/60 ≈ 0.67, blue 1 and red 0.
		if (0 <= hue && hue < 60) {
			newc[0] = 1f; newc[1] = x/60;
		} else if (60 <= hue && hue < 120) {
			newc[0] = 1f - x/60; newc[1] = 1f;
		} else if (120 <= hue && hue < 180) {
			newc[1] = 1f; newc[2] = x/60;
		} else if (180 <= hue && hue < 240) {
			newc[1] = 1f - x/60; newc[2] = 1f;
		} else if (240 <= hue && hue < 300) {
			newc[2] = 1f; newc[0] = x/60;
		} else if (300 <= hue && hue < 360) {
			newc[0] = 1f; newc[2] = 1f - x/60;
		}
		// Rows map input to output as R' = n0·R + n2·G + n1·B, G' = n1·R + n0·G + n2·B and B' =
		// n2·R + n1·G + n0·B, with alpha kept and no offsets. Pure red therefore becomes (n0, n1,
		// n2), the selected hue, while green and blue are rotated to match.
		cm.set(new float[] {newc[0], newc[2], newc[1], 0, 0,
				newc[1], newc[0], newc[2], 0, 0,
				newc[2], newc[1], newc[0], 0, 0,
				0, 0, 0, 1, 0});
		mColorMatrixColorFilter = new ColorMatrixColorFilter(cm);
	}

	public static int getVoiceInputMode() {
		return mVoiceInputMode;
	}

	public static int getVibrationDuration() {
		return mVibrationDuration;
	}

	public static boolean isPlayKeySound() {
		return mPlayKeySound;
	}

	public static boolean isAutoCapitalization() {
		return mAutoCapitalization;
	}

	public static boolean isShowSuggestion() {
		return mShowSuggestion;
	}

	/**
	 * Auto-correction counts as on only while suggestions are also shown.
	 */
	public static boolean isAutoCorrection() {
		return mShowSuggestion && mAutoCorrection;
	}

	public static String getChineseInputMethod() {
		return mChineseInputMethod;
	}

	public static String getChineseReverseLookup() {
		return mChineseReverseLookup;
	}

	public static boolean isShowRelatedWords() {
		return mShowRelatedWords;
	}

	public static boolean isShowExtendedChars() {
		return mShowExtendedChars;
	}

	public static boolean isUseEnglishKeyForChangjie() {
		return mUseEnglishKeyForChangjie;
	}

	public static boolean isPunctuationQuickFix() {
		return mPunctuationQuickFix;
	}

	public static boolean isChangjieAutoCorrection() {
		return mChangjieAutoCorrection;
	}

	public static boolean isShowCandidateListArrow() {
		return mShowCandidateListArrow;
	}

	public static float getZoomFactorKeysInPortrait() {
		return mZoomFactorKeysInPortrait;
	}

	public static float getZoomFactorKeysInLandscape() {
		return mZoomFactorKeysInLandscape;
	}

	public static boolean isUserFreqOrdering() {
		return mUserFreqOrdering;
	}

	public static boolean isShowDirectionalKey() {
		return mShowDirectionalKey;
	}

	public static boolean isShowLanguageKey() {
		return mShowLanguageKey;
	}

	public static int getColorSetting() {
		return mColorSetting;
	}

	public static ColorMatrixColorFilter getColorFilter() {
		return mColorMatrixColorFilter;
	}

	/**
	 * Requires a prior loadSettings; reports true whenever the stored and current version strings
	 * differ.
	 */
	public static boolean isUpdatedVersion() {
		return !mStoredVersion.equals(mCurrentVersion);
	}

	/**
	 * Changes only the cached value; nothing is written back to the preferences here.
	 */
	public static void setStoredVersion(String version) {
		mStoredVersion = version;
	}

	/**
	 * Enables the change callbacks in later loadSettings calls.
	 */
	public static void setDalveRen(DalveRen dalveRen) {
		mDalveRen = dalveRen;
	}
}
