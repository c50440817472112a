/*
 * Folds one character to its lower-case base letter by decomposing it with NFD and keeping only
 * the first char.
 */
package hk.dalveren.inputmethod_pinyin.dictionary;

import java.text.Normalizer;

public class BaseChars {
	/**
	 * The lower case of the letter without its accent: É gives e.
	 */
	public static char toLowerCase(char c) {
		return Character.toLowerCase(
				Normalizer.normalize(String.valueOf(c), Normalizer.Form.NFD).charAt(0));
	}
}
