/*
 * Callback that EventManager invokes with the EventData of each event the listener was added for.
 */
package com.ibm.ive.midp.ams.client.events;

public interface IEventListener {
	
	public void handleEvent(EventData data);

}
