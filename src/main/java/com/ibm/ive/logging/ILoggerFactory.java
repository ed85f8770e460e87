/*
 * Builds a logger; Logger instantiates a named implementation to obtain its default.
 */
package com.ibm.ive.logging;

public interface ILoggerFactory {
	
	public ILogger createLogger();
	
}
