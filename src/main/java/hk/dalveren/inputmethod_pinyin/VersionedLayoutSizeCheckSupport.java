/*
 * Chooses a fullscreen-mode evaluator by platform version.
 */
package hk.dalveren.inputmethod_pinyin;

import android.content.Context;
import android.os.Build;

/**
 * Versioned API support for newer and older Android systems
 */
public abstract class VersionedLayoutSizeCheckSupport {
	
	public static VersionedLayoutSizeCheckSupport getInstance() {
		int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
		// Three tiers: SDK 3 gets the single-screen evaluator, SDK 10 the multi-screen one, and
		// SDK 13 and above the Honeycomb MR2 one.
		return (sdkVersion < 4) ?
				SingleScreenLayoutSizeSupport.instance
				: (sdkVersion < 13) ?
						MultiScreenLayoutSizeSupport.instance
						: HoneycombMR2ScreenLayoutSizeSupport.instance;
	}

	abstract public boolean onEvaluateFullscreenMode(Context context, boolean isFullscreenOrig);
}
