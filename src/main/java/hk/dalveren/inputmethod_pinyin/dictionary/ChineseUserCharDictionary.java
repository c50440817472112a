/*
 * Counts commits per single character: learn splits the text and passes each char to the inherited
 * counter, which persist saves.
 */
package hk.dalveren.inputmethod_pinyin.dictionary;

import android.content.Context;

/**
 * How often the user committed each Chinese character.
 */
public class ChineseUserCharDictionary extends ChineseUserDictionary {
	public ChineseUserCharDictionary(Context context, int id) {
		super(context, id);
	}

	/**
	 * Learns each character of the text.
	 */
	@Override
	public void learn(String text) {
		for (char c : text.toCharArray()) {
			add(String.valueOf(c));
		}
	}
}
