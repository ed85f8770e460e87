/*
 * Carries an event code and two integer arguments as a request that writes itself to a data
 * stream, and reads itself back, as three 32-bit ints.
 */
package com.ibm.ive.midp.ams.client.requests;

import com.ibm.ive.midp.ams.core.SerializableRequest;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class NotifyEventRequest extends SerializableRequest {
	private int fEvent;
	private int fArg1;
	private int fArg2;
	
	public NotifyEventRequest() {
	}
	
	public NotifyEventRequest(int event, int arg1, int arg2) {
		fEvent = event;
		fArg1 = arg1;
		fArg2 = arg2;
	}
	
	public int getEvent() {
		return fEvent;
	}
	
	public int getArg1() {
		return fArg1;
	}
	
	public int getArg2() {
		return fArg2;
	}
	
	/**
	 * The order of the fields here must match readFromStream, because the stream carries no tags
	 * and a reordering would misread every value.
	 */
	public void writeToStream(DataOutputStream stream) throws IOException {
		stream.writeInt(fEvent);
		stream.writeInt(fArg1);
		stream.writeInt(fArg2);
	}

	public void readFromStream(DataInputStream stream) throws IOException {
		fEvent = stream.readInt();
		fArg1 = stream.readInt();
		fArg2 = stream.readInt();
	}

}
