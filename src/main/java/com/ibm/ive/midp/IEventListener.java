/*
 * Receives dispatched events, with pointer events on their own call, and reports whether menu
 * events are allowed.
 */
package com.ibm.ive.midp;

public interface IEventListener
{
    public boolean getAllowMenuEvents();
    public boolean dispatchEvent(Event event);
    public boolean dispatchPointerEvent(Event event);
}
