/*
 * Keeps a client connection to a messaging server on local port 7035 and uses it to fetch
 * per-suite permission settings and function group information, and to report permission changes.
 * The run loop opens the socket and hands it to processNotifications, which reads each incoming
 * message as an id and a type code and posts the decoded reply into fResponses. Callers such as
 * getPermissionSettings write a request tagged with a fresh id, then wait on fNotificationLock
 * until the reader thread posts a reply under that id or the timeout passes. Permission settings
 * are cached per suite and dropped when the suite exits.
 */
package com.ibm.wctme.mjsp.communications;

import com.ibm.ive.midp.PlatformRequestManager;
import com.ibm.ive.midp.ams.core.ICommandFactory;
import com.ibm.ive.midp.ams.core.IMidletSuiteLauncherListener;
import com.ibm.ive.midp.ams.data.MidletSuiteInfo;
import com.ibm.ive.midp.ams.server.AmsApplication;
import com.ibm.ive.midp.ams.server.MidletStorage;
import com.ibm.ive.midp.ams.server.MidletSuiteLauncher;
import com.ibm.ive.midp.ams.server.service.Service;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

/**
 * The MJSP Communications Service implementation
 */
public class TelecaService extends Service implements IMidletSuiteLauncherListener {
	SocketConnection fSocket;
	MessagingProtocolInputStream fInputStream;
	MessagingProtocolOutputStream fOutputStream;
	/**
	 * Source of request ids; each outgoing message takes the current value and increments it, so
	 * replies can be matched to their requests by id.
	 */
	int fNextMessageId;
	/**
	 * Monitor that waiting requesters block on and that postResponse notifies after storing a
	 * reply.
	 */
	Object fNotificationLock = new Object();
	/**
	 * Replies decoded by the reader thread, keyed by Integer message id.
	 */
	Hashtable fResponses = new Hashtable();
	/**
	 * Cache of PermissionSettingsInfo keyed by Long suite id; filled by getPermissionSettings and
	 * cleared per suite in midletSuiteExit.
	 */
	Hashtable fPermissionSettings = new Hashtable(); 

	static TelecaService gDefault;
	
	/**
	 * Milliseconds getPermissionSettings waits for a reply.
	 */
	static final int TIMEOUT = 10000;

	/**
	 * Request/command class pairs registered by initialize; each is loaded only when still null
	 * and reused on later calls.
	 */
	static Class functionGroupRequestClass;
	static Class functionGroupCommandClass;

	static Class permissionDomainRequestClass;
	static Class permissionDomainCommandClass;

	static Class permissionsRequestClass;
	static Class permissionsCommandClass;

	static Class notifyPermissionChangeRequestClass;
	static Class notifyPermissionChangeCommandClass;
	
	public static TelecaService getDefault() {
		return gDefault;
	}

	/**
	 * Makes this instance the one getDefault returns, registers the four request/command class
	 * pairs with the application's command factory, and subscribes to launcher events so that
	 * suite exits clear the permission cache.
	 */
	protected void initialize() {
		gDefault = this;
		ICommandFactory rcFactory = AmsApplication.getDefault().getCommandFactory();
		rcFactory.add(
				functionGroupRequestClass == null ? 
						(functionGroupRequestClass = loadClass("com.ibm.wctme.mjsp.communications.GetFunctionGroupRequest")) :
						functionGroupRequestClass, 
				functionGroupCommandClass == null ?
						(functionGroupCommandClass = loadClass("com.ibm.wctme.mjsp.communications.GetFunctionGroupCommand")) : 
						functionGroupCommandClass);
		rcFactory.add(
				permissionDomainRequestClass == null ? 
						(permissionDomainRequestClass = loadClass("com.ibm.wctme.mjsp.communications.GetPermissionDomainRequest")) : 
						permissionDomainRequestClass, 
				permissionDomainCommandClass == null ?
						(permissionDomainCommandClass = loadClass("com.ibm.wctme.mjsp.communications.GetPermissionDomainCommand")) : 
						permissionDomainCommandClass);
		rcFactory.add(
				permissionsRequestClass == null ? 
						(permissionsRequestClass = loadClass("com.ibm.wctme.mjsp.communications.GetPermissionsRequest")) : 
						permissionsRequestClass, 
				permissionsCommandClass == null ?
						(permissionsCommandClass = loadClass("com.ibm.wctme.mjsp.communications.GetPermissionsCommand")) : 
						permissionsCommandClass);
		rcFactory.add(
				notifyPermissionChangeRequestClass == null ? 
						(notifyPermissionChangeRequestClass = loadClass("com.ibm.wctme.mjsp.communications.NotifyPermissionChangeRequest")) : 
						notifyPermissionChangeRequestClass, 
				notifyPermissionChangeCommandClass == null ?
						(notifyPermissionChangeCommandClass = loadClass("com.ibm.wctme.mjsp.communications.NotifyPermissionChangeCommand")) : 
						notifyPermissionChangeCommandClass);
		MidletSuiteLauncher.getDefault().addListener(this);
	}

	protected String getName() {
		return "Teleca Communications Service";
	}

	/**
	 * Closes the streams before the socket and then nulls fSocket; an IOException is printed and
	 * the socket is still dropped.
	 */
	public void shutdown() {
		if (fSocket != null) {
			try {
				if (fInputStream != null)
					fInputStream.close();
				if (fOutputStream != null)
					fOutputStream.close();
				fSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			fSocket = null;
		}
	}

	/**
	 * Reconnects until shutdown: each pass opens the socket and processes notifications until an
	 * IOException, from a failed connect or a broken stream, ends it, then sleeps one second
	 * before retrying.
	 */
	public void run() {
		while (!fShutdown) {
			try {
				fSocket = (SocketConnection)Connector.open("socket://localhost:7035");
				processNotifications();
			} catch (IOException e) {
				try {Thread.sleep(1000);} catch (InterruptedException e1) {e1.printStackTrace();}
			}
		}
	}

	/**
	 * Reads messages forever on the service thread; each starts with the message id and a type
	 * code, and the matching handler reads the rest of the payload. For a code not listed, no
	 * further bytes are read before the next message id. Leaves only by an exception.
	 */
	public void processNotifications() throws IOException {
		// Requesters return at once while fOutputStream is null, that is, before the first
		// connection has been opened here.
		fInputStream = new MessagingProtocolInputStream(fSocket.openDataInputStream());
		fOutputStream = new MessagingProtocolOutputStream(fSocket.openDataOutputStream());
		while(true) {
			int messageId = fInputStream.readInt();
			switch (fInputStream.readInt()) {
			case 103: // user alert request
				handleUserAlertRequest(messageId);
				break;
			case 100: // permission settings
				handlePermSettingsNotification(messageId);
				break;
			case 101: // function group name
				handleGetFunctionGroupNameNotification(messageId);
				break;
				
			case 102: // permission change
				throw new RuntimeException();
				
			}
		}
	}
	
	/**
	 * Reads one string and passes it to PlatformRequestManager with a null first argument; no
	 * reply is posted under the id.
	 */
	private void handleUserAlertRequest(int messageId) throws IOException {
		PlatformRequestManager.handleRequest(null, fInputStream.readString());
	}
	
	/**
	 * Decodes a reply to getFunctionGroupInfo: suite id, resource name and function group name, in
	 * that order.
	 */
	private void handleGetFunctionGroupNameNotification(int messageId) throws IOException {
		FunctionGroupInfo fgInfo = new FunctionGroupInfo();
		fgInfo.fSuiteId = fInputStream.readLong();
		fgInfo.fResourceName = fInputStream.readString();
		fgInfo.fFunctionGroupName = fInputStream.readString();
		postResponse(messageId, fgInfo);
	}

	/**
	 * Stores the reply before notifying, so a requester woken by notifyAll finds it; all waiters
	 * wake and each rechecks its own id.
	 */
	private void postResponse(int messageId, Object result) {
		fResponses.put(new Integer(messageId),result);
		synchronized (fNotificationLock) {
			fNotificationLock.notifyAll();
		}
	}

	private Object getResponse(int messageId) {
		return fResponses.get(new Integer(messageId));
	}

	/**
	 * Decodes a reply to getPermissionSettings: suite id, then the settings and properties string
	 * arrays.
	 */
	private void handlePermSettingsNotification(int messageId) throws IOException {
		PermissionSettingsInfo permSettingsInfo = new PermissionSettingsInfo();
		permSettingsInfo.fSuiteId = fInputStream.readLong();
		permSettingsInfo.fSettings = fInputStream.readStringArray();
		permSettingsInfo.fProperties = fInputStream.readStringArray();
		postResponse(messageId, permSettingsInfo);
	}

	public PermissionSettingsInfo getPermissionSettings(MidletSuiteInfo suiteInfo) {
		return getPermissionSettings(suiteInfo.getAttachedMidletId());
	}
	
	/**
	 * Returns the cached settings for the suite if present; otherwise sends request type 100 and
	 * waits up to TIMEOUT for the reply, caching only a non-null result. Returns null when not
	 * connected, when the write fails, on timeout or on interruption.
	 */
	public PermissionSettingsInfo getPermissionSettings(long suiteId) {
		Long lSuiteId = new Long(suiteId);
		if (fPermissionSettings.containsKey(lSuiteId))
			return (PermissionSettingsInfo)fPermissionSettings.get(lSuiteId);
		if (fOutputStream == null)
			return null;
		int messageId = fNextMessageId++;
		PermissionSettingsInfo permSettingsInfo = null;
		// The request is written while holding fNotificationLock, so postResponse cannot notify
		// between the reply check and the wait; wait releases the lock so the reader can notify.
		synchronized (fNotificationLock) {
			try {
				// Locking fOutputStream keeps the fields of this message contiguous when other
				// threads write requests at the same time.
				synchronized (fOutputStream) {
					fOutputStream.writeInt(messageId);
					fOutputStream.writeInt(100);
					fOutputStream.writeLong(suiteId);
				}
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
			try {
				long deadline = System.currentTimeMillis() + TIMEOUT;
				long remaining = TIMEOUT;
				// Loops because the wait may end on another id's reply; remaining is recomputed
				// from the deadline, e.g. waking after 3000 ms leaves 7000 ms.
				while ((permSettingsInfo = (PermissionSettingsInfo)getResponse(messageId)) == null && remaining > 0) {
					fNotificationLock.wait(remaining);
					remaining = deadline - System.currentTimeMillis();
				}
				if (permSettingsInfo != null)
					fPermissionSettings.put(lSuiteId, permSettingsInfo);
				return permSettingsInfo;
			} catch (InterruptedException e) {
				e.printStackTrace();
				return null;
			}
		}
	}

	public FunctionGroupInfo getFunctionGroupInfo(MidletSuiteInfo suiteInfo, String jsrId) {
		return getFunctionGroupInfo(suiteInfo.getAttachedMidletId(), jsrId);
	}
	
	/**
	 * Same request-and-wait pattern as getPermissionSettings with type 101 and the JSR id
	 * appended, but with a fixed 5000 ms wait and no caching.
	 */
	public FunctionGroupInfo getFunctionGroupInfo(long suiteId, String jsrId) {
		if (fOutputStream == null)
			return null;
		int messageId = fNextMessageId++;
		FunctionGroupInfo fgInfo = null;
		synchronized (fNotificationLock) {
			try {
				synchronized (fOutputStream) {
					fOutputStream.writeInt(messageId);
					fOutputStream.writeInt(101);
					fOutputStream.writeLong(suiteId);
					fOutputStream.writeString(jsrId);
				}
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
			try {
				long deadline = System.currentTimeMillis() + 5000;
				long remaining = 5000;
				while ((fgInfo = (FunctionGroupInfo)getResponse(messageId)) == null && remaining > 0) {
					fNotificationLock.wait(remaining);
					remaining = deadline - System.currentTimeMillis();
				}
				return fgInfo;
			} catch (InterruptedException e) {
				e.printStackTrace();
				return null;
			}
		}		
	}	

	/**
	 * Falls back to "untrusted" when no settings arrive; otherwise the domain is read from the
	 * "domain" property of the settings.
	 */
	public String getPermissionDomain(MidletSuiteInfo suiteInfo) {
		PermissionSettingsInfo perms = getPermissionSettings(suiteInfo);
		if (perms == null) {
			System.err.println("Failed to receive permission domain from Teleca server, running MIDlet as untrusted.");
			return "untrusted";
		}
		return perms.getProperty("domain");
	}

	public void sendPermissionChangeNotification(MidletSuiteInfo suiteInfo, String resource, int perm) {
		sendPermissionChangeNotification(suiteInfo.getAttachedMidletId(), resource, perm);
	}

	/**
	 * Sends type 102 without waiting for a reply; perm value 5 goes out as "always" and every
	 * other value as "never". Does nothing before a connection exists, and write failures are only
	 * printed.
	 */
	public void sendPermissionChangeNotification(long suiteId, String resource, int perm) {
		if (fOutputStream == null)
			return;
		int messageId = fNextMessageId++;
		String permName = (perm == 5) ? "always" : "never";
		try {
			synchronized (fOutputStream) {
				fOutputStream.writeInt(messageId);
				fOutputStream.writeInt(102);
				fOutputStream.writeLong(suiteId);
				fOutputStream.writeString(resource);
				fOutputStream.writeString(permName);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}				
	}

	public void midletLaunched(String suiteId, String vendor, String classname) {}

	public boolean midletLaunching(String suiteId, String vendor, String classname) {
		return true;
	}

	public void midletPaused(String suiteId, String vendor, String classname) {
	}

	public void midletResumed(String suiteId, String vendor, String classname) {
	}

	public void midletShuttingDown(String suiteId, String vendor, String classname) {
	}

	/**
	 * Drops the cached permission settings for the exiting suite so that a later request asks the
	 * server again.
	 */
	public void midletSuiteExit(String suiteId, String vendor) {
		MidletSuiteInfo storage = MidletStorage.get(suiteId, vendor);
		long suiteNumber = storage.getAttachedMidletId();
		Long lSuiteId = new Long(suiteNumber);
		fPermissionSettings.remove(lSuiteId);
	}

	public boolean midletSuiteLaunching(String suiteId, String vendor) {
		return true;
	}

	public void midletSuiteShuttingDown(String suiteId, String vendor) {
	}

	public void midletSuiteUnresponsive(String suiteId, String vendor) {
	}

	/**
	 * Turns a ClassNotFoundException into a NoClassDefFoundError carrying its message, so
	 * initialize needs no checked exception handling.
	 */
	static Class loadClass(String classname) {
		try {
			return Class.forName(classname);
		} catch (ClassNotFoundException e) {
			NoClassDefFoundError error = new NoClassDefFoundError(e.getMessage());
			throw error;
		}
	}

}
