/*
 * Creates a GestureDetector through the constructor that takes ignoreMultitouch, so gestures
 * involving more than one pointer can be ignored.
 */
package hk.dalveren.inputmethod_pinyin;

import android.content.Context;
import android.os.Handler;
import android.view.GestureDetector;

/**
 * Versioned API support for newer Android systems
 */
class MultiTouchGestureDetectorSupport extends VersionedGestureDetectorSupport {

	static MultiTouchGestureDetectorSupport instance = new MultiTouchGestureDetectorSupport();

	@Override
	public GestureDetector create(Context context, GestureDetector.OnGestureListener listener, Handler handler, boolean ignoreMultitouch) {
		return new GestureDetector(context, listener, handler, ignoreMultitouch);
	}
}
