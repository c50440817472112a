/*
 * Keeps fullscreen mode only on screens whose size class is below large, read from the
 * configuration's screenLayout.
 */
package hk.dalveren.inputmethod_pinyin;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Versioned API support for Android systems from SDK 4 to 12
 */
class MultiScreenLayoutSizeSupport extends VersionedLayoutSizeCheckSupport {

	static MultiScreenLayoutSizeSupport instance = new MultiScreenLayoutSizeSupport();

	@Override
	public boolean onEvaluateFullscreenMode(Context context, boolean isFullscreenMode) {
		// A large screen leaves room for the application beside the keyboard.
		int size = context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		// Example: a normal-size screen keeps the isFullscreenMode passed in, while large and
		// xlarge give false.
		return size < Configuration.SCREENLAYOUT_SIZE_LARGE && isFullscreenMode;
	}
}
