/*
 * Builds the candidate strip as a HorizontalScrollView holding a LinearLayout with one TextView
 * per word, and rebuilds it whole on each setSuggestions call. The English and Chinese entry
 * points both feed setSuggestions a half-open highlight range. The English one also records
 * mTypedWordValid, which a later tap on item 0 reads. mShowPinyin is read at construction and
 * again on each updateReverseDictionary call, so a changed setting shows only after that call.
 */
package hk.dalveren.inputmethod_pinyin.candidate;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hk.dalveren.inputmethod_pinyin.DalveRen;
import hk.dalveren.inputmethod_pinyin.PinyinDecoderService;
import hk.dalveren.inputmethod_pinyin.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * The candidate strip: a row of words; a tapped one goes to DalveRen.commitSelected with its
 * position.
 */
public class Candidates {
	private static final int HIGHLIGHT_COLOR = Color.rgb(0, 110, 200);

	private DalveRen mDalveRen;
	private HorizontalScrollView mView;
	private LinearLayout mList;
	private boolean mShowPinyin;
	/** Whether a dictionary holds the typed word, the first English item. */
	private boolean mTypedWordValid;

	public Candidates(DalveRen dalveRen) {
		mDalveRen = dalveRen;
		mList = new LinearLayout(dalveRen);
		mView = new HorizontalScrollView(dalveRen);
		mView.addView(mList);
		updateReverseDictionary();
	}

	public View getView() {
		return mView;
	}

	/**
	 * Shows the typed word, then the suggestions. The word that a separator commits stands out:
	 * the first suggestion where the typed word is corrected, else the typed word. A tapped typed
	 * word that no dictionary holds is added to the user dictionary.
	 */
	public void setSuggestionsEnglish(String typedWord, List<String> suggestions,
			boolean typedWordValid, boolean haveMinimalSuggestion) {
		mTypedWordValid = typedWordValid;
		List<String> words = new ArrayList<String>();
		words.add(typedWord);
		words.addAll(suggestions);
		// Example: typed "tge", suggestions ["the"], not valid, with a minimal suggestion:
		// corrected is true and item 1, "the", is highlighted. With no suggestions, item 0 is
		// highlighted instead.
		boolean corrected = haveMinimalSuggestion && !typedWordValid && !suggestions.isEmpty();
		int highlighted = corrected ? 1 : 0;
		setSuggestions(words, highlighted, highlighted + 1, false);
	}

	/**
	 * Shows the Chinese candidates, with their pinyin where reverse lookup asks for it; the
	 * first highlighted ones stand out.
	 */
	public void setSuggestionsChinese(List<String> words, int highlighted) {
		setSuggestions(words, 0, highlighted, true);
	}

	public void clearSuggestions() {
		mList.removeAllViews();
	}

	/**
	 * Rereads the reverse lookup setting.
	 */
	public void updateReverseDictionary() {
		mShowPinyin = Settings.PINYIN.equals(Settings.getChineseReverseLookup());
	}

	/**
	 * The words from highlightFrom up to highlightTo, not included, stand out.
	 */
	private void setSuggestions(List<String> words, int highlightFrom, int highlightTo,
			final boolean chinese) {
		clearSuggestions();
		for (int i = 0; i < words.size(); i++) {
			// Copied into finals so each click listener keeps its own position and word.
			final int index = i;
			final String word = words.get(i);
			TextView view = new TextView(mDalveRen);
			// With pinyin on, a Chinese item shows the word on one line and its pinyin on a
			// second.
			view.setText(chinese && mShowPinyin ? word + "\n" + PinyinDecoderService.toPinyin(word) : word);
			view.setTextSize(20);
			view.setGravity(Gravity.CENTER);
			view.setPadding(24, 8, 24, 8);
			if (i >= highlightFrom && i < highlightTo) {
				view.setTextColor(HIGHLIGHT_COLOR);
				view.setTypeface(Typeface.DEFAULT_BOLD);
			}
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Only the English typed word at item 0 is added, and only when the last
					// setSuggestionsEnglish call marked it unknown.
					if (index == 0 && !chinese && !mTypedWordValid)
						mDalveRen.addWordToDictionary(word);
					mDalveRen.commitSelected(index, word);
				}
			});
			mList.addView(view);
		}
		// Returns to the start, since an earlier, longer list may have left the strip scrolled.
		mView.scrollTo(0, 0);
	}
}
