/*
 * Carries one int listener type, one of the two constants, across a stream: writeToStream writes
 * it as a four-byte int and readFromStream reads it back, so the no-argument constructor followed
 * by readFromStream rebuilds a sent request.
 */
package com.ibm.ive.midp.ams.server.requests;

import com.ibm.ive.midp.ams.core.SerializableRequest;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class RegisterRemoteListenerRequest extends SerializableRequest {
	public static final int MIDLET_SUITE_INSTALLER_LISTENER = 0;
	public static final int MIDLET_SUITE_LAUNCHER_LISTENER = 1;
	
	/**
	 * Stays 0, the installer listener value, until the constructor or readFromStream sets it.
	 */
	private int fType;
	
	public RegisterRemoteListenerRequest() {
		super();
	}
	
	/**
	 * @param type
	 */
	public RegisterRemoteListenerRequest(int type) {
		super();
		fType = type;
	}

	public int getType() {
		return fType;
	}
	
	public void writeToStream(DataOutputStream os) throws IOException {

		os.writeInt(fType);

	}

	public void readFromStream(DataInputStream is) throws IOException {
		fType = is.readInt();
	}


}
