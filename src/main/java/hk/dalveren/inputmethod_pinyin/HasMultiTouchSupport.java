/*
 * Passes each pointer query straight to the MotionEvent methods that take a pointer index; the
 * static instance serves systems with multi-touch. hasMultitouch asks the package manager for
 * distinct multi-touch.
 */
package hk.dalveren.inputmethod_pinyin;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.MotionEvent;

/**
 * Versioned API support for newer Android systems
 */
class HasMultiTouchSupport extends VersionedMultiTouchSupport {

	static HasMultiTouchSupport instance = new HasMultiTouchSupport();

	/**
	 * The action index tells which pointer went down or up in a pointer event, for use with
	 * getPointerId.
	 */
	public int getActionIndex(MotionEvent me) {
		return me.getActionIndex();
	}

	public int getActionMasked(MotionEvent me) {
		return me.getActionMasked();
	}

	public int findPointerIndex(MotionEvent me, int id) {
		return me.findPointerIndex(id);
	}

	public float getX(MotionEvent me, int pointerIndex) {
		return me.getX(pointerIndex);
	}

	public float getY(MotionEvent me, int pointerIndex) {
		return me.getY(pointerIndex);
	}

	public int getPointerId(MotionEvent me, int actionIndex) {
		return me.getPointerId(actionIndex);
	}

	public int getMotionEventPointerCount(MotionEvent me) {
		return me.getPointerCount();
	}

	public boolean hasMultitouch(Context context) {
		// Distinct multitouch tracks each finger on its own, so a modifier can be held.
		return context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT);
	}
}
