/*
 * Shows the preference screen defined in R.xml.prefs; the framework stores each value as the user
 * changes it.
 */
package hk.dalveren.inputmethod_pinyin;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen. Settings.loadSettings reads its values at the next field.
 */
public class DalveRenSettings extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.prefs);
	}
}
