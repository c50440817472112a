/*
 * Chooses a BitmapDrawable factory by platform version.
 */
package hk.dalveren.inputmethod_pinyin;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;

/**
 * Versioned API support for newer and older Android systems
 */
public abstract class VersionedBitmapDrawableSupport {
	
	public static VersionedBitmapDrawableSupport getInstance() {
		// Build.VERSION.SDK is a string, so it is parsed to an integer. Example: SDK 3 selects the
		// single-density implementation; SDK 4 and above select the multi-density one.
		int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
		return (sdkVersion < 4) ?
				SingleDensityBitmapDrawableSupport.instance : MultiDensityBitmapDrawableSupport.instance;
	}

	abstract public BitmapDrawable create(Bitmap bitmap, Resources res);
}
