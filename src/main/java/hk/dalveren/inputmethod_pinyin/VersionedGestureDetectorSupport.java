/*
 * Chooses a GestureDetector factory by platform version.
 */
package hk.dalveren.inputmethod_pinyin;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.GestureDetector;

/**
 * Versioned API support for newer and older Android systems
 */
public abstract class VersionedGestureDetectorSupport {
	
	public static VersionedGestureDetectorSupport getInstance() {
		int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
		// Example: SDK 7 gets the single-touch factory; SDK 8 and above get the multi-touch one.
		return (sdkVersion < 8) ?
				SingleTouchGestureDetectorSupport.instance : MultiTouchGestureDetectorSupport.instance;
	}

	abstract public GestureDetector create(Context context, GestureDetector.OnGestureListener listener,
			Handler handler, boolean isSingleTouchEvents);
}
