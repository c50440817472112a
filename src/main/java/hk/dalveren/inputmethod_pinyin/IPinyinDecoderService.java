/*
 * Declares the two pinyin queries that PinyinDecoderService answers, plus the Stub that its onBind
 * returns.
 */
package hk.dalveren.inputmethod_pinyin;

import android.os.Binder;
import android.os.IBinder;

/**
 * What the pinyin decoder service answers. It runs in this process, so its binder is the
 * interface itself.
 */
public interface IPinyinDecoderService {
	/**
	 * True where the letters are a whole pinyin syllable, such as "hao".
	 */
	boolean isSyllable(String letters);

	/**
	 * The characters read as the syllable, or, with isPrefix, as any syllable that begins with
	 * the letters; those read so first, then common characters first.
	 */
	String getCandidates(String letters, boolean isPrefix);

	abstract class Stub extends Binder implements IPinyinDecoderService {
		public static IPinyinDecoderService asInterface(IBinder binder) {
			// The cast holds only for a binder that is itself a Stub, such as the one
			// PinyinDecoderService.onBind returns; any other binder throws ClassCastException.
			return (IPinyinDecoderService) binder;
		}
	}
}
