/*
 * Builds a BitmapDrawable that takes the target density from the given resources; the static
 * instance serves newer systems.
 */
package hk.dalveren.inputmethod_pinyin;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * Versioned API support for newer Android systems
 */
class MultiDensityBitmapDrawableSupport extends VersionedBitmapDrawableSupport {

	static MultiDensityBitmapDrawableSupport instance = new MultiDensityBitmapDrawableSupport();

	@Override
	public BitmapDrawable create(Bitmap bitmap, Resources res) {
		// The bitmap is scaled for the density of the given resources.
		return new BitmapDrawable(res, bitmap);
	}
}
