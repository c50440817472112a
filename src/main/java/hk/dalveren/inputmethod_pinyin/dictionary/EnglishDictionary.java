/*
 * Fills the inherited ExpandableDictionary from the raw UTF-8 english_words resource, one word per
 * line, and gives each word a frequency from its line position.
 */
package hk.dalveren.inputmethod_pinyin.dictionary;

import android.content.Context;
import android.util.Log;

import hk.dalveren.inputmethod_pinyin.R;
import hk.dalveren.inputmethod_pinyin.dictionary.user.ExpandableDictionary;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The English word list of res/raw, the most frequent words first.
 */
public class EnglishDictionary extends ExpandableDictionary {
	private static final String TAG = "EnglishDictionary";

	public EnglishDictionary(Context context) {
		super(context);
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					context.getResources().openRawResource(R.raw.english_words), "UTF-8"));
			// The frequency falls from 255 for the first word to 1, by one every four words.
			int rank = 0;
			for (String word; (word = reader.readLine()) != null; rank++) {
				// Integer division groups lines by four: ranks 0 to 3 get 255, rank 4 gets 254,
				// and from rank 1016 on every word gets the floor of 1.
				addWord(word, Math.max(1, 255 - rank / 4));
			}
			reader.close();
		} catch (IOException e) {
			Log.e(TAG, "Word list not read", e);
		}
	}
}
