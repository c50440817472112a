/*
 * Adds to WordComposer only a factory: each getWordComposer call builds a new PinyinComposer over
 * the user character dictionary, and neither DalveRen nor the method name takes part.
 */
package hk.dalveren.inputmethod_pinyin;

import hk.dalveren.inputmethod_pinyin.dictionary.ChineseUserCharDictionary;
import hk.dalveren.inputmethod_pinyin.pinyin.PinyinComposer;

/**
 * The Chinese text being typed.
 */
public abstract class ChineseWordComposer implements WordComposer {
	/**
	 * This edition has one Chinese method, pinyin, whatever the stored one.
	 */
	public static ChineseWordComposer getWordComposer(DalveRen dalveRen, String inputMethod,
			ChineseUserCharDictionary userCharDictionary) {
		return new PinyinComposer(userCharDictionary);
	}
}
