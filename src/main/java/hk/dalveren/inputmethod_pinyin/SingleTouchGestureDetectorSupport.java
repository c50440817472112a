/*
 * Supplies GestureDetectors on systems below SDK 8.
 */
package hk.dalveren.inputmethod_pinyin;

import android.content.Context;
import android.os.Handler;
import android.view.GestureDetector;

/**
 * Versioned API support for older Android systems
 */
class SingleTouchGestureDetectorSupport extends VersionedGestureDetectorSupport {
	
	static SingleTouchGestureDetectorSupport instance = new SingleTouchGestureDetectorSupport(); 

	@Override
	public GestureDetector create(Context context, GestureDetector.OnGestureListener listener, Handler handler, boolean ignoreMultitouch) {
		// The handler and the final flag are both ignored; the detector is always built with a
		// null handler.
		return new GestureDetector(context, listener, null);
	}
}
