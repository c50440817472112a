/*
 * Holds nothing and reads nothing; constructing it with a Context has no effect.
 */
package hk.dalveren.inputmethod_pinyin.dictionary;

import android.content.Context;

/**
 * The Chinese word list. This edition offers single characters alone, so nothing reads it yet.
 */
public class ChineseWordDictionary {
	public ChineseWordDictionary(Context context) {
	}
}
