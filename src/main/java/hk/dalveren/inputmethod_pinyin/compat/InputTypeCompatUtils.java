/*
 * Classifies an EditorInfo input type by masking off its flags and comparing class and variation
 * together against the password and email variations.
 */
package hk.dalveren.inputmethod_pinyin.compat;

import android.text.InputType;

public class InputTypeCompatUtils {
	private static final int TEXT_CLASS_MASK = InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION;

	public static boolean isPasswordInputType(int inputType) {
		// Masking keeps class and variation but drops flags such as TYPE_TEXT_FLAG_NO_SUGGESTIONS,
		// so a flagged password field still matches.
		int variation = inputType & TEXT_CLASS_MASK;
		return variation == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
				|| variation == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD)
				|| variation == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
	}

	public static boolean isVisiblePasswordInputType(int inputType) {
		return (inputType & TEXT_CLASS_MASK)
				== (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
	}

	/**
	 * Takes the variation alone, the input type masked with TYPE_MASK_VARIATION.
	 */
	public static boolean isEmailVariation(int variation) {
		return variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
				|| variation == InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS;
	}
}
