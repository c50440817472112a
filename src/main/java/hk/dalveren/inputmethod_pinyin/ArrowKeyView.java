/*
 * A Button subclass with no behavior of its own; LatinKeyboardView marks each one selected while
 * the keyboard is shifted.
 */
package hk.dalveren.inputmethod_pinyin;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * An on-screen arrow key; its layout gives the arrow it shows.
 */
public class ArrowKeyView extends Button {
	public ArrowKeyView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
