/*
 * Joins a pinyin composer to the candidate view and to committing text. The constructor casts the
 * word composer to PinyinComposer, so any other type throws ClassCastException, and then starts
 * the decoder service with it. updateCandidates shows the composer's preferred words, and
 * commitSelected lets the composer choose, refreshes the view and then either commits or updates
 * the composing text.
 */
package hk.dalveren.inputmethod_pinyin.pinyin;

import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import hk.dalveren.inputmethod_pinyin.DalveRen;
import hk.dalveren.inputmethod_pinyin.ChineseHandler;
import hk.dalveren.inputmethod_pinyin.ChineseWordComposer;
import hk.dalveren.inputmethod_pinyin.Settings;
import hk.dalveren.inputmethod_pinyin.candidate.Candidates;
import hk.dalveren.inputmethod_pinyin.dictionary.ChineseUserCharDictionary;
import hk.dalveren.inputmethod_pinyin.dictionary.ChineseUserDictionary;
import hk.dalveren.inputmethod_pinyin.dictionary.ChineseWordDictionary;

import java.util.List;

public class PinyinHandler extends ChineseHandler {
    
    private DalveRen mDalveRen;
    
    private PinyinComposer mPinyinComposer;

    public PinyinHandler(DalveRen dalveRen, ChineseWordComposer wordComposer,
            ChineseWordDictionary wordDictionary, ChineseUserDictionary chineseUserDictionary,
            ChineseUserCharDictionary chineseUserCharDictionary) {
        super(dalveRen, Settings.PINYIN, false, wordComposer, wordDictionary, chineseUserDictionary,
                chineseUserCharDictionary);
        mDalveRen = dalveRen;
        mPinyinComposer = (PinyinComposer) wordComposer;
        mDalveRen.startPinyinDecoderService(mPinyinComposer);
    }

    public void onStartInput(EditorInfo attribute, boolean restarting) {
        super.onStartInput(attribute, restarting);
    }

    /**
     * Accepts only lower-case ASCII letters and the apostrophe used as a syllable separator.
     */
    protected boolean isChineseRoot(int code) {
        return 'a'<=code && code<='z' || code == '\'';
    }

    /**
     * A null or empty word list clears the suggestions, and nothing happens when no candidate view
     * exists.
     */
    public void updateCandidates() {
        Candidates candidateView = mDalveRen.getCandidates();
        if (candidateView != null) {
            // Display Pinyin and Chinese suggestions
            List<String> pinyinList = mPinyinComposer.getPreferredWords();

            if (pinyinList != null && pinyinList.size() > 0) {
                mDalveRen.setCandidatesViewShown(true);
                candidateView.setSuggestionsChinese(pinyinList, 1);
            } else {
                candidateView.clearSuggestions();
            }
        }
    }

    /**
     * Resetting first means the following refresh finds no words and clears the suggestions.
     */
    public void finishInput() {
        mPinyinComposer.reset();
        updateCandidates();
    }

    public boolean isComposing() {
        return mPinyinComposer.size() > 0;
    }

    /**
     * Committing what was typed is treated as choosing candidate 0.
     */
    public void commitTyped(InputConnection ic) {
        commitSelected(0, null, ic);
    }

    /**
     * The composer must choose before the typed word is read, since the choice changes it. Once
     * selection is finished the text is committed through the superclass with index -1. Otherwise
     * it stays as composing text with the cursor after it, and a null or empty word commits
     * nothing.
     */
    public void commitSelected(int selected, String selectedString, InputConnection ic) {
        mPinyinComposer.chooseCandidate(selected);
        updateCandidates();

        String typedWord = mPinyinComposer.getTypedWord();

        if (typedWord == null)
            return;

        if (typedWord.length() > 0) {
            if (mPinyinComposer.isFinishSelection()) {
                super.commitSelected(-1, typedWord, ic);
            } else {
               ic.setComposingText(typedWord, 1);
            }
        }

    }

    /**
     * Reports every key as handled without acting on it.
     */
    public boolean handleHardKey(int key) {

        return true;
    }

}
