/*
 * Fullscreen evaluation for systems below SDK 4.
 */
package hk.dalveren.inputmethod_pinyin;

import android.content.Context;

/**
 * Versioned API support for older Android systems
 */
class SingleScreenLayoutSizeSupport extends VersionedLayoutSizeCheckSupport {
	
	static SingleScreenLayoutSizeSupport instance = new SingleScreenLayoutSizeSupport(); 

	@Override
	public boolean onEvaluateFullscreenMode(Context context, boolean isFullscreenMode) {
		// Returns the caller's decision unchanged, with no screen-size check.
		return isFullscreenMode;
	}
}
