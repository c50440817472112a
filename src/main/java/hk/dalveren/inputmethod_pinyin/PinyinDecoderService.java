/*
 * Builds, once per process, a map from each toneless pinyin syllable to the characters pinyin4j
 * reads that way, scanning every char from FIRST_HAN to LAST_HAN. Lookups are served from this map
 * through an in-process binder. The order of characters relies on two per-character arrays filled
 * during the build: the main reading, and, for the characters fileLevel1 walks, the reading GB2312
 * files them under. rank turns these into a numeric key, so main-reading matches come before later
 * readings, and filed characters come before the rest. onCreate must finish before the stub from
 * onBind answers, as the stub reads sSyllables directly.
 */
package hk.dalveren.inputmethod_pinyin;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Decodes pinyin: a table of the syllables, each with its characters, built from pinyin4j.
 */
public class PinyinDecoderService extends Service {
	private static final char FIRST_HAN = '\u4e00';
	private static final char LAST_HAN = '\u9fa5';
	private static final Charset GB2312 = Charset.forName("GB2312");
	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

	static {
		// Tones are not typed, and ü is typed as v.
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * Each syllable's characters, in the order that sorted gives. Built once a process: the
	 * service is created anew each time DalveRen binds it after unbinding.
	 */
	private static Map<String, String> sSyllables;
	/** The main (first) reading of each character from FIRST_HAN on. */
	private static String[] sMainReadings;
	/** The reading under which GB2312 files each character of its level 1; null for the rest. */
	private static String[] sFiledReadings;

	@Override
	public void onCreate() {
		super.onCreate();
		// sSyllables is assigned only after the whole build, so a non-null value marks finished
		// tables that later services reuse.
		if (sSyllables != null)
			return;
		Map<String, List<Character>> table = new HashMap<String, List<Character>>();
		// One slot per char in the range, 0x9fa5 - 0x4e00 + 1 = 20902 of them, indexed by c -
		// FIRST_HAN.
		sMainReadings = new String[LAST_HAN - FIRST_HAN + 1];
		for (char c = FIRST_HAN; c <= LAST_HAN; c++) {
			Set<String> readings = readings(c);
			sMainReadings[c - FIRST_HAN] = readings.isEmpty() ? "" : readings.iterator().next();
			// A char with several readings is listed under each, so it can appear for more than
			// one syllable; a char without readings joins none.
			for (String syllable : readings) {
				List<Character> chars = table.get(syllable);
				if (chars == null) {
					chars = new ArrayList<Character>();
					table.put(syllable, chars);
				}
				chars.add(c);
			}
		}
		sFiledReadings = new String[sMainReadings.length];
		// fileLevel1 needs sMainReadings complete, and it must run before sorted, which reads
		// sFiledReadings through rank.
		fileLevel1();
		Map<String, String> syllables = new HashMap<String, String>();
		for (Map.Entry<String, List<Character>> entry : table.entrySet()) {
			// Sorting happens once here, so exact lookups return the stored string without further
			// work.
			syllables.put(entry.getKey(), sorted(entry.getValue(), entry.getKey(), false));
		}
		sSyllables = syllables;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new IPinyinDecoderService.Stub() {
			public boolean isSyllable(String letters) {
				// Only whole syllables are keys; a partial such as "zh" gives false.
				return sSyllables.containsKey(letters);
			}

			public String getCandidates(String letters, boolean isPrefix) {
				if (!isPrefix) {
					String chars = sSyllables.get(letters);
					// An unknown syllable gives "" rather than null, so callers need no null
					// check.
					return chars == null ? "" : chars;
				}
				// The prefix case walks every syllable, so its cost grows with the table; the set
				// keeps one copy of a char reached through several syllables.
				Set<Character> found = new LinkedHashSet<Character>();
				for (Map.Entry<String, String> entry : sSyllables.entrySet()) {
					if (entry.getKey().startsWith(letters)) {
						for (char c : entry.getValue().toCharArray())
							found.add(c);
					}
				}
				// Ranking against the typed letters puts a char whose main reading begins with
				// them first, even if it was found through a later reading.
				return sorted(new ArrayList<Character>(found), letters, true);
			}
		};
	}

	/**
	 * The pinyin of each character of the text, the first reading, separated by spaces.
	 */
	public static String toPinyin(String text) {
		StringBuilder pinyin = new StringBuilder();
		for (char c : text.toCharArray()) {
			Set<String> readings = readings(c);
			if (pinyin.length() > 0)
				pinyin.append(' ');
			// A char without readings is kept as itself; for example, "ab" gives "a b".
			pinyin.append(readings.isEmpty() ? String.valueOf(c) : readings.iterator().next());
		}
		return pinyin.toString();
	}

	/**
	 * The distinct toneless readings of a character; none for a character that is not Han.
	 */
	private static Set<String> readings(char c) {
		Set<String> readings = new LinkedHashSet<String>();
		try {
			String[] all = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
			// A null array gives an empty set.
			if (all != null)
				Collections.addAll(readings, all);
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			// A rejected combination means FORMAT itself is wrong, so it is raised as an unchecked
			// error rather than handled per char.
			throw new IllegalStateException(e);
		}
		return readings;
	}

	/**
	 * GB2312 level 1 stands in the pinyin order of its characters' main readings. A character is
	 * filed under its reading that lies between those of the nearest characters before and after
	 * it that have one reading, else under its first.
	 */
	private static void fileLevel1() {
		List<Character> level1 = new ArrayList<Character>();
		List<Set<String>> readings = new ArrayList<Set<String>>();
		// Walks the two-byte codes in row and cell order, the order the javadoc above relies on;
		// only codes that decode to a char within FIRST_HAN..LAST_HAN are kept.
		for (int row = 0xb0; row <= 0xd7; row++) {
			for (int cell = 0xa1; cell <= 0xfe; cell++) {
				char c = new String(new byte[] { (byte) row, (byte) cell }, GB2312).charAt(0);
				if (c >= FIRST_HAN && c <= LAST_HAN) {
					level1.add(c);
					readings.add(readings(c));
				}
			}
		}
		String[] next = new String[level1.size()];
		String single = "~"; // after every syllable
		// Backward pass: next[i] becomes the reading of the nearest later char that has only one
		// reading, or "~" when none follows.
		for (int i = level1.size() - 1; i >= 0; i--) {
			next[i] = single;
			if (readings.get(i).size() == 1)
				single = readings.get(i).iterator().next();
		}
		single = "";
		// Forward pass: single carries the filed reading of the nearest earlier one-reading char,
		// and the first reading within the bounds wins.
		for (int i = 0; i < level1.size(); i++) {
			char c = level1.get(i);
			String filed = sMainReadings[c - FIRST_HAN];
			for (String reading : readings.get(i)) {
				// Example: with neighbors filed under "hang" before and "hao" after, a char read
				// "hang" and "xing" is filed under "hang"; if no reading lies in bounds, the char
				// keeps its main reading.
				if (reading.compareTo(single) >= 0 && reading.compareTo(next[i]) <= 0) {
					filed = reading;
					break;
				}
			}
			sFiledReadings[c - FIRST_HAN] = filed;
			// Only one-reading chars move the lower bound, as their filing has no choice in it.
			if (readings.get(i).size() == 1)
				single = filed;
		}
	}

	/**
	 * The characters as a string: first those whose main reading is the syllable (or, with
	 * isPrefix, begins with the letters), then those that have it as a later reading; within
	 * each, GB2312 level 1, the common characters, first (those it files under the syllable
	 * before the rest), then level 2, then the rest, each part in its code order.
	 */
	private static String sorted(List<Character> chars, final String letters, final boolean isPrefix) {
		Collections.sort(chars, new Comparator<Character>() {
			public int compare(Character a, Character b) {
				// The subtraction cannot overflow, because every rank stays below 0x80000.
				return rank(a, letters, isPrefix) - rank(b, letters, isPrefix);
			}
		});
		StringBuilder s = new StringBuilder();
		for (char c : chars)
			s.append(c);
		return s.toString();
	}

	private static int rank(char c, String letters, boolean isPrefix) {
		// Bands, largest first: 0x40000 for a char whose main reading does not match, then 0x30000
		// for a char outside GB2312, 0x20000 for a GB2312 char that fileLevel1 skipped, and
		// 0x10000 for one filed under another reading. The low 16 bits hold the GB2312 code, or
		// the char itself, so the bands never overlap.
		int later = matches(sMainReadings[c - FIRST_HAN], letters, isPrefix) ? 0 : 0x40000;
		byte[] b = String.valueOf(c).getBytes(GB2312);
		// A character that GB2312 lacks comes out as one '?'.
		if (b.length != 2)
			return later + 0x30000 + c;
		String filed = sFiledReadings[c - FIRST_HAN];
		int part = filed == null ? 0x20000 : matches(filed, letters, isPrefix) ? 0 : 0x10000;
		// Example: a main-reading match filed under the syllable with bytes B0 A1 ranks 0xb0a1,
		// while the same char filed elsewhere would rank 0x1b0a1.
		return later + part + ((b[0] & 0xff) << 8 | (b[1] & 0xff));
	}

	private static boolean matches(String reading, String letters, boolean isPrefix) {
		// With isPrefix, "h" matches both "hao" and "hang"; without it, only an equal reading
		// matches.
		return isPrefix ? reading.startsWith(letters) : reading.equals(letters);
	}
}
