/*
 * Keeps a single process-wide registry of listeners for each event code. It tells the server side
 * to start sending an event when the code gets its first listener and to stop when the code loses
 * its last one. Incoming notifications reach dispatchEvent, which hands one shared EventData to
 * every listener for that code.
 */
package com.ibm.ive.midp.ams.client.events;

import com.ibm.ive.midp.ams.communications.RequestDispatcherAccess;
import com.ibm.ive.midp.ams.server.requests.RegisterForEventRequest;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class EventManager {

	/**
	 * Singleton created at class load and returned by getDefault.
	 */
	private static EventManager gDefault = new EventManager();

	/**
	 * Maps an Integer event code to a Vector of listeners. A key is present only while its Vector
	 * holds at least one listener.
	 */
	private Hashtable fEventRegistry = new Hashtable();
	
	public static EventManager getDefault() {
		return gDefault;
	}
	
	/**
	 * Only the first listener for a code sends a register request to the server. Adding the same
	 * listener twice stores it twice, so it is called twice for each event.
	 */
	public synchronized void addListener(int event, IEventListener listener) {		
		Integer key = new Integer(event);
		Vector eventListeners = (Vector)fEventRegistry.get(key);
		if (eventListeners == null) {
			eventListeners = new Vector(4);
			eventListeners.addElement(listener);
			fEventRegistry.put(key, eventListeners);
			registerEvent(event);
		}
		else eventListeners.addElement(listener);
	}
	
	/**
	 * Expects the code to have a listener registered, because the Vector is used without a null
	 * check. One occurrence is removed, and when none are left the server is told to unregister
	 * and the key is dropped.
	 */
	public synchronized void removeListener(int event, IEventListener listener) {
		Integer key = new Integer(event);
		Vector eventListeners = (Vector)fEventRegistry.get(key);
		eventListeners.removeElement(listener);
		if (eventListeners.isEmpty()) {
			unregisterEvent(event);
			fEventRegistry.remove(key);
		}
	}
	
	/**
	 * Builds a new array on each call, so callers may modify it freely.
	 */
	public int[] getAvailablePlatformEvents() {
		return new int[] {
			-52, // AUDIO_OUTPUT
			-53, // BACKLIGHT
			-54, // BATTERY_CHARGING
			-55, // BATTERY_LEVEL
			-57, // DATA_NETWORK
			-63, // DATA_NETWORK_TYPE
			-58, // EXTERNAL_POWER
			-64, // LCD_STATE
			-59, // SYSTEM_STATE
			-65, // TIMEZONE_CHANGE
			-60, // VOICE_CALL
			-61, // VOICE_NETWORK
			-62, // VOICE_NETWORK_SIGNAL_LEVEL
			-56, // BODY_OPEN
			-72, // CELL_NETWORK_TYPE
			-60, // VOICE_CALL
			-68, // INCOMING_CALL
			-70, // SMS_MSG
			-33, // END_KEY
		};
	}
	
	private void registerEvent(int event) {
		// register the event by sending a request to the server side
		RegisterForEventRequest request = new RegisterForEventRequest(event, true);
		// Sent asynchronously, so the call returns before the server confirms the registration.
		RequestDispatcherAccess.getDispatcher().sendAsyncRequest(request);
	}

	private void unregisterEvent(int event) {
		// unregister the event by sending a request to the server side
		RegisterForEventRequest request = new RegisterForEventRequest(event, false);
		RequestDispatcherAccess.getDispatcher().sendAsyncRequest(request);
	}

	
	/**
	 * Not synchronized on the manager. The listener list is copied under the Vector's lock, so a
	 * listener may add or remove listeners inside handleEvent without affecting the current pass.
	 * arg1 becomes the value and arg2 the previous value.
	 */
	public void dispatchEvent(int event, int arg1, int arg2) {
		Vector v = (Vector)fEventRegistry.get(new Integer(event));
		if (v == null) return;
		
		EventData data = new EventData(event, arg1, arg2);
		Object[] listeners;
		synchronized (v) {
			listeners = new Object[v.size()];
			v.copyInto(listeners);
		}
		for (int i = 0; i < listeners.length; i++) {
			IEventListener l = (IEventListener)listeners[i];
			l.handleEvent(data);
		}
	}
}
