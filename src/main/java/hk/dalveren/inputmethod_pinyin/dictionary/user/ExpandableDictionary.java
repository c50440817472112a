/*
 * Stores words in a character trie and returns the words that match a sequence of typed keys,
 * ranked by weighted frequency. addWord walks or extends the trie one character per level, marking
 * the last node as terminal and keeping the larger frequency, capped at 255. getWords stores the
 * key alternatives, length and depth limit in fields, then getWordsRec walks the trie, writing the
 * current path into the shared mWord buffer. Each match or completion is copied out and offered to
 * a queue bounded at 32 entries. clearDictionary must have created mRoots before any word is added
 * or looked up, which the constructor ensures.
 */
package hk.dalveren.inputmethod_pinyin.dictionary.user;

import android.content.Context;

import hk.dalveren.inputmethod_pinyin.dictionary.BaseChars;
import hk.dalveren.inputmethod_pinyin.utils.BoundedPriorityQueue;

import java.util.List;

public class ExpandableDictionary {
    /**
     * The queue is created once and reused by every lookup, and clearDictionary runs here so
     * mRoots is never null when addWord or getWords is first called.
     */
    protected ExpandableDictionary(Context context) {
        mContext = context;
        mWordFreqs = new BoundedPriorityQueue(MAX_CANDIDATES);
        clearDictionary();
    }

    Context getContext() {
        return mContext;
    }

    public void addWord(String word, int frequency) {
        addWordRec(mRoots, word, 0, frequency);
    }

    /**
     * Finds the child whose code equals the character at depth by a linear scan, or appends a new
     * node, then recurses one level down until the last character. Adding "ni" with 300 and then
     * with 100 leaves 255, because the larger value wins and is capped. An empty word throws at
     * charAt(0).
     */
    private void addWordRec(NodeArray children, String word, int depth, int frequency) {
        final int wordLength = word.length();
        final char c = word.charAt(depth);

        int childrenLength = children.length;
        Node childNode = null;
        boolean found = false;
        for (int i = 0; i < childrenLength; i++) {
            childNode = children.data[i];
            if (childNode.code == c) {
                found = true;
                break;
            }
        }
        if (!found) {
            childNode = new Node();
            childNode.code = c;
            children.add(childNode);
        }
        if (wordLength == depth + 1) {
            // Terminate this word
            childNode.terminal = true;
            childNode.frequency = Math.max(frequency, childNode.frequency);
            if (childNode.frequency > 255)
                childNode.frequency = 255;
        } else {
            if (childNode.children == null) {
                childNode.children = new NodeArray();
            }
            addWordRec(childNode.children, word, depth + 1, frequency);
        }
    }

    private static final int MAX_CANDIDATES = 32;

    /** This multiplier will affect the lexical (non-completion) suggestion list */
    private static final int TYPED_LETTER_MULTIPLIER = 2;

    /** This multiplier boosts words that match the whole input */
    private static final int FULL_WORD_MULTIPLIER = 2;

    private int   mMaxDepth;
    private int[][] mChars;
    private int   mSize;
    private BoundedPriorityQueue mWordFreqs;

    /**
     * chars[i] holds the acceptable codes for the i-th typed key, with the typed one first. The
     * depth limit is three trie levels per key, so four keys allow depths 0 to 12 and words up to
     * 13 characters.
     */
    public List<String> getWords(int[][] chars, int size) {
        mChars = chars;
        mSize = size;
        mMaxDepth = mSize * 3;
        mWordFreqs.clear();
        getWordsRec(mRoots, 0, false, 1, 0);
        return mWordFreqs.getWordList();
    }

    /**
     * snr is the product of the weights of the keys matched so far. Once every key is consumed,
     * completion mode adds every terminal word below the current node at freq * snr.
     */
    protected void getWordsRec(NodeArray roots, int depth, boolean completion, int snr, int inputIndex) {
        final int count = roots.length;
        if (depth > mMaxDepth) return;

        int[] cs = null;
        if (inputIndex >= mSize) {
            completion = true;
        } else {
            cs = mChars[inputIndex];
            // A null entry for a key stops this branch, so it yields no words.
            if (cs == null) return;
        }
        for (int i = 0; i < count; i++ ) {
            final Node node = roots.data[i];
            final char c = node.code;
            final char lowerC = BaseChars.toLowerCase(c);
            final boolean terminal = node.terminal;
            final NodeArray children = node.children;
            final int freq = node.frequency;

            if (completion) {
                mWord[depth] = c;
                if (terminal) {
                    addWord(mWord, depth + 1, freq * snr);
                }
                if (children != null) {
                    getWordsRec(children, depth + 1, true, snr, inputIndex);
                }
            } else if ( c == '\'' && cs[0] != '\'') {
                // Skip a stored syllable separator that was not typed
                mWord[depth] = '\'';
                // The separator uses a trie level but no key, so inputIndex stays the same.
                if (children != null) {
                    getWordsRec(children, depth +1, false, snr, inputIndex);
                }
            } else {
                for (int j = 0; j < cs.length; j++) {
                    // The first character of a key weighs more than its alternatives
                    final int addedWeight = j == 0 ? TYPED_LETTER_MULTIPLIER : 1;

                    // A node matches when its character or its lower-case form equals the
                    // candidate code.
                    final boolean isSame = cs[j] == lowerC || cs[j] == c;
                    if (isSame) {
                        mWord[depth] = c;

                        // On the last key a terminal node gets the full-word boost. With freq 100
                        // and snr 1, the typed code gives 100*1*2*2 = 400 and an alternative gives
                        // 200, and completions below continue with snr 2 or 1.
                        if (mSize == inputIndex + 1) {
                            if (terminal) {
                                // Found a matching word.  Accumulate the frequency
                                addWord(mWord, depth + 1, (freq * snr * addedWeight) * FULL_WORD_MULTIPLIER);
                            }
                            if (children != null) {
                                getWordsRec(children, depth + 1, true, snr * addedWeight, inputIndex +1);
                            }
                        } else {
                            if (children != null) {
                                getWordsRec(children, depth + 1, false, snr * addedWeight, inputIndex + 1);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * mWord is overwritten as the recursion moves on, so the first depth characters are copied
     * into a new array before being queued.
     */
    private void addWord(char[] word, int depth, int freq) {
        final char[] c = new char[depth];
        System.arraycopy(word, 0, c, 0, depth);
        mWordFreqs.add(c, freq);
    }

    protected void clearDictionary() {
        mRoots = new NodeArray();
    }

    private NodeArray mRoots;
    private Context mContext;
    private char[] mWord = new char[128];

    static class WordFreq implements Comparable<WordFreq> {
        char[] c;
        int freq;
        public WordFreq (char[] c, int freq) {
            this.c = c;
            this.freq = freq;
        }

        /**
         * Orders higher frequencies first, returning -1 when this entry's frequency is larger.
         */
        public int compareTo(WordFreq f2) {
            return f2.freq < freq ? -1 : f2.freq == freq ? 0 : 1;
        }
    }

    static class NodeArray {
        private static final int INCREMENT = 2;

        Node[] data;
        int length;

        NodeArray() {
            data = new Node[INCREMENT];
            length = 0;
        }

        /**
         * The array grows by two slots when full, so adding a third node copies two entries into
         * an array of four.
         */
        void add(Node n) {
            if (length + 1 > data.length) {
                Node[] tempData = new Node[length + INCREMENT];
                if (length > 0)
                    System.arraycopy(data, 0, tempData, 0, length);
                data = tempData;
            }
            data[length++] = n;
        }
    }

    static class Node {
        char code;
        int frequency;
        boolean terminal;   // Terminates a word
        NodeArray children;
    }
}
