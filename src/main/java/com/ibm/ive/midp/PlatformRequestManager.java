package com.ibm.ive.midp;

import com.ibm.ive.midp.ams.server.AmsApplication;
import com.ibm.ive.midp.ams.ui.AmsMidlet;
import com.ibm.oti.lang.Entity;
import com.ibm.oti.vm.VM;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Manager for JSR 118 platform request handler classes. A set of default
 * action handlers are installed when the class is initialized statically. 
 * A default action can be overridden by registering a new handler with
 * the same prefix. The prefix of a connectionUrl registered in a
 * platformRequest determines the action. Each registered handler is
 * associated with a prefix and a class whose instance will perform the
 * appropriate action. 
 * 
 */
public class PlatformRequestManager {

	/**
	 * gHandlers maps a prefix to a handler class name. gPending maps an Entity to a FastVector of
	 * handlers queued but not yet finished.
	 */
	private static Hashtable gHandlers = new Hashtable();
	private static Hashtable gPending = new Hashtable();
	
	static final String MIDLET_INSTALL_HANDLER = "MIDLET_INSTALL";
	static {
		registerHandler("mailto:", "com.ibm.ive.midp.MailToRequest");
		registerHandler("http:", "com.ibm.ive.midp.HttpRequest");
		registerHandler("tel:", "com.ibm.ive.midp.DialRequest");
		// This key never matches as a URL prefix, because URLs are lowercased before matching. It
		// is used only for .jad and .jar URLs.
		registerHandler(MIDLET_INSTALL_HANDLER, "com.ibm.ive.midp.AmsInstallRequest");
	}
	
	/**
	 * Registers a type of action handler for a given prefix. A handler 
	 * is a PlatformRequestHandler. The class is instantiated and the
	 * method performRequest is called. Registering a handler with an
	 * existing prefix replaces the previous one.
	 * @param prefix The prefix string (e.g. "http:") that specifies the action to perform.
	 * @param className The class name of a PlatformRequestHandler.
	 */
	public static void registerHandler(String prefix, String className) {
		// Only bootstrap callers may register, cancel or dispatch.
		if (!VM.callerIsBootstrap())
			throw new SecurityException();
		gHandlers.put(prefix, className);
	}
	
	/**
	 * Called to ensure that any internal, pending actions are cancelled. This
	 * method will only affect requests originating from a Midlet in the 
	 * current entity.
	 */
	public static void cancelPendingRequests() {
		if (!VM.callerIsBootstrap())
			throw new SecurityException();
		// Unsynchronized fast exit. The real check is repeated under the lock.
		if (gPending == null || gPending.size() == 0)
			return;
		synchronized (gPending) {
			Entity entity = Entity.getCurrentEntity();
			// Only the calling entity's handlers are cancelled. Each cancelRequest waits for a
			// handler that is already running.
			if (gPending.containsKey(entity)) {
				FastVector handlers = (FastVector) gPending.get(entity);
				int size = handlers.size(); 
				for (int i = 0; i < size; i++) {
					PlatformRequestHandler h = (PlatformRequestHandler) handlers.elementAt(i);
					h.cancelRequest();
				}
				gPending.remove(entity);
			}
		}
	}
	
	/**
	 * Called by the Platform to dispatch an action requested by
	 * midlet. The longest registered prefix matching the connectionUrl
	 * determines the action to be performed by the implementation instance.
	 * @param midlet The application midlet associated with the action.
	 * @param url The fully formed URL string describing the requested action, 
	 *            with a prefix that will dispatch to the appropriate request handler.
	 * @return true If the action requires the underlying process be halted.
	 * @throws ConnectionNotFoundException If no handler is found or the handler rejects the url.
	 */
	public static boolean handleRequest(MIDlet midlet, String url)
		throws ConnectionNotFoundException {
		if (!VM.callerIsBootstrap())
			throw new SecurityException();
		PlatformRequestHandler handler = findHandler(url);
		if (handler == null)
			throw new ConnectionNotFoundException();
		try {
			handler.setData(url, midlet);
		} catch (SecurityException e) {
			// SecurityException keeps its type. Any other setData failure becomes
			// ConnectionNotFoundException.
			throw new SecurityException(e.getMessage());
		} catch (Exception e) {
			throw new ConnectionNotFoundException(e.getMessage());
		} 
		// must register everything in pending list
		synchronized (gPending) {
			Entity currentEntity = Entity.getCurrentEntity();
			FastVector handlers = (FastVector) gPending.get(currentEntity);
			if (handlers == null) {
				handlers = new FastVector();
				handlers.addElement(handler);	
				gPending.put(currentEntity, handlers);
			} else {
				handlers.addElement(handler);
			}
		}
		if (midlet != null){
			Display.getDisplay(midlet).callSerially(handler);
		}else{
			// With no midlet, the AMS display is used. The handler is already in the pending list
			// at this point.
			if(AmsApplication.getDefault().isRunning()){
				AmsMidlet amsMidlet = AmsMidlet.getDefault();
				Display display = amsMidlet.getDisplay();
				display.callSerially(handler);
			}else{
				// no display is available to handle the request
				throw new RuntimeException();
			}
		}
		// Read right after queueing. The handler may not have run yet.
		return handler.mustExit();
	}
	
	/*
	 * Used by the handler to deregister when it is finished
	 */
	static void removeRequestFromPendingList(PlatformRequestHandler handler) {
		synchronized (gPending) {
			if (gPending == null || gPending.size() <= 0) {
				return;
			}
			Entity currentEntity = Entity.getCurrentEntity();
			if (gPending.containsKey(currentEntity)) {
				FastVector handlers = (FastVector) gPending.get(currentEntity);
				if(handlers.contains(handler)){
					handlers.removeElement(handler);
				}
				// Empty vectors are removed, so gPending holds only entities with pending work.
				if (handlers.size() == 0) {
					gPending.remove(currentEntity);
				}
			}
		}
	}

	private static PlatformRequestHandler findHandler(String url) {
		// first test for JAD and JAR installation URLs
		url = url.trim().toLowerCase();
		if (url.endsWith(".jad") || url.endsWith(".jar")) {
			String classname = (String) gHandlers.get(MIDLET_INSTALL_HANDLER);
			if (classname == null) {
				return null;
			}
			try {
				return (PlatformRequestHandler) Class.forName(classname).newInstance();
			} catch (Exception e) {
				return null;
			} 
		}
		String bestPrefix = null;
		Enumeration prefixes = gHandlers.keys(); 
		while (prefixes.hasMoreElements()) {
			String candidate = (String) prefixes.nextElement();
			if (url.startsWith(candidate)) {
				if (bestPrefix != null) {
					// look for longest prefix match
					if (candidate.length() > bestPrefix.length())
						bestPrefix = candidate;
				} else {
					bestPrefix = candidate;
				}
			}
		}
		if (bestPrefix == null)
			return null;
		try {
			return (PlatformRequestHandler) Class.forName((String) gHandlers.get(bestPrefix)).newInstance();
		} catch (Exception e) {
			return null;
		} 
	}
}
