package com.ibm.ive.midp.ams.server.requests;

import com.ibm.ive.midp.ams.core.SerializableRequest;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A request with no payload: its class alone carries the meaning, so both stream methods write and
 * read zero bytes.
 */
public class ShowUiRequest extends SerializableRequest {

	public void writeToStream(DataOutputStream os) throws IOException {
		// There is actually no data represented here
		return;
	}

	public void readFromStream(DataInputStream is) throws IOException {
		// There is no data to read
		return;
	}

}
