/*
 * Keeps up to mMaxSize distinct words in two parallel lists sorted by descending frequency, and
 * places each new word by a linear scan.
 */
package hk.dalveren.inputmethod_pinyin.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the words of the highest frequency, at most a given number; a word found again keeps its
 * higher frequency.
 */
public class BoundedPriorityQueue {
	private final int mMaxSize;
	private final List<String> mWords = new ArrayList<String>();
	private final List<Integer> mFreqs = new ArrayList<Integer>();

	public BoundedPriorityQueue(int maxSize) {
		mMaxSize = maxSize;
	}

	public void clear() {
		mWords.clear();
		mFreqs.clear();
	}

	public void add(char[] word, int freq) {
		String w = new String(word);
		int old = mWords.indexOf(w);
		if (old >= 0) {
			// A repeat with the same or a lower frequency changes nothing; a higher one is removed
			// and reinserted at its new place.
			if (mFreqs.get(old) >= freq)
				return;
			mWords.remove(old);
			mFreqs.remove(old);
		}
		// Kept in descending frequency; an equal frequency goes after those already there.
		int i = 0;
		while (i < mFreqs.size() && mFreqs.get(i) >= freq)
			i++;
		// Example: with a maximum of 2 and frequencies [9, 5], a word at 5 scans to index 2 and is
		// dropped. A word at 7 goes to index 1, and the 5 falls off the end.
		if (i >= mMaxSize)
			return;
		mWords.add(i, w);
		mFreqs.add(i, freq);
		if (mWords.size() > mMaxSize) {
			mWords.remove(mMaxSize);
			mFreqs.remove(mMaxSize);
		}
	}

	/**
	 * The words, the most frequent first.
	 */
	public List<String> getWordList() {
		return new ArrayList<String>(mWords);
	}
}
