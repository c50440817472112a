/*
 * Runs the input method once, set up from system properties, and prints its state for inspection
 * instead of asserting anything. The setting is applied before any key is typed.
 */
package hk.dalveren.inputmethod_pinyin;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/**
 * The start command: mvn test -Dtest=Start -Dfield=text -Dkeys=hi
 * starts DalveRen in a field of that type, touches the keys, and prints what it made.
 * -Dsetting=key=value first changes that preference on the settings screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() {
		Host host = new Host(System.getProperty("field", "text"));
		String setting = System.getProperty("setting");
		// The property is split at its first '=', so a value may itself hold '='. A setting with
		// no '=' makes indexOf return -1, and substring then throws.
		if (setting != null)
			host.set(setting.substring(0, setting.indexOf('=')), setting.substring(setting.indexOf('=') + 1));
		host.type(System.getProperty("keys", ""));
		System.out.println("editor: " + host.text());
		System.out.println("selection: " + host.editText.getSelectionStart() + "-" + host.editText.getSelectionEnd());
		System.out.println("composing: " + host.composing());
		System.out.println("strip: " + host.strip());
		// Prints only whether the up-arrow view exists, which shows whether the arrow-key row is
		// shown.
		System.out.println("arrow keys: " + (host.arrowKey(R.id.btn_arrow_up) != null));
		// The latest dialog may be an old one, so its items are printed only while it is still
		// showing.
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		if (menu != null && menu.isShowing())
			System.out.println("menu: " + Arrays.asList(shadowOf(menu).getItems()));
	}
}
