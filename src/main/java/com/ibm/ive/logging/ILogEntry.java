/*
 * Accessors for one log record's message, source application, class, method, thread, time, level
 * and ID.
 */
package com.ibm.ive.logging;

public interface ILogEntry {
	
	public String getMessage();
	public String getApplicationName();
	public String getClassName();
	public String getMethodName();
	public String getThreadName();
	public long getTime();
	public int getLevel();
	public int getID();
}
