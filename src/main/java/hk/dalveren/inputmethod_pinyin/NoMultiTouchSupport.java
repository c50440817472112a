/*
 * Answers pointer queries for systems that track one pointer: every index and id is 0, the count
 * is 1, and coordinates come from the single-pointer getters. Because hasMultitouch is false, the
 * handlers act on shift and mode change in onKey.
 */
package hk.dalveren.inputmethod_pinyin;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Versioned API support for older Android systems: one pointer, index 0 and id 0.
 */
class NoMultiTouchSupport extends VersionedMultiTouchSupport {

	static NoMultiTouchSupport instance = new NoMultiTouchSupport();

	public int getActionIndex(MotionEvent me) {
		return 0;
	}

	public int getActionMasked(MotionEvent me) {
		// With one pointer, the whole action value serves as the masked action.
		return me.getAction();
	}

	public int findPointerIndex(MotionEvent me, int id) {
		return 0;
	}

	public float getX(MotionEvent me, int pointerIndex) {
		return me.getX();
	}

	public float getY(MotionEvent me, int pointerIndex) {
		return me.getY();
	}

	public int getPointerId(MotionEvent me, int actionIndex) {
		return 0;
	}

	public int getMotionEventPointerCount(MotionEvent me) {
		return 1;
	}

	public boolean hasMultitouch(Context context) {
		return false;
	}
}
