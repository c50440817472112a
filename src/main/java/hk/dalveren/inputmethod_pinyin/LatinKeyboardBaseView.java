/*
 * Adapts the framework KeyboardView to a listener whose onKey also takes touch coordinates.
 * setOnKeyboardActionListener wraps the given listener in a framework one. onTouchEvent records
 * each event's position before the framework handles it, so the position is ready when a key
 * fires. A cancelled touch is reported through onCancel, which the framework listener lacks.
 */
package hk.dalveren.inputmethod_pinyin;

import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The framework's keyboard view, passing its key events on to an OnKeyboardActionListener that
 * also learns where the key was touched.
 */
public class LatinKeyboardBaseView extends KeyboardView {

	public interface OnKeyboardActionListener {
		void onPress(int primaryCode);

		void onRelease(int primaryCode);

		/**
		 * x and y are where the key was touched, 0 where no touch made it.
		 */
		void onKey(int primaryCode, int[] keyCodes, int x, int y);

		void onText(CharSequence text);

		/**
		 * The touch was cancelled before it made a key.
		 */
		void onCancel();

		void swipeLeft();

		void swipeRight();

		void swipeDown();

		void swipeUp();
	}

	/**
	 * Stays null until setOnKeyboardActionListener runs; onTouchEvent checks for that, and the
	 * wrapper exists only once it is set.
	 */
	private OnKeyboardActionListener mListener;
	private int mLastX;
	private int mLastY;

	public LatinKeyboardBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnKeyboardActionListener(OnKeyboardActionListener listener) {
		mListener = listener;
		super.setOnKeyboardActionListener(new KeyboardView.OnKeyboardActionListener() {
			public void onPress(int primaryCode) {
				mListener.onPress(primaryCode);
			}

			public void onRelease(int primaryCode) {
				mListener.onRelease(primaryCode);
			}

			public void onKey(int primaryCode, int[] keyCodes) {
				mListener.onKey(primaryCode, keyCodes, mLastX, mLastY);
			}

			public void onText(CharSequence text) {
				mListener.onText(text);
			}

			public void swipeLeft() {
				mListener.swipeLeft();
			}

			public void swipeRight() {
				mListener.swipeRight();
			}

			public void swipeDown() {
				mListener.swipeDown();
			}

			public void swipeUp() {
				mListener.swipeUp();
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent me) {
		// The position is recorded before super.onTouchEvent, which may fire onKey for this same
		// event; a key fired later, as by repeat, gets the latest touch seen.
		mLastX = (int) me.getX();
		mLastY = (int) me.getY();
		if (me.getActionMasked() == MotionEvent.ACTION_CANCEL && mListener != null) {
			mListener.onCancel();
		}
		return super.onTouchEvent(me);
	}
}
