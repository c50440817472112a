/*
 * Sets up a real Activity with one focused EditText and a DalveRen service under Robolectric, then
 * wires them as the system would: window token, a proxy for privileged operations, startInput,
 * showSoftInput and window focus. Tests act through type, tap, touch and tapStrip, and read back
 * text, composing and strip. Every action ends with idle, which runs the main looper, then reports
 * any change in selection or composing span to onUpdateSelection.
 */
package hk.dalveren.inputmethod_pinyin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.os.SystemClock;
import android.speech.SpeechRecognizer;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;
import android.widget.TextView;

import com.android.internal.infra.AndroidFuture;
import com.android.internal.inputmethod.IInputMethodPrivilegedOperations;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Robolectric as DalveRen's host: the service, and its views in an Activity beside an EditText
 * whose InputConnection it types into.
 */
public class Host {
	public final Activity activity;
	public final EditText editText;
	public final DalveRen ime;
	/** The selection and the composing text that the service was told of. */
	private int[] mSelection = { 0, 0, -1, -1 };

	/**
	 * field is text, number, phone, email or uri.
	 */
	public Host(String field) {
		System.setProperty("robolectric.bindRealServices", "true");
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		editText = new EditText(activity);
		// "text" keeps the EditText's default input type; only the other kinds set one.
		if (!field.equals("text"))
			editText.setInputType(inputType(field));
		activity.setContentView(editText);
		editText.requestFocus();
		// setupService creates the service and runs its onCreate.
		ime = Robolectric.setupService(DalveRen.class);
		// The system hands the input method window its token.
		ReflectionHelpers.callInstanceMethod(ime.getWindow(), "setToken",
				ReflectionHelpers.ClassParameter.from(IBinder.class, new Binder()));
		// The system hides the keyboard when the input method asks it to.
		Object system = Proxy.newProxyInstance(Host.class.getClassLoader(),
				new Class<?>[] { IInputMethodPrivilegedOperations.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						// Only hideMySoftInput is acted on, and every other call returns null. The
						// fourth argument is the caller's future, which is completed here.
						if (method.getName().equals("hideMySoftInput")) {
							ime.hideWindow();
							((AndroidFuture<?>) args[3]).complete(null);
						}
						return null;
					}
				});
		// Points the service's mPrivOps at the proxy so its hide requests reach it.
		ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(ime, "mPrivOps"), "set",
				ReflectionHelpers.ClassParameter.from(IInputMethodPrivilegedOperations.class, system));
		idle();
		startInput();
		// The field asks for the keyboard.
		((InputMethod) ime.onCreateInputMethodInterface()).showSoftInput(0, null);
		// The input method window takes no focus: the field's window keeps it.
		idle();
		// Gives the field's view root window focus, as the system does when its window is focused.
		ReflectionHelpers.callInstanceMethod(editText.getViewRootImpl(), "windowFocusChanged",
				ReflectionHelpers.ClassParameter.from(boolean.class, true));
		idle();
	}

	private static int inputType(String field) {
		switch (field) {
		case "number":
			return InputType.TYPE_CLASS_NUMBER;
		case "phone":
			return InputType.TYPE_CLASS_PHONE;
		case "email":
			return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
		case "uri":
			return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
		}
		// Only the names above, plus "text" handled by the caller, are valid.
		throw new IllegalArgumentException("No field " + field);
	}

	/**
	 * Connects the service to the EditText, as the system does when the field takes focus.
	 */
	public void startInput() {
		EditorInfo editorInfo = new EditorInfo();
		// A fresh EditorInfo each time, so a changed input type or action on the EditText reaches
		// the service.
		InputConnection ic = editText.onCreateInputConnection(editorInfo);
		((InputMethod) ime.onCreateInputMethodInterface()).startInput(ic, editorInfo);
	}

	public void idle() {
		// Runs posted main-thread work, and delayed work due within 200 ms of simulated time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		// The system tells the service where the selection and the composing text went.
		Editable text = editText.getText();
		int[] now = { Selection.getSelectionStart(text), Selection.getSelectionEnd(text),
				BaseInputConnection.getComposingSpanStart(text), BaseInputConnection.getComposingSpanEnd(text) };
		// mSelection holds selection start, end, composing start and end, with -1 meaning no span.
		// onUpdateSelection is called only on a change, with the old selection and the new values.
		if (!Arrays.equals(now, mSelection)) {
			int[] old = mSelection;
			mSelection = now;
			ime.onUpdateSelection(old[0], old[1], now[0], now[1], now[2], now[3]);
		}
	}

	/**
	 * Changes a preference on the settings screen, then starts the next field.
	 */
	public void set(String key, String value) {
		DalveRenSettings settings = Robolectric.buildActivity(DalveRenSettings.class).setup().get();
		Preference preference = settings.findPreference(key);
		// The key must name a CheckBoxPreference or a ListPreference; any other kind fails the
		// cast.
		if (preference instanceof CheckBoxPreference)
			((CheckBoxPreference) preference).setChecked(Boolean.parseBoolean(value));
		else
			((ListPreference) preference).setValue(value);
		startInput();
		idle();
	}

	/**
	 * Types each key: a character, or a name in braces such as {shift}, {del}, {enter},
	 * {mode}, {lang}, {voice}, {options}, an arrow key {left}, {right}, {up}, {down}, {N}
	 * to tap the Nth item of the strip, or {heard:best|other} for the results of voice input.
	 */
	public void type(String keys) {
		for (int i = 0; i < keys.length(); i++) {
			int code = keys.charAt(i);
			if (code == '{') {
				// A missing closing brace makes substring throw.
				int end = keys.indexOf('}', i);
				String name = keys.substring(i + 1, end);
				// Setting i to the brace makes the loop's i++ resume after it.
				i = end;
				// Example: "{2}" taps strip item 2; any name starting with a digit is read as an
				// index.
				if (Character.isDigit(name.charAt(0))) {
					tapStrip(Integer.parseInt(name));
					continue;
				}
				if (name.startsWith("heard:")) {
					hear(name.substring(6).split("\\|"));
					continue;
				}
				// An arrow name resolves to the view id btn_arrow_<name>; a name with no such id
				// gives 0 and falls through to keyCode.
				int arrow = activity.getResources().getIdentifier("btn_arrow_" + name, "id",
						activity.getPackageName());
				if (arrow != 0) {
					// Touched 5 px into the view, at its top-left corner.
					touch(arrowKey(arrow), 5, 5);
					continue;
				}
				code = keyCode(name);
			}
			tap(code);
		}
	}

	/**
	 * The speech recognizer hands over its results, the best first.
	 */
	public void hear(String... results) {
		Bundle bundle = new Bundle();
		bundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList(results)));
		// Feeds the bundle to the most recently created recognizer, so voice input must have
		// started first.
		shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(bundle);
		idle();
	}

	/**
	 * The arrow key of the id, null where the input view has none.
	 */
	public View arrowKey(int id) {
		return ime.getInputView().getRootView().findViewById(id);
	}

	private static int keyCode(String name) {
		switch (name) {
		case "shift":
			return Keyboard.KEYCODE_SHIFT;
		case "del":
			return Keyboard.KEYCODE_DELETE;
		case "enter":
			return '\n';
		case "mode":
			// Negative codes are passed to key(), so each must equal a key's first code on the
			// keyboard shown.
			return -2;
		case "lang":
			return -8;
		case "voice":
			return -102;
		case "options":
			return -100;
		}
		throw new IllegalArgumentException("No key " + name);
	}

	/**
	 * The key of the code on the keyboard shown.
	 */
	public Keyboard.Key key(int code) {
		for (Keyboard.Key key : ime.getInputView().getKeyboard().getKeys()) {
			// Matches the first code only; the lower-case fallback lets 'H' find a key whose code
			// is 'h'.
			if (key.codes[0] == code || key.codes[0] == Character.toLowerCase(code))
				return key;
		}
		throw new IllegalArgumentException("No key for " + code + " on the keyboard");
	}

	/**
	 * Touches the key of the code at its centre on the keyboard view.
	 */
	public void tap(int code) {
		LatinKeyboardView view = ime.getInputView();
		Keyboard.Key key = key(code);
		// Key coordinates are relative to the keyboard, so the view's padding is added to reach
		// the key's centre in view pixels.
		touch(view, key.x + key.width / 2 + view.getPaddingLeft(),
				key.y + key.height / 2 + view.getPaddingTop());
	}

	public void touch(View view, int x, int y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		idle();
		// The up event's time is 50 ms after the down, with the looper run between them.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	public void tapStrip(int index) {
		stripGroup().getChildAt(index).performClick();
		idle();
	}

	private ViewGroup stripGroup() {
		// The candidates view is the HorizontalScrollView, and its only child is the LinearLayout
		// of items.
		return (ViewGroup) ((ViewGroup) ime.getCandidates().getView()).getChildAt(0);
	}

	public List<String> strip() {
		List<String> items = new ArrayList<String>();
		ViewGroup group = stripGroup();
		for (int i = 0; i < group.getChildCount(); i++)
			items.add(((TextView) group.getChildAt(i)).getText().toString());
		return items;
	}

	public String text() {
		return editText.getText().toString();
	}

	public String composing() {
		int start = BaseInputConnection.getComposingSpanStart(editText.getText());
		int end = BaseInputConnection.getComposingSpanEnd(editText.getText());
		// A start of -1 means no composing span, read as empty.
		return start < 0 ? "" : text().substring(start, end);
	}
}
