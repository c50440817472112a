/*
 * Mirrors the user's added words in two places: the inherited ExpandableDictionary used for
 * suggestions, and a Properties map written to a private file after every addWord. The constructor
 * replays the saved map into the parent through super.addWord. Because of that, loading does not
 * write the file once per word.
 */
package hk.dalveren.inputmethod_pinyin.dictionary.user;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The words the user added, offered among the English suggestions, kept in the app's private
 * storage.
 */
public class UserDictionary extends ExpandableDictionary {
	private static final String TAG = "UserDictionary";
	private static final String FILE_NAME = "user_dictionary";

	private final Properties mFrequencies = new Properties();

	/**
	 * Loads the words that addWord saved.
	 */
	public UserDictionary(Context context) {
		super(context);
		try {
			InputStream in = context.openFileInput(FILE_NAME);
			mFrequencies.load(in);
			in.close();
		} catch (IOException e) {
			// Nothing was saved yet.
		}
		for (String word : mFrequencies.stringPropertyNames()) {
			super.addWord(word, Integer.parseInt(mFrequencies.getProperty(word)));
		}
	}

	/**
	 * Adds the word and saves it with the highest frequency it was given.
	 */
	@Override
	public void addWord(String word, int frequency) {
		super.addWord(word, frequency);
		int saved = Integer.parseInt(mFrequencies.getProperty(word, "0"));
		// Example: a word saved at 200 and added again at 150 stays at 200 in the file, while the
		// parent is given 150.
		mFrequencies.setProperty(word, String.valueOf(Math.max(frequency, saved)));
		try {
			OutputStream out = getContext().openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
			mFrequencies.store(out, null);
			out.close();
		} catch (IOException e) {
			Log.e(TAG, "Not saved", e);
		}
	}
}
