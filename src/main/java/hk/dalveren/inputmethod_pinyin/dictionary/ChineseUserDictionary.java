/*
 * Keeps per-word commit counts in a Properties map. The map is loaded in the constructor from a
 * private file named by the id, and the whole map is written back only when persist is called.
 * Counts are stored as decimal strings, learn and add increment them, and getFrequency treats a
 * missing word as zero.
 */
package hk.dalveren.inputmethod_pinyin.dictionary;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * How often the user committed each Chinese word, kept in the app's private storage.
 */
public class ChineseUserDictionary {
	private static final String TAG = "ChineseUserDictionary";

	private final Context mContext;
	private final String mFileName;
	private final Properties mFrequencies = new Properties();

	/**
	 * Loads what persist() saved under the id.
	 */
	public ChineseUserDictionary(Context context, int id) {
		mContext = context;
		// Distinct ids give distinct files; instances with the same id read and write the same
		// file.
		mFileName = "chinese_user_dictionary_" + id;
		try {
			InputStream in = context.openFileInput(mFileName);
			mFrequencies.load(in);
			in.close();
		} catch (IOException e) {
			// Nothing was saved yet.
		}
	}

	public void learn(String text) {
		add(text);
	}

	protected void add(String word) {
		// Example: a word counted 2 is stored as "3"; an unseen word becomes "1".
		mFrequencies.setProperty(word, String.valueOf(getFrequency(word) + 1));
	}

	public int getFrequency(String word) {
		return Integer.parseInt(mFrequencies.getProperty(word, "0"));
	}

	public void persist() {
		try {
			OutputStream out = mContext.openFileOutput(mFileName, Context.MODE_PRIVATE);
			mFrequencies.store(out, null);
			out.close();
		} catch (IOException e) {
			Log.e(TAG, "Not saved", e);
		}
	}
}
