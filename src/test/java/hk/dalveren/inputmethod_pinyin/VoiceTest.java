package hk.dalveren.inputmethod_pinyin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.speech.SpeechRecognizer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
	private Host mHost;

	@Before
	public void listen() {
		mHost = new Host("text");
		mHost.set("voice_mode", "0");
		mHost.type("ok{voice}");
		// The status view stands in for the keyboard.
		assertFalse(mHost.ime.getInputView().isShown());
	}

	private void results(String... results) {
		Bundle bundle = new Bundle();
		bundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList(results)));
		shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(bundle);
		mHost.idle();
	}

	@Test
	public void bestResultStandsHighlightedAndDeleteRevertsIt() {
		results("hello there", "yellow there");
		assertEquals("ok hello there", mHost.text());
		assertEquals(" hello there", mHost.composing());
		assertEquals(Arrays.asList("hello there", "yellow there"), mHost.strip());
		mHost.type("{del}");
		assertEquals("ok", mHost.text());
	}

	@Test
	public void typingAcceptsTheResult() {
		results("hello");
		mHost.type(" ");
		assertEquals("ok hello ", mHost.text());
		assertEquals("", mHost.composing());
	}

	@Test
	public void errorBringsTheKeyboardBack() {
		shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
		mHost.idle();
		assertTrue(mHost.ime.getInputView().isShown());
	}
}
