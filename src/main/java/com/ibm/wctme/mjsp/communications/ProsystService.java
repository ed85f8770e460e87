/*
 * Bridges an external controller to the MIDlet runtime over a socket on the local host. It
 * reconnects until shutdown, then reads framed requests: each starts with a message id and an
 * operation code, followed by that operation's fields. Handlers act on the installer, storage and
 * launcher singletons and write a reply that echoes the message id and operation code. Started
 * MIDlets are kept in a registry of numeric instance ids. Launcher listener callbacks push pause,
 * resume and shutdown notifications on the same output stream, and every write happens inside a
 * lock on that stream.
 */
package com.ibm.wctme.mjsp.communications;

import com.ibm.ive.midp.ams.AmsException;
import com.ibm.ive.midp.ams.core.IMidletSuiteLauncherListener;
import com.ibm.ive.midp.ams.data.MidletSuiteInfo;
import com.ibm.ive.midp.ams.server.AmsApplication;
import com.ibm.ive.midp.ams.server.MidletStorage;
import com.ibm.ive.midp.ams.server.MidletSuiteInstaller;
import com.ibm.ive.midp.ams.server.MidletSuiteLauncher;
import com.ibm.ive.midp.ams.server.service.Service;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

public class ProsystService extends Service implements IMidletSuiteLauncherListener {

	/**
	 * Replaced on each successful connect. The two streams are rebuilt from it at the start of
	 * processRequests.
	 */
	SocketConnection fSocket;
	MessagingProtocolInputStream fInputStream;
	MessagingProtocolOutputStream fOutputStream;
	
	/**
	 * Maps Integer instance ids to MidletInstance records. Entries are added by start requests and
	 * removed only by the midletShuttingDown callback.
	 */
	Hashtable fMidletInstanceRegistry = new Hashtable();
	/**
	 * Incremented only when a start request actually registers an instance, so the first id handed
	 * out is 0.
	 */
	int fNextInstanceId = 0;
	/**
	 * Message ids for frames this service sends on its own; it is always read and incremented
	 * while the output stream is locked.
	 */
	int fNextMessageId = 0;
	
	/**
	 * Set in initialize, so getDefault returns null until then.
	 */
	static ProsystService gDefault;

	private static final String HOSTNAME = "localhost";  
    
    public static ProsystService getDefault() {
		return gDefault;
	}

    /**
     * Cached Class objects for the command factory registration, filled on first use by loadClass.
     */
    static Class getMidletPropertiesRequestClass;
	static Class getMidletPropertiesCommandClass;
    
    protected void initialize() {
		// Set before registering the listener and launch handler, so any callback can already
		// reach this instance through getDefault.
		gDefault = this;
		 
		// Registers the request class paired with the command class; each is looked up by name
		// once and then reused from the static cache.
		AmsApplication.getDefault().getCommandFactory().add(
			((getMidletPropertiesRequestClass == null) ?
			 (getMidletPropertiesRequestClass=loadClass("com.ibm.wctme.mjsp.communications.GetMidletPropertiesRequest")) :
			 getMidletPropertiesRequestClass),
			((getMidletPropertiesCommandClass == null) ?
			 (getMidletPropertiesCommandClass=loadClass("com.ibm.wctme.mjsp.communications.GetMidletPropertiesCommand")) :
			 getMidletPropertiesCommandClass));
		
		
		// Registering as listener lets the pause, resume and shutdown callbacks below send
		// notifications. The launch handler gets a reference to this service.
		MidletSuiteLauncher.getDefault().addListener(this);
		MidletSuiteLauncher.getDefault().setLaunchHandler(new MidletSuiteLaunchHandler(this));
	}
    

	protected void run() {
        // fShutdown is inherited; it is checked only between connection attempts, after
        // processRequests has ended by throwing.
        while (!fShutdown) {
        	try {
				// Port 7034 on HOSTNAME. A failed open and a dropped connection both land in the
				// catch below.
				fSocket = (SocketConnection) Connector.open("socket://"+HOSTNAME+":7034");
		        processRequests(); 
			} catch (IOException e) {  
				try {
					// Waits one second before reconnecting, so a missing peer costs one attempt
					// per second rather than a busy loop.
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
        }
	}

    
    // Keep processing messages until an exception occurs (in which case we go back to connecting)
    private void processRequests() throws IOException {
    	
    	// Fresh streams for each connection; the handlers and the listener callbacks all use these
    	// fields.
    	fInputStream = new MessagingProtocolInputStream(fSocket.openDataInputStream()); 
    	fOutputStream = new MessagingProtocolOutputStream(fSocket.openDataOutputStream()); 
    	
    	while(true) {
    		
        	// message id
        	int messageId = fInputStream.readInt();
        	// Every frame starts with a message id that the reply echoes back.
        	System.err.println("Received message id: "+messageId);
        	
        	// operation
        	int operation = fInputStream.readInt();
        	System.err.println("Received operation: "+operation);
        	// An operation code with no case reads nothing past these two ints.
        	switch (operation) {

			case 0:
				handleInstallRequest(messageId);
				break;
			case 1:
				handleUninstallRequest(messageId);
				break;
			case 2:
				handleStartMIDletRequest(messageId);
				break;
			case 3:
				handleDestroyMIDletRequest(messageId);
				break;
			case 4:
				handlePauseMIDletRequest(messageId);
				break;
			case 5:
				handleResumeMIDletRequest(messageId);
				break;
			case 6:
				handleToForegroundRequest(messageId);
				break;
			case 7:
				handleToBackgroundRequest(messageId);
				break;
			case 8:
				handleGetRunningInstancesRequest(messageId);
				break;
			case 12:
				handleStartMidletNotification(messageId);
				break;
			case 13:
				handleUpdateMidletSuiteRequest(messageId);
				break;
			case 14:
				handleGetRmsSizesRequest(messageId);
				break;
			}
    	}
    }

    
    // The notification's fields are read and ignored.
    private void handleStartMidletNotification(int messageId) throws IOException {
	    	// client id
	    	fInputStream.readInt();
	
	    	// midlet-id
	    	fInputStream.readInt();
	}
    
    /**
     * Reads one long suite id and replies with operation 14, a status and two byte counts.
     */
    private void handleGetRmsSizesRequest(int messageId) throws IOException {

    	// result vars
    	int status;
    	int freeRmsBytes;
    	int prosystAppDataBytes;
    	
    	// get midlet-suite-id
    	long midletSuiteId = fInputStream.readLong();
    	
    	// verify
    	MidletSuiteInfo midletInfo = MidletStorage.getAttachedMidlet(midletSuiteId);
    	// An unknown suite gets status 4097 and -1 for both counts.
    	if (midletInfo == null) {
    		status = 4097;
    		freeRmsBytes = -1;
    		prosystAppDataBytes = -1;
    	} else {
    		// rms sizes are not computed; zeros are reported
			status = 0;
			freeRmsBytes = 0;
			prosystAppDataBytes = 0;
    	}
    	
    	// Send a reply
    	synchronized(fOutputStream) {
    		
			// All reply writes sit in one synchronized block so a listener notification cannot
			// split the frame.
			fOutputStream.writeInt(messageId);
			fOutputStream.writeInt(14);
			fOutputStream.writeInt(status);
			fOutputStream.writeInt(freeRmsBytes);
			fOutputStream.writeInt(prosystAppDataBytes);
    	}
    }
    
	// To install a suite, attachMidletSuite is called on the IMidletSuiteInstaller.
    private void handleInstallRequest(int messageId) throws IOException {
    	
    	// get path within RMS
    	String installPath = fInputStream.readString();
    	
    	// get suite name
    	String suiteName = fInputStream.readString();
    	
    	// get the proposed midlet id
    	long midletId = fInputStream.readLong();
    	
    	// attach to suite
    	int returnValue;
    	// A proposed id that is already attached gets 4099 without calling the installer.
    	// Otherwise the installer's own status becomes the reply.
    	if (MidletStorage.getAttachedMidlet(midletId) != null)
    		returnValue = 4099;
    	else
    		returnValue = MidletSuiteInstaller.getDefault().attachMidletSuite(suiteName, installPath, midletId, false, 0, false);
    	
    	// Return the result
    	synchronized(fOutputStream) {

			// Request fields come in the order path, name, id; the reply is message id, 0, status.
			fOutputStream.writeInt(messageId);
			// Reply code 0, the same as the install operation code.
			fOutputStream.writeInt(0); 
			fOutputStream.writeInt(returnValue);
			
		}
	}
    
    
    // To update a suite, attachMidletSuite is called on the IMidletSuiteInstaller.
    private void handleUpdateMidletSuiteRequest(int messageId) throws IOException {
    	
    	// get path within RMS
    	String installPath = fInputStream.readString();
    	
    	// get suite name
    	String suiteName = fInputStream.readString();
    	
    	// get the proposed midlet id
    	long midletId = fInputStream.readLong();
    	
    	// get midlet id to update
    	long midletIdToUpdate = fInputStream.readLong();
    	
    	// get persistent data policy
    	boolean uninstallPersistentData = fInputStream.readByte() != 0;
    	
    	// attach to suite
    	int returnValue = MidletSuiteInstaller.getDefault().attachMidletSuite(suiteName, installPath, midletId, true, midletIdToUpdate, uninstallPersistentData);
    	
    	// Return the result
    	synchronized(fOutputStream) {

			fOutputStream.writeInt(messageId);
			// 13 repeats the update operation code.
			fOutputStream.writeInt(13); 
			fOutputStream.writeInt(returnValue);
			
		}
	}
    
    
    // To uninstall a suite, detachMidletSuite is called on the IMidletSuiteInstaller.
    private void handleUninstallRequest(int messageId) throws IOException {
    	// get the midlet suite id
    	long midletId = fInputStream.readLong();
    	
    	// detach from suite
    	int returnValue = 0;
        // 0 means the detach went through; an AmsException's status code becomes the reply value.
        try {
			MidletSuiteInstaller.getDefault().detachMidletSuite(midletId);
		} catch (AmsException e) {
			returnValue = e.getStatus();
		}
    	
    	
    	// Return the result
    	synchronized(fOutputStream) {

			fOutputStream.writeInt(messageId);
			fOutputStream.writeInt(1); 
			fOutputStream.writeInt(returnValue);
			
		}
	}
    
	// To launch a suite, we use the MidletSuiteLauncher.
    private void handleStartMIDletRequest(int messageId) throws IOException {
    	// get the midlet index within the suite
    	int midletIndex = fInputStream.readInt();
    	// get the suite id
    	long suiteId = fInputStream.readLong();
    	// get the arguments
    	String[] args = fInputStream.readStringArray();
    	
    	// Request layout: int MIDlet index, long suite id, then a string array of arguments.
    	System.err.println("Starting midlet index: "+midletIndex);
    	System.err.println("From suite: "+suiteId);

    	// prepare return values
    	int returnValue = 0;
    	// Stays 0 when the MIDlet is already running. The reply is then status 0 and id 0, the
    	// same id the first registered instance gets.
    	int midletInstanceId = 0;
    	
    	// check for suite
    	MidletSuiteInfo suiteInfo = MidletStorage.getAttachedMidlet(suiteId);
    	if (suiteInfo != null) {
    		
    		// launch the midlet
    		String midletClassName = suiteInfo.getMIDletClassName(midletIndex);
    		// A new instance id is issued only when this suite name, vendor and class are not
    		// already running.
    		if (!MidletSuiteLauncher.getDefault().isMidletRunning(suiteInfo.getSuiteName(), suiteInfo.getVendor(), midletClassName)) {
    			midletInstanceId = fNextInstanceId++;
    			// The entry is added before the launch. It stays even when the launch returns
    			// false and the reply carries -1, so the id is still returned.
    			fMidletInstanceRegistry.put(new Integer(midletInstanceId), new MidletInstance(suiteId, midletIndex, args));
    			if (MidletSuiteLauncher.getDefault().launchMidletSuiteInternal(suiteInfo, midletClassName, null)) {
    		    	returnValue = 0;
    			} else {
    		    	returnValue = -1;
    			}
	    	} 
	    	
    	} else {
    		// 4097 means no attached suite has the requested id; no registry entry is made.
    		returnValue = 4097;
    	}
    	
    	// send the response
    	System.err.println("Returning midlet instance ID: "+midletInstanceId);
    	synchronized (fOutputStream) {
	    	fOutputStream.writeInt(messageId);
			fOutputStream.writeInt(2); 
			fOutputStream.writeInt(returnValue);
			// Reply: message id, 2, status, instance id.
			fOutputStream.writeInt(midletInstanceId);
    	}
	}    
    
    
    /**
     * Finds the registry record matching the names. A miss gives id -1, which matches no key, so
     * the result is null.
     */
    MidletInstance getMidletInstance(String suiteName, String vendor, String className) {
		int instanceId = getMidletInstanceId(suiteName, vendor, className);
		return getMidletInstance(instanceId);
	}
    
    
    /**
     * Scans the keys and compares int values; returns null when no key equals the id.
     */
    private MidletInstance getMidletInstance(int midletInstanceId) {
    	Enumeration e = fMidletInstanceRegistry.keys();
    	while (e.hasMoreElements()) {
    		Integer instanceId = (Integer) e.nextElement();
    		if (instanceId.intValue() == midletInstanceId) {
    			return (MidletInstance) fMidletInstanceRegistry.get(instanceId);
    		}
    	}
    	return null;
	}

    
    /**
     * Returns the first registered instance whose stored suite is still attached and whose suite
     * name, vendor and class name at the stored index all match. Entries whose suite is no longer
     * attached are skipped, and -1 is returned when nothing matches.
     */
    int getMidletInstanceId(String suiteName, String vendor, String className) {
    	Enumeration e = fMidletInstanceRegistry.keys();
    	while (e.hasMoreElements()) {
    		Integer instanceId = (Integer) e.nextElement();
    		MidletInstance instance = (MidletInstance) fMidletInstanceRegistry.get(instanceId);
    		MidletSuiteInfo suiteInfo = MidletStorage.getAttachedMidlet(instance.fMidletSuiteId);
    		if (suiteInfo != null && suiteInfo.getSuiteName().equals(suiteName) && suiteInfo.getVendor().equals(vendor) && 
    			suiteInfo.getMIDletClassName(instance.fMidletIndex).equals(className))
    			return instanceId.intValue();
    	}
    	return -1;
	}


	/**
	 * Removes at most one entry; an id with no entry, such as -1, leaves the registry unchanged.
	 */
	private void removeInstance(int midletInstanceId) {
    	Enumeration e = fMidletInstanceRegistry.keys();
    	while (e.hasMoreElements()) {
    		Integer instanceId = (Integer) e.nextElement();
    		if (instanceId.intValue() == midletInstanceId) {
    			fMidletInstanceRegistry.remove(instanceId);
    			break;
    		}
    	}
	}

	
	// We use the MidletSuiteLauncher to shutdown the midlet.
    private void handleDestroyMIDletRequest(int messageId) throws IOException {
    	// get the midlet instance id
    	int midletInstanceId = fInputStream.readInt();
    	// get the midlet instance
    	MidletInstance instance = getMidletInstance(midletInstanceId);
    	// assume success
    	int returnValue = 0;
    	// Unknown instance ids get 4100. Any exception during lookup or shutdown gets 255,
    	// including a suite that is no longer attached.
    	if (instance != null) {
    		// get the MIDlet suite
		   	MidletSuiteInfo suiteInfo = MidletStorage.getAttachedMidlet(instance.fMidletSuiteId);
		   	// destroy the midlet
		   	try {
				String midletClassName = suiteInfo.getMIDletClassName(instance.fMidletIndex);
				// The registry entry stays here; it is removed when the launcher reports the
				// shutdown through midletShuttingDown.
				MidletSuiteLauncher.getDefault().shutdownMidlet(suiteInfo.getSuiteName(), suiteInfo.getVendor(), midletClassName);
			} catch (Exception e) {
				returnValue = 255;
			}
    	} else {
    		// return an error
    		returnValue = 4100;
    	} 

    	// return the response
    	synchronized (fOutputStream) {
			fOutputStream.writeInt(messageId);
			fOutputStream.writeInt(3); 
			fOutputStream.writeInt(returnValue);
    	}
	}    
    
    // We use the MidletSuiteLauncher to pause the midlet.
    private void handlePauseMIDletRequest(int messageId) throws IOException {
    	// get the midlet instance id
    	int midletInstanceId = fInputStream.readInt();
    	// get the midlet instance
    	MidletInstance instance = getMidletInstance(midletInstanceId);
    	// assume success
    	int returnValue = 0;
    	// Same lookup and status scheme as destroy: 4100 for an unknown id, 255 if anything
    	// throws.
    	if (instance != null) {
    		// get the MIDlet suite
		   	MidletSuiteInfo suiteInfo = MidletStorage.getAttachedMidlet(instance.fMidletSuiteId);
		   	// pause the midlet
		   	try {
				String midletClassName = suiteInfo.getMIDletClassName(instance.fMidletIndex);
				// Pause is addressed by suite name, vendor and class name, not by instance id.
				MidletSuiteLauncher.getDefault().pauseMidlet(suiteInfo.getSuiteName(), suiteInfo.getVendor(), midletClassName);
			} catch (Exception e) {
				e.printStackTrace();
				returnValue = 255;
			}
    	} else {
    		// return an error
    		returnValue = 4100;
    	} 

    	// return the response
    	synchronized (fOutputStream) {
    		fOutputStream.writeInt(messageId);
			fOutputStream.writeInt(4); 
			fOutputStream.writeInt(returnValue);
    	}
	} 
    
    
    // We use the MidletSuiteLauncher to resume the midlet.
    private void handleResumeMIDletRequest(int messageId) throws IOException {
    	// get the midlet instance id
    	int midletInstanceId = fInputStream.readInt();
    	// get the midlet instance
    	MidletInstance instance = getMidletInstance(midletInstanceId);
    	// assume success
    	int returnValue = 0;
    	// Same lookup and status scheme as destroy and pause.
    	if (instance != null) {
    		// get the MIDlet suite
		   	MidletSuiteInfo suiteInfo = MidletStorage.getAttachedMidlet(instance.fMidletSuiteId);
		   	// resume the midlet
		   	try {
				String midletClassName = suiteInfo.getMIDletClassName(instance.fMidletIndex);
				MidletSuiteLauncher.getDefault().resumeMidlet(suiteInfo.getSuiteName(), suiteInfo.getVendor(), midletClassName);
			} catch (Exception e) {
				e.printStackTrace();
				returnValue = 255;
			}
    	} else {
    		// return an error
    		returnValue = 4100;
    	} 

    	// return the response
    	synchronized (fOutputStream) {
    		fOutputStream.writeInt(messageId);
			fOutputStream.writeInt(5); 
			fOutputStream.writeInt(returnValue);
    	}
	} 
    
    // We use the MidletSuiteLauncher to activate the midlet.
    private void handleToForegroundRequest(int messageId) throws IOException {
    	// get the midlet instance id
    	int midletInstanceId = fInputStream.readInt();
    	// get the midlet instance
    	MidletInstance instance = getMidletInstance(midletInstanceId);
    	System.err.println("Received toForeground request for midlet instance ID: "+midletInstanceId);
    	// assume success
    	int returnValue = 0;

    	if (instance != null) {
    		System.err.println("toForeground midlet index: "+instance.fMidletIndex);
    		System.err.println("toForeground midlet suite id: "+instance.fMidletSuiteId);
    		// get the MIDlet suite
		   	MidletSuiteInfo suiteInfo = MidletStorage.getAttachedMidlet(instance.fMidletSuiteId);
		   	// activate the midlet
		   	try {
				String midletClassName = suiteInfo.getMIDletClassName(instance.fMidletIndex);
				// Unlike the other calls, activation takes the suite info object itself rather
				// than its name and vendor.
				MidletSuiteLauncher.getDefault().activateMidlet(suiteInfo, midletClassName);
			} catch (Exception e) {
				e.printStackTrace();
				returnValue = 255;
			}
    	} else {
    		// return an error
    		returnValue = 4100;
    	} 

    	// return the response
    	synchronized (fOutputStream) {
    		fOutputStream.writeInt(messageId);
			fOutputStream.writeInt(6); 
			fOutputStream.writeInt(returnValue);
    	}
	} 
    
    
    // We use the MidletSuiteLauncher to send the midlet to the background.
    private void handleToBackgroundRequest(int messageId) throws IOException {
    	// get the midlet instance id
    	int midletInstanceId = fInputStream.readInt();
    	// get the midlet instance
    	MidletInstance instance = getMidletInstance(midletInstanceId);
    	// assume success
    	int returnValue = 0;
    	
    	// Same lookup and status scheme as the other instance requests.
    	if (instance != null) {
    		// get the MIDlet suite
		   	MidletSuiteInfo suiteInfo = MidletStorage.getAttachedMidlet(instance.fMidletSuiteId);
		   	// send the midlet to the background
		   	try {
				String midletClassName = suiteInfo.getMIDletClassName(instance.fMidletIndex);
				MidletSuiteLauncher.getDefault().sendMidletToBackground(suiteInfo.getSuiteName(), suiteInfo.getVendor(), midletClassName);
			} catch (Exception e) {
				e.printStackTrace();
				returnValue = 255;
			}
    	} else {
    		// return an error
    		returnValue = 4100;
    	} 

    	// return the response
    	synchronized (fOutputStream) {
    		fOutputStream.writeInt(messageId);
			fOutputStream.writeInt(7); 
			fOutputStream.writeInt(returnValue);
    	}
	} 
    
    
    // We extract information from the MidletInstances.
    private void handleGetRunningInstancesRequest(int messageId) throws IOException {
    	
    	// collect the running instances
    	MidletInstance midletInstance;
    	// Three parallel arrays share index i. Registry {0 to suite 5 index 1, 3 to suite 7 index
    	// 0} gives indexes [1,0], suite ids [5,7] and instance ids [0,3], in whatever order the
    	// Hashtable enumerates them.
    	int[] midletIndexes = new int[fMidletInstanceRegistry.size()];
    	long[] midletSuiteIds = new long[fMidletInstanceRegistry.size()];
    	int[] midletInstanceIds = new int[fMidletInstanceRegistry.size()];
    	Enumeration e = fMidletInstanceRegistry.keys();
    	int i=0;
    	Integer midletInstanceId;
    	while (e.hasMoreElements()) {
    		midletInstanceId = (Integer) e.nextElement();
    		midletInstance = (MidletInstance) fMidletInstanceRegistry.get(midletInstanceId);
    		midletIndexes[i] = midletInstance.fMidletIndex;
    		midletSuiteIds[i] = midletInstance.fMidletSuiteId;   
    		midletInstanceIds[i++] = midletInstanceId.intValue();
    	}
    	
    	// return the response
    	synchronized (fOutputStream) {
    		// The reply lists every registry entry, not only MIDlets the launcher reports as
    		// running.
    		fOutputStream.writeInt(messageId);
			fOutputStream.writeInt(8); 
			fOutputStream.writeIntArray(midletIndexes);
			fOutputStream.writeLongArray(midletSuiteIds);
			fOutputStream.writeIntArray(midletInstanceIds);
    	}
	}

	protected void shutdown() {
		// Closes the input stream, then the output stream, then the socket, all in one try. An
		// IOException skips the remaining closes, and fSocket is cleared either way.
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

	protected String getName() {
		return "Prosyst Communications Service";
	}
  
    

	// We send out notification when a midlet is shut down, paused or resumed.
	public boolean midletSuiteLaunching(String midletSuiteName, String midletSuiteVendor) {
		// Returns true for every suite without inspecting the arguments.
		return true;
	}

	public void midletSuiteShuttingDown(String midletSuiteName,
			String midletSuiteVendor) {
	}

	public void midletSuiteExit(String midletSuiteName, String midletSuiteVendor) {
	}
	
	public boolean midletLaunching(String midletSuiteName,
			String midletSuiteVendor, String midletClassName) {
		// Returns true for every MIDlet without inspecting the arguments.
		return true;
	}

	public void midletLaunched(String midletSuiteName, String midletSuiteVendor,
			String midletClassName) {
	}

	public void midletShuttingDown(String midletSuiteName,
			String midletSuiteVendor, String midletClassName) {
		// No stream exists before the first connection, so the event is dropped then.
		if (fOutputStream == null) return;
		try {
			synchronized(fOutputStream){
				// Lookup and removal happen under the stream lock, together with the write. If no
				// instance matches, -1 is sent and nothing is removed.
				int midletInstanceId = getMidletInstanceId(midletSuiteName, midletSuiteVendor, midletClassName);
				removeInstance(midletInstanceId);
				
				fOutputStream.writeInt(fNextMessageId++);
				// Operation 9 carries only the instance id.
				fOutputStream.writeInt(9);
				fOutputStream.writeInt(midletInstanceId);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void midletSuiteUnresponsive(String midletSuiteName,
			String midletSuiteVendor) {
	}

	public void midletPaused(String midletSuiteName, String midletSuiteVendor,
			String midletClassName) {
		// Dropped before the first connection, like the other notifications.
		if (fOutputStream == null) return;
		try {
			synchronized (fOutputStream) {
				// The instance stays registered; operation 10 sends its id, or -1 when the names
				// match no entry.
				int midletInstanceId = getMidletInstanceId(midletSuiteName, midletSuiteVendor, midletClassName);
				
				fOutputStream.writeInt(fNextMessageId++);
				fOutputStream.writeInt(10);
				fOutputStream.writeInt(midletInstanceId);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void midletResumed(String midletSuiteName, String midletSuiteVendor,
			String midletClassName) {
		// Dropped before the first connection.
		if (fOutputStream == null) return;
		try {
			synchronized(fOutputStream) {
				// Operation 11 sends the id the same way as the pause notification.
				int midletInstanceId = getMidletInstanceId(midletSuiteName, midletSuiteVendor, midletClassName);
				
				fOutputStream.writeInt(fNextMessageId++);
				fOutputStream.writeInt(11);
				fOutputStream.writeInt(midletInstanceId);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}



	/**
	 * Sends operation 12 with the same field layout as an incoming start request: int index, long
	 * suite id, then an empty argument array. Returns false before any connection exists or when
	 * the write throws, and true once the frame is written.
	 */
	boolean sendStartMidletRequest(MidletSuiteInfo suiteInfo,
			String midletClassName, String splashUrl) {
		
		if (fOutputStream == null) return false;
		
		try {
			synchronized (fOutputStream) {
				long midletSuiteId = suiteInfo.getAttachedMidletId();
				// The index comes from the suite's JAD order for this class name.
				int midletIndex = suiteInfo.getMidletJadIndex(midletClassName);
				
				fOutputStream.writeInt(fNextMessageId++);
				fOutputStream.writeInt(12);
				fOutputStream.writeInt(midletIndex);
				fOutputStream.writeLong(midletSuiteId);
				fOutputStream.writeStringArray(new String[0]);
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Turns a missing class into NoClassDefFoundError. This unchecked error propagates out of
	 * initialize instead of being returned as null.
	 */
	static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
