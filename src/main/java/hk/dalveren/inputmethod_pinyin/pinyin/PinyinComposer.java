/*
 * Holds the raw pinyin letters in mTyped and converts them left to right. mConverted counts the
 * letters already done, while mChosen and mChosenLengths record each chosen text and the letter
 * count it used, so deleteLast can undo choices one at a time. nextSyllable picks the segment to
 * convert and getPreferredWords asks the decoder service for its characters, optionally reordered
 * by user frequency. chooseCandidate appends the choice and advances mConverted. With no service
 * set, no candidates are offered and a choice falls back to the letters themselves.
 */
package hk.dalveren.inputmethod_pinyin.pinyin;

import hk.dalveren.inputmethod_pinyin.ChineseWordComposer;
import hk.dalveren.inputmethod_pinyin.IPinyinDecoderService;
import hk.dalveren.inputmethod_pinyin.Settings;
import hk.dalveren.inputmethod_pinyin.dictionary.ChineseUserCharDictionary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The pinyin being typed: its syllables are converted one by one, from the first, into the
 * characters chosen.
 */
public class PinyinComposer extends ChineseWordComposer {
	/** The longest syllable, such as "zhuang". */
	private static final int MAX_SYLLABLE_LENGTH = 6;

	private IPinyinDecoderService mIPinyinDecoderService;
	private ChineseUserCharDictionary mUserCharDictionary;
	/** The letters typed, with the apostrophes that split syllables. */
	private final StringBuilder mTyped = new StringBuilder();
	/** How many of the typed letters are converted. */
	private int mConverted;
	/**
	 * Always the same length as mChosenLengths; entry k of each list describes the same choice.
	 */
	private final List<String> mChosen = new ArrayList<String>();
	/** How many typed letters each chosen text converted. */
	private final List<Integer> mChosenLengths = new ArrayList<Integer>();

	public PinyinComposer(ChineseUserCharDictionary userCharDictionary) {
		mUserCharDictionary = userCharDictionary;
	}

	public IPinyinDecoderService getIPinyinDecoderService() {
		return mIPinyinDecoderService;
	}

	public void setIPinyinDecoderService(IPinyinDecoderService service) {
		mIPinyinDecoderService = service;
	}

	public void add(int primaryCode, int[] keyCodes) {
		// An apostrophe that splits nothing is dropped.
		if (primaryCode == '\'' && (mTyped.length() == mConverted
				|| mTyped.charAt(mTyped.length() - 1) == '\''))
			return;
		// Apostrophes are stored too, so they count toward size() and mark segment ends for
		// nextSyllable.
		mTyped.append((char) primaryCode);
	}

	/**
	 * Deletes the last letter; where every letter is converted, undoes the last choice instead.
	 */
	public void deleteLast() {
		if (mTyped.length() > mConverted) {
			mTyped.setLength(mTyped.length() - 1);
		} else if (!mChosen.isEmpty()) {
			mChosen.remove(mChosen.size() - 1);
			// Subtracting the recorded length, apostrophe included, puts mConverted back where the
			// undone choice began.
			mConverted -= mChosenLengths.remove(mChosenLengths.size() - 1);
		}
	}

	public int size() {
		return mTyped.length();
	}

	public void reset() {
		mTyped.setLength(0);
		mConverted = 0;
		mChosen.clear();
		mChosenLengths.clear();
	}

	/**
	 * The characters chosen, then the pinyin still unconverted.
	 */
	public String getTypedWord() {
		StringBuilder word = new StringBuilder();
		for (String chosen : mChosen)
			word.append(chosen);
		// Example: chosen "你", typed "ni'hao" with 3 converted, gives "你hao".
		return word.append(mTyped, mConverted, mTyped.length()).toString();
	}

	public String getPreferredWord() {
		List<String> words = getPreferredWords();
		return words.isEmpty() ? getTypedWord() : words.get(0);
	}

	/**
	 * The candidates of the next syllable: those the user chose more often first, where the
	 * settings ask for it, then the common ones.
	 */
	public List<String> getPreferredWords() {
		List<String> words = new ArrayList<String>();
		String syllable = nextSyllable();
		if (mIPinyinDecoderService == null || syllable.length() == 0)
			return words;
		// Letters that are no whole syllable are the start of one still being typed.
		String chars = mIPinyinDecoderService.getCandidates(syllable,
				!mIPinyinDecoderService.isSyllable(syllable));
		for (char c : chars.toCharArray())
			words.add(String.valueOf(c));
		final ChineseUserCharDictionary dictionary = mUserCharDictionary;
		if (Settings.isUserFreqOrdering() && dictionary != null) {
			// The sort is stable, so characters of the same frequency keep their order.
			Collections.sort(words, new Comparator<String>() {
				public int compare(String a, String b) {
					// Descending by count, read from the dictionary on every comparison.
					return dictionary.getFrequency(b) - dictionary.getFrequency(a);
				}
			});
		}
		return words;
	}

	/**
	 * The first syllable not converted: the longest whole syllable that the letters begin with,
	 * else the letters up to the next apostrophe.
	 */
	private String nextSyllable() {
		String rest = mTyped.substring(mConverted);
		int end = rest.indexOf('\'');
		if (end < 0)
			end = rest.length();
		// Tries prefixes from longest to shortest, capped at six letters and at the apostrophe. If
		// the service accepts "xian", it is returned before "xia" is tried. With no service, the
		// loop does not run and the whole segment up to the apostrophe is returned.
		for (int i = Math.min(end, MAX_SYLLABLE_LENGTH); i > 0 && mIPinyinDecoderService != null; i--) {
			if (mIPinyinDecoderService.isSyllable(rest.substring(0, i)))
				return rest.substring(0, i);
		}
		return rest.substring(0, end);
	}

	/**
	 * Converts the next syllable into its candidate at index; where there is none, the letters
	 * stand for themselves.
	 */
	public void chooseCandidate(int index) {
		String syllable = nextSyllable();
		if (syllable.length() == 0)
			return;
		List<String> words = getPreferredWords();
		// An index outside the list, such as -1, takes the syllable's own letters as the chosen
		// text.
		mChosen.add(index >= 0 && index < words.size() ? words.get(index) : syllable);
		int length = syllable.length();
		// The apostrophe after the syllable goes with it.
		if (mConverted + length < mTyped.length() && mTyped.charAt(mConverted + length) == '\'')
			length++;
		// Example: typed "ni'hao", nothing converted. Syllable "ni" has length 2, and the
		// apostrophe at 2 makes it 3, so mConverted becomes 3 and "hao" is next.
		mConverted += length;
		mChosenLengths.add(length);
	}

	/**
	 * True once every letter typed is converted.
	 */
	public boolean isFinishSelection() {
		// An empty composer is not finished, even though mConverted equals its length of zero.
		return mTyped.length() > 0 && mConverted == mTyped.length();
	}
}
