/*
 * Wraps MotionEvent pointer queries, so callers use these methods instead of calling the pointer
 * APIs directly. The platform version fixes which implementation is used.
 */
package hk.dalveren.inputmethod_pinyin;

import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;

/**
 * Versioned API support for newer and older Android systems
 */
public abstract class VersionedMultiTouchSupport {
	
	public static VersionedMultiTouchSupport getInstance() {
		int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
		// SDK below 8 gets NoMultiTouchSupport; SDK 8 and above get HasMultiTouchSupport.
		return (sdkVersion < 8) ?
				NoMultiTouchSupport.instance : HasMultiTouchSupport.instance;
	}
	
	/**
	 * Pointer-index and pointer-id helpers, all delegated to the version-specific subclass.
	 */
	abstract public int getActionIndex(MotionEvent me);
	abstract public int getActionMasked(MotionEvent me);
	abstract public int findPointerIndex(MotionEvent me, int id);
	abstract public float getX(MotionEvent me, int pointerIndex);
	abstract public float getY(MotionEvent me, int pointerIndex);
	abstract public int getPointerId(MotionEvent me, int actionIndex);
	abstract public int getMotionEventPointerCount(MotionEvent me);
	abstract public boolean hasMultitouch(Context context);
}
