/*
 * Inserts recognized text through an InputConnection, first committing any composing text so the
 * new text does not replace it.
 */
package hk.dalveren.inputmethod_pinyin.voice;

import android.view.inputmethod.InputConnection;

public class EditingUtil {
	/**
	 * Appends the text as composing text after what the field holds, with a space between where
	 * the text before the cursor does not end in one.
	 */
	public static void appendText(InputConnection ic, String text) {
		if (ic == null)
			return;
		ic.finishComposingText();
		CharSequence before = ic.getTextBeforeCursor(1, 0);
		// Nothing before the cursor, or a null answer, means no space is added.
		if (before != null && before.length() > 0 && !Character.isWhitespace(before.charAt(0))) {
			text = " " + text;
		}
		ic.setComposingText(text, 1);
	}
}
