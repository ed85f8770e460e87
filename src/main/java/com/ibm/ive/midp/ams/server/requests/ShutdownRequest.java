package com.ibm.ive.midp.ams.server.requests;

import com.ibm.ive.midp.ams.core.SerializableRequest;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Carries no payload; writeToStream and readFromStream must stay empty together so both ends agree
 * on zero bytes.
 */
public class ShutdownRequest extends SerializableRequest {
	
	public ShutdownRequest() {
		super();
	}

	public void writeToStream(DataOutputStream os) throws IOException {
		// There is actually no data to write here
		return;
	}

	public void readFromStream(DataInputStream is) throws IOException {
		// There is actually no data to read here
		return;
	}

}
