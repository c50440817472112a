/*
 * Holds the English word being typed, and for each of its first 48 keys the nearby key codes that
 * both dictionaries look words up by. lookUp puts user words ahead of English ones and matches the
 * capital of the typed word's first letter. getPreferredWord, isTypedWordValid and
 * getPreferredWords each rerun lookUp on the current state. reset and deleteLast only shorten the
 * text; lookUp reads only the first size rows of mCodes, and add rewrites each row before it is
 * reached again.
 */
package hk.dalveren.inputmethod_pinyin;

import hk.dalveren.inputmethod_pinyin.dictionary.EnglishDictionary;
import hk.dalveren.inputmethod_pinyin.dictionary.user.UserDictionary;

import java.util.ArrayList;
import java.util.List;

/**
 * The English word being typed, with the suggestions of the English and the user dictionary.
 */
public class LatinWordComposer implements WordComposer {
	private static final int MAX_WORD_LENGTH = 48;

	private final EnglishDictionary mEnglishDictionary;
	private final UserDictionary mUserDictionary;
	private final StringBuilder mTypedWord = new StringBuilder();
	/** The keys near each typed key, the typed letter first, in lower case. */
	private final int[][] mCodes = new int[MAX_WORD_LENGTH][];

	public LatinWordComposer(EnglishDictionary englishDictionary, UserDictionary userDictionary) {
		mEnglishDictionary = englishDictionary;
		mUserDictionary = userDictionary;
	}

	public void add(int primaryCode, int[] keyCodes) {
		if (mTypedWord.length() < MAX_WORD_LENGTH) {
			// The caller's array is cloned, so setting codes[0] leaves that array unchanged;
			// without key codes, the row holds only the typed letter.
			int[] codes = keyCodes != null && keyCodes.length > 0 ? keyCodes.clone() : new int[1];
			codes[0] = Character.toLowerCase(primaryCode);
			mCodes[mTypedWord.length()] = codes;
		}
		// Letters past the 48th still join the text but get no row, so lookups use only the first
		// 48.
		mTypedWord.append((char) primaryCode);
	}

	public void deleteLast() {
		// The word must not be empty, since setLength(-1) throws.
		mTypedWord.setLength(mTypedWord.length() - 1);
	}

	public int size() {
		return mTypedWord.length();
	}

	public void reset() {
		mTypedWord.setLength(0);
	}

	public String getTypedWord() {
		return mTypedWord.toString();
	}

	/**
	 * The typed word where a dictionary holds it or none suggests anything, else the best
	 * suggestion.
	 */
	public String getPreferredWord() {
		List<String> words = lookUp();
		// Example: if the dictionaries return "the" and "ten" for typed "teh", this gives "the";
		// for typed "ten" it gives "ten" itself.
		return holdsTypedWord(words) || words.isEmpty() ? getTypedWord() : words.get(0);
	}

	/**
	 * True where a dictionary holds the typed word.
	 */
	public boolean isTypedWordValid() {
		return holdsTypedWord(lookUp());
	}

	private boolean holdsTypedWord(List<String> words) {
		for (String word : words) {
			if (word.equalsIgnoreCase(getTypedWord()))
				return true;
		}
		return false;
	}

	/**
	 * The suggestions other than the typed word, the user's words first.
	 */
	public List<String> getPreferredWords() {
		List<String> words = lookUp();
		for (int i = words.size() - 1; i >= 0; i--) {
			// Walking backwards keeps the indices of words not yet visited valid as entries are
			// removed.
			if (words.get(i).equalsIgnoreCase(getTypedWord()))
				words.remove(i);
		}
		return words;
	}

	/**
	 * The words of both dictionaries for the typed keys, capitalized when the typed word is.
	 */
	private List<String> lookUp() {
		List<String> words = new ArrayList<String>();
		int size = Math.min(size(), MAX_WORD_LENGTH);
		if (size == 0)
			return words;
		boolean capitalized = Character.isUpperCase(mTypedWord.charAt(0));
		List<String> found = mUserDictionary.getWords(mCodes, size);
		found.addAll(mEnglishDictionary.getWords(mCodes, size));
		for (String word : found) {
			if (capitalized)
				word = Character.toUpperCase(word.charAt(0)) + word.substring(1);
			if (!words.contains(word))
				words.add(word);
		}
		return words;
	}
}
