/*
 * Reports a change in the life cycle of a midlet suite or midlet, using one of the nine EVENT_
 * codes together with the suite name, vendor name and midlet class name. The three-argument
 * constructor sets the class name to an empty string. The fields are written and read as one int
 * followed by three UTF strings, in the same order both ways.
 */
package com.ibm.ive.midp.ams.client.requests;

import com.ibm.ive.midp.ams.core.SerializableRequest;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class NotifyMidletSuiteLauncherEventRequest extends SerializableRequest {
	public static final int EVENT_MIDLET_SUITE_LAUNCHING = 0;
	public static final int EVENT_MIDLET_SUITE_SHUTTING_DOWN = 1;
	public static final int EVENT_MIDLET_SUITE_EXIT = 2;
	public static final int EVENT_MIDLET_LAUNCHING = 3;
	public static final int EVENT_MIDLET_LAUNCHED = 4;
	public static final int EVENT_MIDLET_PAUSED = 5;
	public static final int EVENT_MIDLET_RESUMED = 6;
	public static final int EVENT_MIDLET_SHUTTING_DOWN = 7;
	public static final int EVENT_MIDLET_SUITE_UNRESPONSIVE = 8;
	
	/**
	 * Holds one of the EVENT_ constants above. No range check is made, so any int passes through
	 * serialization unchanged.
	 */
	private int fEvent;
	private String fSuiteName;
	private String fVendorName;
	private String fClassName;
	
	public NotifyMidletSuiteLauncherEventRequest() {
	}
	
	public NotifyMidletSuiteLauncherEventRequest(int event, String suiteName, String vendorName, String className) {
		fEvent = event;
		fSuiteName = suiteName;
		fVendorName = vendorName;
		fClassName = className;
	}
	
	public NotifyMidletSuiteLauncherEventRequest(int event, String suiteName, String vendorName) {
		this(event, suiteName, vendorName, "");
	}
	
	
	public int getEvent() {
		return fEvent;
	}
	public String getSuiteName() {
		return fSuiteName;
	}
	public String getVendorName() {
		return fVendorName;
	}
	public String getClassName() {
		return fClassName;
	}

	
	/**
	 * Each string goes through writeUTF, so none may be null. The default constructor leaves them
	 * null, so an instance built that way must be filled by readFromStream before it is written.
	 */
	public void writeToStream(DataOutputStream stream) throws IOException {
		stream.writeInt(fEvent);
		stream.writeUTF(fSuiteName);
		stream.writeUTF(fVendorName);
		stream.writeUTF(fClassName);		
	}

	public void readFromStream(DataInputStream stream) throws IOException {
		fEvent = stream.readInt();
		fSuiteName = stream.readUTF();
		fVendorName = stream.readUTF();
		fClassName = stream.readUTF();
	}

}
