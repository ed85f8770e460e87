/*
 * Declares a unit of work that returns an object and may throw any exception.
 */
package com.ibm.oti.lang;

/**
 * A piece of work with a result, run by MemoryController under another entity's controller.
 */
public interface Returnable {
	public Object run() throws Exception;
}
