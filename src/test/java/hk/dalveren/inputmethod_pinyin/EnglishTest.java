/*
 * Drives DalveRen through Host on a Robolectric EditText and checks English typing from start to
 * end: composing and committing, strip suggestions and taps, auto-correction, shift, delete and
 * enter, URL and email keys, the enter label, the user dictionary, and app completions. Each test
 * builds a fresh Host whose field kind sets the input type.
 */
package hk.dalveren.inputmethod_pinyin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputMethod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class EnglishTest {
	@Test
	public void lettersComposeAndSeparatorsCommit() {
		Host host = new Host("text");
		host.type("hello world");
		assertEquals("hello world", host.text());
		// Only the last word stays composing, because the space committed "hello".
		assertEquals("world", host.composing());
		assertEquals("world", host.strip().get(0));
	}

	@Test
	public void tappedSuggestionIsCommittedWithASpace() {
		Host host = new Host("text");
		host.type("th");
		// Item 0 is the typed word, so the first suggestion sits at 1.
		assertTrue(host.strip().get(1).startsWith("th"));
		host.tapStrip(host.strip().indexOf("the"));
		assertEquals("the ", host.text());
	}

	@Test
	public void autoCorrectionReplacesOnlyWordsNoDictionaryHolds() {
		Host host = new Host("text");
		host.type("tge hello ");
		// The space after "tge" commits the highlighted correction; "hello" is in the dictionary
		// and stays.
		assertEquals("the hello ", host.text());
	}

	@Test
	public void plainTextFieldIsNotCorrected() {
		Host host = new Host("text");
		// startInput is repeated so the service receives an EditorInfo with the new input type.
		host.editText.setInputType(InputType.TYPE_CLASS_TEXT);
		host.startInput();
		host.type("tge ");
		assertEquals("tge ", host.text());
	}

	@Test
	public void shiftHoldsForOneLetterAndTwiceLocks() {
		Host host = new Host("text");
		// One shift capitalizes only the next letter; two in a row lock capitals.
		host.type("{shift}hi {shift}{shift}ok");
		assertEquals("Hi OK", host.text());
	}

	@Test
	public void deleteRemovesComposedLettersThenTextAndEnterSendsANewLine() {
		Host host = new Host("text");
		// Trace: "ab " commits "ab" and a space, and {del} removes the space. "cd" composes, two
		// deletes empty the composing text, and the third removes the committed "b".
		host.type("ab {del}cd{del}{del}{del}");
		assertEquals("a", host.text());
		assertEquals("", host.composing());
		host.type("{enter}");
		assertEquals("a\n", host.text());
	}

	@Test
	public void urlAndEmailFieldsHaveTheirKeys() {
		Host host = new Host("uri");
		host.type("a/.x");
		// The .com key leaves the cursor after what it inserts.
		assertEquals("a/.comx", host.text());
		host = new Host("email");
		host.type("a@b");
		assertEquals("a@b", host.text());
	}

	@Test
	public void enterLabelFollowsTheFieldsAction() {
		Host host = new Host("text");
		// A multi-line field keeps its enter key.
		assertEquals("⏎", host.key('\n').label);
		host.editText.setInputType(InputType.TYPE_CLASS_TEXT);
		host.editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		host.startInput();
		assertEquals("Search", host.key('\n').label);
	}

	@Test
	public void addedWordIsSuggested() {
		Host host = new Host("text");
		// A tapped typed word that no dictionary holds is added, and kept for a new DalveRen.
		host.type("dalv{0}");
		assertEquals("dalv ", host.text());
		host = new Host("text");
		host.type("da");
		assertTrue(host.strip().contains("dalv"));
	}

	@Test
	public void tappedCompletionIsCommittedAsThatCompletion() {
		Host host = new Host("text");
		final CompletionInfo[] committed = new CompletionInfo[1];
		EditorInfo editorInfo = new EditorInfo();
		host.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
		// Wraps the real connection so commitCompletion records what the service hands back.
		InputConnection ic = new InputConnectionWrapper(host.editText.onCreateInputConnection(editorInfo), false) {
			@Override
			public boolean commitCompletion(CompletionInfo completion) {
				committed[0] = completion;
				return true;
			}
		};
		((InputMethod) host.ime.onCreateInputMethodInterface()).startInput(ic, editorInfo);
		CompletionInfo apple = new CompletionInfo(1, 0, "apple");
		host.ime.onDisplayCompletions(new CompletionInfo[] { new CompletionInfo(0, 0, "ant"), apple });
		// Runs the main looper so any queued strip update is done before the strip is read.
		host.idle();
		assertEquals(Arrays.asList("ant", "apple"), host.strip());
		host.tapStrip(1);
		assertEquals(apple, committed[0]);
	}
}
