/*
 * Reports an installer outcome for a midlet suite: install failed, installed or uninstalled. It
 * carries a status code, a message, a notify URL and whether the install was an update. All public
 * constructors pass through one private constructor that fills in the defaults. The no-argument
 * constructor only creates an empty suite info for readFromStream to fill. The serialized form is
 * the suite info first, then the other fields in a fixed order.
 */
package com.ibm.ive.midp.ams.client.requests;

import com.ibm.ive.midp.ams.core.SerializableRequest;
import com.ibm.ive.midp.ams.data.MidletSuiteInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class NotifyMidletSuiteInstallerEventRequest extends SerializableRequest {

	public static final int EVENT_INSTALL_FAILED = 0;
	public static final int EVENT_INSTALLED = 1;
	public static final int EVENT_UNINSTALLED = 2;
	
	private MidletSuiteInfo fInfo;
	private int 			fEvent;
	private String 			fMessage;
	private String 			fNotifyURL;	
	private int 			fStatus;
	private boolean 			fIsAnUpdate;
		
	/**
	 * A null message or URL becomes an empty string, because the writeUTF calls in writeToStream
	 * throw on null.
	 */
	private NotifyMidletSuiteInstallerEventRequest(int event, MidletSuiteInfo info, boolean isAnUpdate, int status, String message, String notifyURL) {
		fEvent = event;
		fStatus = status;
		fMessage = (message == null) ? "" : message;
		fNotifyURL = (notifyURL == null) ? "" : notifyURL;
		fInfo = info;
		fIsAnUpdate = isAnUpdate;	
	}
	
	public NotifyMidletSuiteInstallerEventRequest() {
		fInfo = new MidletSuiteInfo();
	}
	
	public NotifyMidletSuiteInstallerEventRequest(int event, MidletSuiteInfo info, boolean isAnUpdate) {
		this(event, info, isAnUpdate, 0, "", "");
	}
	
	public NotifyMidletSuiteInstallerEventRequest(int event, MidletSuiteInfo info) {
		this(event, info, false, 0, "", "");
	}
	
	/**
	 * Used when there is no suite to describe, such as a failed install. An empty MidletSuiteInfo
	 * is supplied so that fInfo is not null when it is serialized.
	 */
	public NotifyMidletSuiteInstallerEventRequest(int event, int status, String message, String notifyURL) {
		this(event, new MidletSuiteInfo(), false, status, message, notifyURL);
	}
	
	
	public MidletSuiteInfo getInfo() { return fInfo; }
	public int getEvent() { return fEvent; }
	public String getMessage() { return fMessage; }
	public String getNotifyUrl() { return fNotifyURL; }
	public int getStatus() { return fStatus; }
	public boolean isAnUpdate() { return fIsAnUpdate; }
	
	public void writeToStream(DataOutputStream stream) throws IOException {
		fInfo.writeToStream(stream);
		stream.writeInt(fEvent);
		stream.writeUTF(fMessage);
		stream.writeUTF(fNotifyURL);
		stream.writeInt(fStatus);
		stream.writeBoolean(fIsAnUpdate);
	}

	/**
	 * This reads into the existing fInfo, so the instance must come from a constructor that set
	 * it. The field order mirrors writeToStream.
	 */
	public void readFromStream(DataInputStream stream) throws IOException {
		fInfo.readFromStream(stream);
		fEvent = stream.readInt();
		fMessage = stream.readUTF();
		fNotifyURL = stream.readUTF();
		fStatus = stream.readInt();
		fIsAnUpdate = stream.readBoolean();
	}

}
