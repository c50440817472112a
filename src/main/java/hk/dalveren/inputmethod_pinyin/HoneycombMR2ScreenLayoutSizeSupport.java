/*
 * Keeps fullscreen mode only on screens under 600dp at their narrowest, read from
 * smallestScreenWidthDp.
 */
package hk.dalveren.inputmethod_pinyin;

import android.content.Context;

/**
 * Versioned API support for Android systems from SDK 13
 */
class HoneycombMR2ScreenLayoutSizeSupport extends VersionedLayoutSizeCheckSupport {

	static HoneycombMR2ScreenLayoutSizeSupport instance = new HoneycombMR2ScreenLayoutSizeSupport();

	@Override
	public boolean onEvaluateFullscreenMode(Context context, boolean isFullscreenMode) {
		// A tablet, 600dp wide at its narrowest, is never fullscreen.
		return context.getResources().getConfiguration().smallestScreenWidthDp < 600
				&& isFullscreenMode;
	}
}
