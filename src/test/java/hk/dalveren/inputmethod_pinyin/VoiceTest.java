/*
 * Tests voice input after listening has begun. Each test starts from "ok" with voice started, then
 * feeds recognition results or an error and checks the editor, the composing text and the strip.
 * While listening, the status view replaces the keyboard, and the keyboard must come back on
 * error.
 */
package hk.dalveren.inputmethod_pinyin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.speech.SpeechRecognizer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
	/**
	 * A new Host is made for every test by listen(), so no voice state carries over between tests.
	 */
	private Host mHost;

	@Before
	public void listen() {
		mHost = new Host("text");
		// The voice_mode value is passed as it stands; the tests rely only on what it does: typing
		// continues after "ok" and the keyboard is hidden.
		mHost.set("voice_mode", "0");
		mHost.type("ok{voice}");
		// The status view stands in for the keyboard.
		assertFalse(mHost.ime.getInputView().isShown());
	}

	@Test
	public void bestResultStandsHighlightedAndDeleteRevertsIt() {
		// The best result is inserted with a leading space after "ok" and left as the composition,
		// with every result listed in the strip. Delete removes the whole composition, space
		// included.
		mHost.type("{heard:hello there|yellow there}");
		assertEquals("ok hello there", mHost.text());
		assertEquals(" hello there", mHost.composing());
		assertEquals(Arrays.asList("hello there", "yellow there"), mHost.strip());
		mHost.type("{del}");
		assertEquals("ok", mHost.text());
	}

	@Test
	public void tappedAlternativeTakesTheResultsPlaceWithItsSpace() {
		// Tapping alternative 1 takes the best result's place with the same leading space, and one
		// delete still takes it all back to "ok".
		mHost.type("{heard:hello there|yellow there}{1}");
		assertEquals("ok yellow there", mHost.text());
		mHost.type("{del}");
		assertEquals("ok", mHost.text());
	}

	@Test
	public void typingAcceptsTheResult() {
		mHost.type("{heard:hello}");
		// A typed space accepts the result: "hello" is committed, the space follows, and nothing
		// is left composing.
		mHost.type(" ");
		assertEquals("ok hello ", mHost.text());
		assertEquals("", mHost.composing());
	}

	@Test
	public void errorBringsTheKeyboardBack() {
		// The error is raised on the latest recognizer, and the keyboard must be visible again
		// once pending work has run.
		shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
		mHost.idle();
		assertTrue(mHost.ime.getInputView().isShown());
	}
}
