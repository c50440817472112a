/*
 * Bundles the connection, editor info and languages of one field into package-private finals that
 * this package reads directly. The constructor stores the enabledLanguages array reference as
 * given.
 */
package hk.dalveren.inputmethod_pinyin.voice;

import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

/**
 * The field that voice input is for.
 */
public class FieldContext {
	final InputConnection mInputConnection;
	final EditorInfo mEditorInfo;
	final String mSelectedLanguage;
	final String[] mEnabledLanguages;

	public FieldContext(InputConnection inputConnection, EditorInfo editorInfo,
			String selectedLanguage, String[] enabledLanguages) {
		mInputConnection = inputConnection;
		mEditorInfo = editorInfo;
		mSelectedLanguage = selectedLanguage;
		mEnabledLanguages = enabledLanguages;
	}
}
