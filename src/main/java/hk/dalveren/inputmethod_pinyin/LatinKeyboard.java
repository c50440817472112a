/*
 * Extends the framework Keyboard with three adjustable keys, each found once when the layout
 * loads. The enter key is relabeled for the editor's action. The voice key becomes a comma when
 * voice input is not on this keyboard. The shift key shows its lock once enableShiftLock has run.
 * Each change rewrites the key's label or codes and can restore the label read at load, so the
 * calls can repeat in any order. The stored space key index lets onAutoCompletionStateChanged mark
 * that key on.
 */
package hk.dalveren.inputmethod_pinyin;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.view.inputmethod.EditorInfo;

/**
 * A keyboard whose enter key follows the field's action, whose voice key can give way to a comma,
 * and whose shift key can lock.
 */
public class LatinKeyboard extends Keyboard {
	private Key mEnterKey;
	private CharSequence mEnterLabel;
	private Key mVoiceKey;
	private CharSequence mVoiceLabel;
	private Key mShiftKey;
	private CharSequence mShiftLabel;
	/**
	 * Stays -1 until a space key is found, and onAutoCompletionStateChanged then returns it as it
	 * is.
	 */
	private int mSpaceKeyIndex = -1;

	public LatinKeyboard(Context context, int xml, boolean isLatin) {
		this(context, xml, 0, isLatin);
	}

	/**
	 * mode picks the rows of that keyboardMode in the layout, as Keyboard does.
	 */
	public LatinKeyboard(Context context, int xml, int mode, boolean isLatin) {
		super(context, xml, mode);
		int index = 0;
		for (Key key : getKeys()) {
			// Keys are matched by their first code; if a layout has two of a kind, the later one
			// wins.
			switch (key.codes[0]) {
			case DalveRen.KEYCODE_ENTER:
				mEnterKey = key;
				mEnterLabel = key.label;
				break;
			case DalveRen.KEYCODE_VOICE:
				mVoiceKey = key;
				mVoiceLabel = key.label;
				break;
			case DalveRen.KEYCODE_SPACE:
				mSpaceKeyIndex = index;
				break;
			}
			index++;
		}
	}

	public void enableShiftLock() {
		int index = getShiftKeyIndex();
		if (index >= 0) {
			// getShiftKeyIndex comes from Keyboard; a layout without a shift key leaves mShiftKey
			// null, and setShiftLocked then does nothing.
			mShiftKey = getKeys().get(index);
			mShiftLabel = mShiftKey.label;
		}
	}

	/**
	 * A locked shift key stands on and shows the caps lock arrow.
	 */
	public void setShiftLocked(boolean shiftLocked) {
		if (mShiftKey != null) {
			mShiftKey.on = shiftLocked;
			// Only a shift key labeled "⇧" swaps to "⇪"; a key with any other label, or none,
			// keeps it and shows the lock through on alone.
			mShiftKey.label = shiftLocked && "⇧".equals(mShiftLabel) ? "⇪" : mShiftLabel;
		}
	}

	public void setImeOptions(Resources res, EditorInfo editorInfo) {
		if (mEnterKey == null)
			return;
		int label = 0;
		// With IME_FLAG_NO_ENTER_ACTION set, the enter key keeps its layout label whatever the
		// action; for example, IME_ACTION_SEARCH without the flag gives the search label.
		if ((editorInfo.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) == 0) {
			switch (editorInfo.imeOptions & EditorInfo.IME_MASK_ACTION) {
			case EditorInfo.IME_ACTION_GO:
				label = R.string.label_go_key;
				break;
			case EditorInfo.IME_ACTION_SEARCH:
				label = R.string.label_search_key;
				break;
			case EditorInfo.IME_ACTION_SEND:
				label = R.string.label_send_key;
				break;
			case EditorInfo.IME_ACTION_NEXT:
				label = R.string.label_next_key;
				break;
			case EditorInfo.IME_ACTION_DONE:
				label = R.string.label_done_key;
				break;
			}
		}
		// An action with no case here, such as none, leaves label at 0 and restores the original
		// label.
		mEnterKey.label = label == 0 ? mEnterLabel : res.getText(label);
	}

	/**
	 * The voice key shows where the voice mode has one and places it on this keyboard; elsewhere
	 * the key is a comma.
	 */
	public void setVoiceMode(boolean hasVoiceKey, boolean onThisKeyboard) {
		if (mVoiceKey == null)
			return;
		boolean show = hasVoiceKey && onThisKeyboard;
		// A fresh codes array replaces the old one, so while hidden the key reports the comma code
		// to the listener.
		mVoiceKey.codes = new int[] { show ? DalveRen.KEYCODE_VOICE : DalveRen.KEYCODE_COMMA };
		mVoiceKey.label = show ? mVoiceLabel : ",";
	}

	/**
	 * Tints the key icons with the color setting.
	 */
	public void setColorOfSymbolIcons(boolean isAutoCompletion, boolean isShiftLocked) {
		for (Key key : getKeys()) {
			Drawable icon = key.icon;
			if (icon != null) {
				// mutate gives the icon its own drawable state, so the tint does not spread to
				// other users of the same resource drawable.
				icon.mutate().setColorFilter(Settings.getColorFilter());
			}
		}
	}

	/**
	 * Releases any key still pressed, as when the keyboard is swapped under a finger.
	 */
	public void keyReleased() {
		for (Key key : getKeys()) {
			key.pressed = false;
		}
	}

	/**
	 * The space key stands on while the next space corrects the word; returns its index.
	 */
	public int onAutoCompletionStateChanged(boolean isAutoCompletion) {
		if (mSpaceKeyIndex >= 0) {
			// Example: a layout without a space key returns -1 and changes nothing.
			getKeys().get(mSpaceKeyIndex).on = isAutoCompletion;
		}
		return mSpaceKeyIndex;
	}
}
