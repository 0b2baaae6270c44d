/*
 * Stand-in support for the native game (stubs/native/game.c, libgame.so): every call that reaches
 * native is recorded here as "name(args)" (args joined with ','), so a test can see it.
 */
package standin;

import java.util.ArrayList;
import java.util.List;

public final class NativeCalls {
	private static final List<String> calls = new ArrayList<String>();

	/** Called by libgame through JNI. */
	public static synchronized void record(String name, String args) {
		calls.add(name + "(" + args + ")");
	}

	/** Args of the newest call of that name, or null. */
	public static synchronized String last(String name) {
		for (int i = calls.size() - 1; i >= 0; i--) {
			String c = calls.get(i);
			if (c.startsWith(name + "("))
				return c.substring(name.length() + 1, c.length() - 1);
		}
		return null;
	}

	public static synchronized int count(String name) {
		int n = 0;
		for (String c : calls)
			if (c.startsWith(name + "("))
				n++;
		return n;
	}

	public static synchronized List<String> all() {
		return new ArrayList<String>(calls);
	}

	public static synchronized void clear() {
		calls.clear();
	}
}
