/*
 * Supplies BitmapDrawables on systems below SDK 4.
 */
package hk.dalveren.inputmethod_pinyin;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * Versioned API support for older Android systems
 */
class SingleDensityBitmapDrawableSupport extends VersionedBitmapDrawableSupport {
	
	static SingleDensityBitmapDrawableSupport instance = new SingleDensityBitmapDrawableSupport(); 

	@Override
	public BitmapDrawable create(Bitmap bitmap, Resources res) {
		// res is ignored, so the drawable takes no density from the given Resources.
		return new BitmapDrawable(bitmap);
	}
}
