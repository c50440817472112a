/*
 * Holds only the default of the key color setting, as a constant.
 */
package hk.dalveren.inputmethod_pinyin;

import android.graphics.Color;

/**
 * The key color setting. Red, the default, leaves the key artwork as it is.
 */
public class ColorSettingPreference {
	public static final int DEFAULT_COLOR = Color.RED;
}
