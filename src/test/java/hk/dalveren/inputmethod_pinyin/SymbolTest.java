/*
 * Tests the symbol keyboards and how input returns from them, by typing through Host and checking
 * the editor text or the language key's label. It covers the mode key, shift for the second page,
 * the language key for full-width Chinese symbols, voice input started from the symbols, and the
 * keyboards chosen for phone and number fields.
 */
package hk.dalveren.inputmethod_pinyin;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class SymbolTest {
	@Test
	public void modeKeyOpensTheSymbols() {
		Host host = new Host("text");
		host.type("{mode}?");
		assertEquals("?", host.text());
	}

	@Test
	public void shiftGivesTheSecondPage() {
		Host host = new Host("text");
		host.type("{mode}{shift}~");
		assertEquals("~", host.text());
	}

	@Test
	public void languageKeyGivesTheChineseSymbols() {
		Host host = new Host("text");
		host.type("{mode}{lang}，「」");
		assertEquals("，「」", host.text());
	}

	@Test
	public void spaceAfterASymbolReturnsToTheLetters() {
		Host host = new Host("text");
		// After a symbol and a space, input is back on the letters. So "a" types a letter, and key
		// -8 still offers 中, which means English is on.
		host.type("{mode}! a");
		assertEquals("! a", host.text());
		assertEquals("中", host.key(-8).label);
	}

	@Test
	public void symbolsReturnToChineseWhereItWasInUse() {
		Host host = new Host("text");
		// Two mode presses go to the symbols and back, and Chinese is still on, so "ni" becomes
		// pinyin.
		host.type("{lang}{mode}{mode}ni");
		assertEquals("ni", host.composing());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void tappedVoiceResultLeavesTheCursorAfterIt() {
		Host host = new Host("text");
		host.set("voice_mode", "1");
		// Three lefts move the cursor from 3 to 0 before voice starts. Tapping result 1 inserts
		// "yellow there" at 0, so the cursor ends at its length, 12, ahead of "abc".
		host.type("abc{left}{left}{left}{mode}{voice}{heard:hello there|yellow there}{1}");
		assertEquals("yellow thereabc", host.text());
		assertEquals(12, host.editText.getSelectionStart());
	}

	@Test
	public void phoneFieldOpensThePhoneKeyboard() {
		Host host = new Host("phone");
		// In a phone field the digits and the space are typed straight away, and the mode key
		// leads to a page holding "(".
		host.type("5551234 {mode}(");
		assertEquals("5551234 (", host.text());
	}

	@Test
	public void numberFieldOpensTheSymbols() {
		Host host = new Host("number");
		host.type("12");
		assertEquals("12", host.text());
	}
}
