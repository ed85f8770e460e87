/*
 * Converts a single log entry into its text form.
 */
package com.ibm.ive.logging;

public interface ILogEntryFormatter {
	public String format(ILogEntry entry);
}
