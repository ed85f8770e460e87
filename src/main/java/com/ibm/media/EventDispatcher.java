/*
 * Declares a single callback that delivers a named event with an argument.
 */
package com.ibm.media;

public interface EventDispatcher {
public void dispatchEvent(String aName, Object aArg);
}
