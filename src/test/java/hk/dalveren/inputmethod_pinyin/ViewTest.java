/*
 * Tests the keyboard view and its side effects through Host and Robolectric shadows: arrow keys,
 * swipe to close, held shift, vibration, key clicks, the options menu, settings changes and
 * fullscreen. Some tests change the system before the Host exists, such as the multitouch feature
 * or screen qualifiers. One test swaps in ShadowClicks through @Config so that sound effects are
 * counted instead of played.
 */
package hk.dalveren.inputmethod_pinyin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.inputmethodservice.Keyboard;
import android.media.AudioManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioManager;

@RunWith(RobolectricTestRunner.class)
public class ViewTest {
	@Test
	public void startShowsTheEnglishKeyboardWithArrowKeys() {
		Host host = new Host("text");
		assertTrue(host.ime.isInputViewShown());
		assertTrue(host.ime.getCandidates().getView().isAttachedToWindow());
		assertNotNull(host.arrowKey(R.id.btn_arrow_up));
		assertEquals("中", host.key(-8).label);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void arrowKeysMoveTheCursorAndSelectWhenShifted() {
		Host host = new Host("text");
		// "abc " puts the cursor at 4, and {left} moves it to 3. Unshifted, the arrow's key-up is
		// not consumed, so onKeyUp returns false.
		host.type("abc {left}");
		assertEquals(3, host.editText.getSelectionStart());
		KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT);
		assertFalse(host.ime.onKeyUp(KeyEvent.KEYCODE_DPAD_LEFT, up));
		// Shifted, the key-up goes to the editor with shift held.
		host.type("{shift}");
		assertTrue(host.ime.onKeyUp(KeyEvent.KEYCODE_DPAD_LEFT, up));
	}

	@Test
	public void swipeDownClosesTheKeyboard() {
		Host host = new Host("text");
		View view = host.ime.getInputView();
		long now = SystemClock.uptimeMillis();
		// Eleven touch events 10 ms apart at x 100, with y going from 10 to 310. That is a 300 px
		// drag downward in 100 ms, which must hide the input view.
		for (int i = 0; i <= 10; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 10, action, 100, 10 + i * 30, 0));
		}
		host.idle();
		assertFalse(host.ime.isInputViewShown());
	}

	@Test
	public void shiftHeldWithAnotherKeyShiftsOnlyThatKey() {
		// With distinct multitouch reported, shift held while another key is typed acts only for
		// that key. "a" becomes "A", and "b", typed after release, stays lower case.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT, true);
		Host host = new Host("text");
		host.ime.onPress(Keyboard.KEYCODE_SHIFT);
		host.ime.onKey(Keyboard.KEYCODE_SHIFT, null, 0, 0);
		host.type("a");
		host.ime.onRelease(Keyboard.KEYCODE_SHIFT);
		host.type("b");
		assertEquals("Ab", host.text());
	}

	@Test
	public void keyPressVibratesAsTheSettingsSay() {
		Host host = new Host("text");
		host.type("a");
		Vibrator vibrator = (Vibrator) host.ime.getSystemService(Context.VIBRATOR_SERVICE);
		// 30 ms is the vibration length under the settings this fresh Host starts with.
		assertEquals(30, shadowOf(vibrator).getMilliseconds());
	}

	/** Counts the sound effects played. */
	@Implements(AudioManager.class)
	public static class ShadowClicks extends ShadowAudioManager {
		int mClicks;

		@Implementation
		protected void playSoundEffect(int effectType, float volume) {
			mClicks++;
		}
	}

	@Test
	@Config(shadows = ShadowClicks.class)
	public void keyClicksStopWhenTheRingerIsSilenced() {
		Host host = new Host("text");
		host.set("sound_on", "true");
		host.type("a");
		AudioManager audio = (AudioManager) host.ime.getSystemService(Context.AUDIO_SERVICE);
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		host.type("b");
		// One click: "a" clicks with sound on, and "b", typed after the ringer is set to silent,
		// does not.
		assertEquals(1, ((ShadowClicks) Shadow.extract(audio)).mClicks);
	}

	@Test
	public void optionsMenuOpensTheSettings() {
		Host host = new Host("text");
		host.type("{options}");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The first menu item is Settings, and clicking it must start the DalveRenSettings
		// activity.
		assertEquals("Settings", shadowOf(dialog).getItems()[0]);
		shadowOf(dialog).clickOnItem(0);
		assertEquals(DalveRenSettings.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void settingChangedOnTheScreenTakesEffectAtTheNextField() {
		Host host = new Host("text");
		assertNotNull(host.arrowKey(R.id.btn_arrow_up));
		// Turning the arrow keys off through the settings removes the up-arrow view, and typing
		// still reaches the editor afterwards.
		host.set("show_directional_key", "false");
		assertNull(host.arrowKey(R.id.btn_arrow_up));
		host.type("ok");
		assertEquals("ok", host.text());
	}

	@Test
	public void fullscreenOnlyWhereTheScreenIsSmall() {
		RuntimeEnvironment.setQualifiers("land");
		Host host = new Host("text");
		// The same Host is asked again after the qualifiers change. A plain landscape screen gets
		// fullscreen, while one at least 600dp wide does not.
		assertTrue(host.ime.onEvaluateFullscreenMode());
		RuntimeEnvironment.setQualifiers("sw600dp-land");
		assertFalse(host.ime.onEvaluateFullscreenMode());
	}
}
