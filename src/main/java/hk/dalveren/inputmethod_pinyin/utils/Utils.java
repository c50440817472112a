/*
 * Reads device and package facts from a Context: screen orientation, navigation hardware and the
 * manifest version name.
 */
package hk.dalveren.inputmethod_pinyin.utils;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

public class Utils {
	public static boolean isLandscape(Context context) {
		// Portrait, square and undefined orientations all give false.
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * The versionName of the manifest, or "" where the package is not found.
	 */
	public static String getVersion(Application app) {
		try {
			return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * True where the device has a D-pad or trackball to move the cursor.
	 */
	public static boolean hasDirectionalKey(Context context) {
		int navigation = context.getResources().getConfiguration().navigation;
		// NAVIGATION_WHEEL, NAVIGATION_NONAV and NAVIGATION_UNDEFINED give false.
		return navigation == Configuration.NAVIGATION_DPAD
				|| navigation == Configuration.NAVIGATION_TRACKBALL;
	}
}
