package com.ibm.ive.logging;

/**
 * Basic interface of an system logger.
 * 
 */
public interface ILogger {
	
	/**
	 * Issues the log message <em>message</em> at default level.
	 * @param message - the message to log
	 */
	public void log(String message);

	/**
	 * Issues the log message <em>message</em> for the
	 * given class <em>clazz</em> at default level.
	 * @param message - the message to log
	 */
	public void log(Class clazz, String message);

	/**
	 * Issues the log message <em>message</em> at
	 * the given level <em>level</em>.
	 */
	public void log(String message, int level);
	/**
	 * Issues the log message <em>message</em> at
	 * the given level <em>level</em>.
	 */
	public void log(Class clazz, String message, int level);

	/**
	 * Sets a filter, which allows to limit the
	 * log messages which are actually dispatched.
	 * @param filter - one of the ILevel constants
	 */
	public void setFilter(int filter);

	/**
	 * Returns the current dispatcher.
	 * @return the current dispatcher
	 */
	public ILogEntryDispatcher getDispatcher();
	
	/**
	 * Sets the dispatcher to be used.
	 * @param dispatcher - the dispatcher to use
	 */
	public void setDispatcher(ILogEntryDispatcher dispatcher);
}
