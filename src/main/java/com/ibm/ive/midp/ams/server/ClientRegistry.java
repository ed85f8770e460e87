/*
 * Tracks connected clients by name and vendor, each reached through an IRequestDispatcher, along
 * with the installer and launcher listeners they added and the device event types they subscribed
 * to. Each lookup except an exact remote-ID match pings the dispatcher before returning it. A
 * dispatcher whose ping throws is reported to MidletSuiteLauncher as unresponsive and removed from
 * the registry. Device events go out asynchronously to every dispatcher subscribed to that event
 * type. Every subscription also calls DeviceEventHandler.register, which sets up platform event
 * delivery the first time. One instance is shared through getDefault.
 */
package com.ibm.ive.midp.ams.server;

import com.ibm.ive.midp.Event;
import com.ibm.ive.midp.ams.client.requests.NotifyEventRequest;
import com.ibm.ive.midp.ams.core.IMidletSuiteInstallerListener;
import com.ibm.ive.midp.ams.core.IMidletSuiteLauncherListener;
import com.ibm.ive.midp.ams.core.IRequestDispatcher;
import com.ibm.ive.midp.ams.server.requests.PingRequest;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ClientRegistry {

	private static ClientRegistry gDefault;
	private Hashtable fClients; /* key: String and value: IRequestDispatcher */
	/**
	 * This reverse map recovers a client's name and vendor from its dispatcher, for example when
	 * an unresponsive client must be removed.
	 */
	private Hashtable fNamesAndVendors; /* key: IRequestDispatcher and value: String[] {name, vendor} */

	private Hashtable fInstallListeners; /* key: IRequestDispatcher and value: IMidletSuiteInstallerListener */
	private Hashtable fLauncherListeners; /* key: IRequestDispatcher and value: IMidletSuiteLauncherListener */
	private Hashtable fEventRegistry; /* key: Integer and value: Vector of IRequestDispatcher */
	/**
	 * A single ping request object is reused by every validation.
	 */
	private PingRequest fPingRequest;
	 
	private ClientRegistry() {
		// This rejects a second instance once getDefault has created the first.
		if (gDefault != null) {
			throw new IllegalStateException();
		}
		fClients = new Hashtable();
		fNamesAndVendors = new Hashtable();
		fInstallListeners = new Hashtable();
		fLauncherListeners = new Hashtable();
		fEventRegistry = new Hashtable();
		fPingRequest = new PingRequest();
	}
	
	public static ClientRegistry getDefault() {
		if (gDefault == null) {
			gDefault = new ClientRegistry();
		}
		return gDefault;
	}
	
	
	private String computeKey(String name, String vendor) {
		// ("a", "b") gives "a_b". A null name or vendor becomes the text "null", so (null, "b")
		// gives "null_b".
		return new StringBuffer(String.valueOf(name)).append('_').append(vendor).toString();
	}

	public void addClient(String name, String vendor, IRequestDispatcher dispatcher) {
		String key = computeKey(name, vendor);
		// Adding the same name and vendor again replaces the previous dispatcher in fClients.
		fClients.put(key, dispatcher);
		fNamesAndVendors.put(dispatcher, new String[] {name, vendor});
	}
	
	public void addInstallListener(IRequestDispatcher dispatcher, IMidletSuiteInstallerListener listener) {
		fInstallListeners.put(dispatcher, listener);
	}
	
	public void addLauncherListener(IRequestDispatcher dispatcher, IMidletSuiteLauncherListener listener) {
		fLauncherListeners.put(dispatcher, listener);
	}
	
	public void removeClient(String name, String vendor) {
		String key = computeKey(name, vendor);
		IRequestDispatcher dispatcher = (IRequestDispatcher) fClients.get(key);
		if (dispatcher == null)
			return;
		// Listeners are detached from the installer and launcher as well as from this registry, so
		// the removed client gets no further notifications from them.
		fClients.remove(key);
		IMidletSuiteInstallerListener listener = (IMidletSuiteInstallerListener) fInstallListeners.get(dispatcher);
		if (listener != null) {
			MidletSuiteInstaller.getDefault().removeListener(listener);
			fInstallListeners.remove(dispatcher);
		}
		IMidletSuiteLauncherListener listener2 = (IMidletSuiteLauncherListener) fLauncherListeners.get(dispatcher);
		if (listener2 != null) {
			MidletSuiteLauncher.getDefault().removeListener(listener2);
			fLauncherListeners.remove(dispatcher);
		}
		
		/* remove the client from all events it registered for */
		Enumeration enumeration = fEventRegistry.elements();
		while (enumeration.hasMoreElements()) {
			((Vector) enumeration.nextElement()).removeElement(dispatcher);
		}
		
	}
	
	public IRequestDispatcher getClientByRemoteID(int remoteID) {
		for (Enumeration enumeration = fClients.elements(); enumeration.hasMoreElements();) {
			IRequestDispatcher dispatcher = (IRequestDispatcher) enumeration.nextElement();
			// Dispatchers are scanned in turn, and the first one with a matching remote ID is
			// pinged. The result is null if none matches or the ping fails.
			if (dispatcher.getRemoteID() == remoteID) {
				return validateClient(dispatcher);
			}
		}
		return null;
	}
	
	public String[] getNameAndVendorByRemoteID(int remoteID) {
		for (Enumeration enumeration = fClients.elements(); enumeration.hasMoreElements();) {
			IRequestDispatcher dispatcher = (IRequestDispatcher) enumeration.nextElement();
			if (dispatcher.getRemoteID() == remoteID) {
				return (String[]) fNamesAndVendors.get(dispatcher);
			}
		}
		return null;
	}
	
	public IRequestDispatcher getClient(String name, String vendor) {
		IRequestDispatcher dispatcher = (IRequestDispatcher) fClients.get(computeKey(name, vendor));
		return validateClient(dispatcher);
	}
	
	public IRequestDispatcher getClient(String name, String vendor, int remoteID) {
		IRequestDispatcher dispatcher = (IRequestDispatcher) fClients.get(computeKey(name, vendor));
		if (dispatcher == null) return null;
		// A matching remote ID returns the dispatcher without a ping; otherwise it is validated
		// like any other lookup.
		if (remoteID == dispatcher.getRemoteID()) {
			return dispatcher;
		} else {
			return validateClient(dispatcher);
		}
	}
	
	private IRequestDispatcher validateClient(IRequestDispatcher dispatcher) {
		if (dispatcher == null) return null;
		try {
			// The result is preset to 1, so only a reply that sets it to 0 counts as success. Any
			// other result returns null but leaves the client registered.
			fPingRequest.setResult(1);
			dispatcher.sendSyncRequest(fPingRequest, 3000L);
			if (fPingRequest.getResult() != 0)
				return null;
		} catch (Exception e) {
			// An exception during the ping marks the client as unresponsive: the launcher is told,
			// and all of the client's registrations are dropped.
			String[] nameAndVendor = getNameAndVendorByRemoteID(dispatcher.getRemoteID());
			MidletSuiteLauncher.getDefault().handleUnresponsiveMidlet(nameAndVendor[0], nameAndVendor[1], dispatcher);
			removeClient(nameAndVendor[0], nameAndVendor[1]);
			return null;
		}
		return dispatcher;
	}
	
	public void dispatchEvent(Event event) {
		Integer type = new Integer(event.fType);
		Vector list = (Vector) fEventRegistry.get(type);
		if (list == null) return;
		NotifyEventRequest request = new NotifyEventRequest(event.fType, event.fArg1, event.fArg2);
		Object[] dispatchers;
		// Vector methods lock on the Vector itself, so this snapshot cannot interleave with
		// additions or removals. The sends then run on the copy, outside the lock.
		synchronized (list) {
			dispatchers = new Object[list.size()];
			list.copyInto(dispatchers);
		}
		for (int i = 0; i < dispatchers.length; i++) {
			((IRequestDispatcher) dispatchers[i]).sendAsyncRequest(request);
		}
	}
	
	public void registerClientForEvent(IRequestDispatcher dispatcher, int eventType) {
		Integer type = new Integer(eventType);
		Vector list = (Vector) fEventRegistry.get(type);
		if (list == null) {
			list = new Vector(4);
			// Duplicates are not checked, so a dispatcher registered twice for a type receives
			// each event of that type twice.
			list.addElement(dispatcher);
			fEventRegistry.put(type, list);
		} else {
			list.addElement(dispatcher);
		}
		DeviceEventHandler.register(eventType);
	}
	
	public void unregisterClientForEvent(IRequestDispatcher dispatcher, int eventType) {
		Integer type = new Integer(eventType);
		Vector list = (Vector) fEventRegistry.get(type);
		// The type must have been registered before, or list is null. removeElement drops only one
		// occurrence of the dispatcher.
		list.removeElement(dispatcher);
		DeviceEventHandler.unregister(eventType);
	}
	
}
