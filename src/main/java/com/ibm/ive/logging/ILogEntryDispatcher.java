/*
 * Delivers log entries and holds a replaceable formatter for rendering them.
 */
package com.ibm.ive.logging;

public interface ILogEntryDispatcher {
	
	public void dispatch(ILogEntry entry);
	public ILogEntryFormatter getFormatter();
	public void setFormatter(ILogEntryFormatter formatter);
	
}
