/*
 * Reports a MIDlet event as a suite name, a vendor name, a class name and an int event code,
 * written and read in that order. The constructors replace null names with empty strings so that
 * all three can be written.
 */
package com.ibm.ive.midp.ams.server.requests;

import com.ibm.ive.midp.ams.core.SerializableRequest;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class NotifyMidletEventRequest extends SerializableRequest {
	/**
	 * These are the event codes stored in fEvent. The int is passed through as given, so values
	 * outside zero to six are also written and read.
	 */
	public static final int
		MIDLET_LAUNCHING = 0,
		MIDLET_LAUNCHED = 1,
		MIDLET_PAUSED = 2,
		MIDLET_RESUMED = 3,
		MIDLET_SUITE_LAUNCH = 4,
		MIDLET_SHUTDOWN = 5,
		MIDLET_SUITE_SHUTDOWN = 6;

    /**
     * These fields are package-private, so code in the same package can reach them without the
     * getters.
     */
    String fSuiteName;
    String fVendorName;
    String fClassName;
    int fEvent;
    
    public NotifyMidletEventRequest() {
    }
    
    public NotifyMidletEventRequest(String suitName, String vendorName, String className, int event) {
        fSuiteName = suitName==null?"":suitName;
        fVendorName = vendorName==null?"":vendorName;
        fClassName = className==null?"":className;
        fEvent = event;
    }
    
    public NotifyMidletEventRequest(String suitName, String vendorName, int event) {
        // This form omits the class name, which goes out as a zero-length string.
        this(suitName, vendorName, "", event);
    }

    public void writeToStream(DataOutputStream ostream) throws java.io.IOException {
        ostream.writeUTF(fSuiteName);
        ostream.writeUTF(fVendorName);
        ostream.writeUTF(fClassName);
        ostream.writeInt(fEvent);
    }

    public void readFromStream(DataInputStream istream) throws java.io.IOException {
        fSuiteName = istream.readUTF();
        fVendorName = istream.readUTF();
        fClassName = istream.readUTF();
        fEvent = istream.readInt();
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

    public int getEvent() {
        return fEvent;
    }
}
