/*
 * Interface for building up a word from key codes and reading back the typed and preferred words.
 */
package hk.dalveren.inputmethod_pinyin;

import java.util.List;

public interface WordComposer {
    // Per index functions
	void    add(int primaryCode, int[] keyCodes);
    void    deleteLast();

    // Aggregated information functions
    int     size();
    void    reset();
    String  getTypedWord();
    String  getPreferredWord();
    List<String>  getPreferredWords();
}
