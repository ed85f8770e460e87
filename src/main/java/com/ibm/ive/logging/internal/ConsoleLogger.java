/*
 * Fallback logger that writes each message straight to standard error, ignoring level, filter and
 * dispatcher; the Class overloads prefix the class name and a colon.
 */
package com.ibm.ive.logging.internal;

import com.ibm.ive.logging.ILogEntryDispatcher;
import com.ibm.ive.logging.ILogger;

public class ConsoleLogger implements ILogger {

	public void log(String message) {
		System.err.println(message);
	}

	public void log(String message, int level) {
		System.err.println(message);
	}

	public void setFilter(int filter) {	
	}

	public ILogEntryDispatcher getDispatcher() {
		// There is no dispatcher, so callers get null.
		return null;
	}

	public void setDispatcher(ILogEntryDispatcher dispatcher) {	
	}
	
	public void log(Class clazz, String message) {
		System.err.println(clazz.getName() + ": " + message);
	}
	public void log(Class clazz, String message, int level) {
		System.err.println(clazz.getName() + ": " + message);
	}
}
