/*
 * Stand-in for the Facebook SDK 3.x Settings: the logging behaviours (REQUESTS logs Graph calls).
 */
package com.facebook;

import java.util.HashSet;
import java.util.Set;

public final class Settings {
	private static final Set<LoggingBehavior> behaviors = new HashSet<LoggingBehavior>();

	public static synchronized void addLoggingBehavior(LoggingBehavior behavior) {
		behaviors.add(behavior);
	}

	static synchronized boolean isLoggingBehaviorEnabled(LoggingBehavior behavior) {
		return behaviors.contains(behavior);
	}
}
