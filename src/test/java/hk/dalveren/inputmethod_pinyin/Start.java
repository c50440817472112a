package hk.dalveren.inputmethod_pinyin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command: mvn test -Dtest=Start -Dfield=text -Dkeys=hi
 * starts DalveRen in a field of that type, touches the keys, and prints what it made.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() {
		Host host = new Host(System.getProperty("field", "text"));
		host.type(System.getProperty("keys", ""));
		System.out.println("editor: " + host.text());
		System.out.println("composing: " + host.composing());
		System.out.println("strip: " + host.strip());
	}
}
