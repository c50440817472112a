/*
 * Tracks one modifier key through the states RELEASING, PRESSING and MOMENTARY; the two shared
 * instances serve the shift and symbol keys. isMomentary must be read before onRelease, which
 * resets the state.
 */
package hk.dalveren.inputmethod_pinyin;

/**
 * Tells a modifier key's tap from its use as a chord: momentary once another key was pressed while
 * it was held.
 */
public class ModifierKeyState {
	public static final ModifierKeyState sShiftKeyState = new ModifierKeyState();
	public static final ModifierKeyState sSymbolKeyState = new ModifierKeyState();

	private static final int RELEASING = 0;
	private static final int PRESSING = 1;
	private static final int MOMENTARY = 2;

	private int mState = RELEASING;

	public void onPress() {
		mState = PRESSING;
	}

	public void onRelease() {
		mState = RELEASING;
	}

	public void onOtherKeyPressed() {
		// Example: pressing shift and then typing 'a' gives MOMENTARY, and further keys keep it.
		if (mState == PRESSING)
			mState = MOMENTARY;
	}

	public boolean isMomentary() {
		return mState == MOMENTARY;
	}
}
