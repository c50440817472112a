/*
 * Adds two behaviors to LatinKeyboardBaseView: arrow key views that follow the shift state, and a
 * long press on the phone keyboard's 0 that types +. hasDistinctMultitouch defers to
 * VersionedMultiTouchSupport.
 */
package hk.dalveren.inputmethod_pinyin;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.util.AttributeSet;

/**
 * DalveRen's keyboard view, with the on-screen arrow keys beside it.
 */
public class LatinKeyboardView extends LatinKeyboardBaseView {
	private ArrowKeyView[] mArrowKeyViews;
	private Keyboard mPhoneKeyboard;

	public LatinKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The arrow keys stand selected while the keyboard is shifted, as their moves then select.
	 */
	public void setArrowKeyViews(ArrowKeyView[] arrowKeyViews) {
		mArrowKeyViews = arrowKeyViews;
	}

	@Override
	public boolean setShifted(boolean shifted) {
		// Without arrow views set, only the keyboard's own shift changes.
		if (mArrowKeyViews != null) {
			for (ArrowKeyView arrowKeyView : mArrowKeyViews) {
				arrowKeyView.setSelected(shifted);
			}
		}
		return super.setShifted(shifted);
	}

	public void setPhoneKeyboard(Keyboard phoneKeyboard) {
		mPhoneKeyboard = phoneKeyboard;
	}

	/**
	 * On the phone keyboard a long press on 0 gives +.
	 */
	@Override
	protected boolean onLongPress(Keyboard.Key key) {
		// The phone keyboard is matched by identity with the one given to setPhoneKeyboard; the
		// '+' goes through the framework listener with null key codes.
		if (getKeyboard() == mPhoneKeyboard && key.codes[0] == '0') {
			getOnKeyboardActionListener().onKey('+', null);
			return true;
		}
		return super.onLongPress(key);
	}

	public boolean hasDistinctMultitouch() {
		return VersionedMultiTouchSupport.getInstance().hasMultitouch(getContext());
	}
}
