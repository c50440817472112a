package hk.dalveren.inputmethod_pinyin.dictionary.user;

import android.content.Context;

/**
 * The words the user added, offered among the English suggestions.
 */
public class UserDictionary extends ExpandableDictionary {
	public UserDictionary(Context context) {
		super(context);
	}
}
