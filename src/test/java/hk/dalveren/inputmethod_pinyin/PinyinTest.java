/*
 * Tests the pinyin composer end to end through Host, which is built for a field type and then fed
 * key strings where braced tokens stand for special keys: {lang} switches language, {del} deletes,
 * and {n} taps strip candidate n. Each test checks three things: the composing text, the committed
 * text in the editor, and the candidate strip as a list. Candidate order depends on state that
 * outlives one Host. A user dictionary is saved when input restarts and read by the next Host, so
 * tests that rank characters start from a new Host.
 */
package hk.dalveren.inputmethod_pinyin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PinyinTest {
	@Test
	public void candidatesConvertPinyinUntilNothingIsLeft() {
		Host host = new Host("text");
		host.type("{lang}nihao");
		// Common characters, GB2312 level 1, come before rare ones.
		assertTrue(host.strip().indexOf("你") < host.strip().indexOf("妳"));
		// Tapping a candidate converts only the syllables it covers. Picking 你 leaves "hao" as
		// pinyin, and the strip is rebuilt for that rest.
		host.tapStrip(host.strip().indexOf("你"));
		assertEquals("你hao", host.composing());
		assertTrue(host.strip().contains("好"));
		host.tapStrip(host.strip().indexOf("好"));
		// Text is committed to the editor only once no pinyin is left; until then the chosen
		// characters stay in the composition.
		assertEquals("你好", host.text());
		assertEquals("", host.composing());
	}

	@Test
	public void chosenCharacterComesFirstAfterARestart() {
		Host host = new Host("text");
		host.type("{lang}ni");
		host.tapStrip(host.strip().indexOf("你"));
		// A new field ends the input, which saves the user dictionaries.
		host.startInput();
		// The new Host reads the dictionary saved by startInput, so the character tapped before
		// ranks first.
		host = new Host("text");
		host.type("{lang}ni");
		assertEquals("你", host.strip().get(0));
		// With user ordering off, the built-in order is back, and 妮 leads for the same "ni".
		host.set("user_freq_ordering", "false");
		host.type("ni");
		assertEquals("妮", host.strip().get(0));
	}

	@Test
	public void spaceConvertsTheFirstCandidateAndOtherKeysTheRest() {
		Host host = new Host("text");
		// Space converts just the first syllable with the first candidate: ni becomes 妮 and "hao"
		// stays as pinyin. The comma then converts the rest with its own first candidate, 壕, and
		// adds a full-width comma.
		host.type("{lang}nihao ");
		assertEquals("妮hao", host.composing());
		host.type(",");
		assertEquals("妮壕，", host.text());
	}

	@Test
	public void deleteRemovesTheLastLetterThenUndoesAChoice() {
		Host host = new Host("text");
		host.type("{lang}nih{del}");
		assertEquals("ni", host.composing());
		// Trace: {0} turns ni into a character, leaving that character plus "hao". Three deletes
		// remove o, a and h, and the fourth undoes the choice, so "ni" is back.
		host.type("hao{0}{del}{del}{del}{del}");
		assertEquals("ni", host.composing());
	}

	@Test
	public void apostropheSplitsAndUnfinishedSyllableIsAPrefix() {
		Host host = new Host("text");
		host.type("{lang}xian");
		assertTrue(host.strip().contains("先"));
		// Two deletes leave "xi", and the apostrophe forces a break so "an" is read as a second
		// syllable. The strip then offers 西 for xi, and {0} leaves "an" with 安.
		host.type("{del}{del}'an");
		assertTrue(host.strip().contains("西"));
		host.type("{0}");
		assertTrue(host.strip().contains("安"));
		// After the deletes a lone h, an unfinished syllable, is read as a prefix, so 好 is
		// offered.
		host.type("{del}{del}{del}{del}{del}{del}h");
		assertTrue(host.strip().contains("好"));
	}

	@Test
	public void charactersReadAsTheSyllableComeFirst() {
		Host host = new Host("text");
		host.type("{lang}xi");
		assertEquals("xi", PinyinDecoderService.toPinyin(host.strip().get(0)));
		// pinyin4j reads 镐 hao first, but GB2312 level 1 files it under gao.
		host.type("{del}{del}hao");
		assertTrue(host.strip().indexOf("好") < host.strip().indexOf("镐"));
		// An unfinished syllable: a character whose main reading begins with the letters.
		host.type("{del}{del}{del}zh");
		assertTrue(PinyinDecoderService.toPinyin(host.strip().get(0)).startsWith("zh"));
	}

	@Test
	public void reverseLookupShowsThePinyin() {
		Host host = new Host("text");
		// With reverse lookup on, each strip entry is the character, a newline and its pinyin.
		// Tapping an entry still commits only the character.
		host.set("chinese_reverse_lookup", "PinYin");
		host.type("{lang}ni");
		assertTrue(host.strip().contains("你\nni"));
		host.tapStrip(host.strip().indexOf("你\nni"));
		assertEquals("你", host.text());
		host.set("chinese_reverse_lookup", "None");
		host.type("ni");
		assertTrue(host.strip().contains("你"));
	}

	@Test
	public void languageKeyAndAltSpaceToggleChineseAndEnglish() {
		Host host = new Host("text");
		host.type("{lang}");
		// Key -8 shows the language a tap would switch to: "EN" while Chinese is on, "中" while
		// English is.
		assertEquals("EN", host.key(-8).label);
		host.ime.onKeyDown(KeyEvent.KEYCODE_SPACE, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_SPACE, 0, KeyEvent.META_ALT_ON));
		assertEquals("中", host.key(-8).label);
	}

	@Test
	public void hardwareKeysComposePinyin() {
		Host host = new Host("text");
		host.type("{lang}");
		// Physical key events reach the composer through onKeyDown, not through the soft keyboard,
		// and still build pinyin and candidates.
		host.ime.onKeyDown(KeyEvent.KEYCODE_N, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_N));
		host.ime.onKeyDown(KeyEvent.KEYCODE_I, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_I));
		host.idle();
		assertEquals("ni", host.composing());
		assertTrue(host.strip().contains("你"));
	}
}
