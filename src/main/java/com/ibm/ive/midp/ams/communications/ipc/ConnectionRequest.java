/*
 * Carries a process ID and two queue IDs used to open a per-client IPC connection. writeToStream
 * and readFromStream must keep the same order of three ints.
 */
package com.ibm.ive.midp.ams.communications.ipc;

import com.ibm.ive.midp.ams.core.SerializableRequest;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ConnectionRequest extends SerializableRequest {
	/**
	 * The queue IDs are named from the sender's side: IpcConnectionSource reads from
	 * fOutputQueueId and writes to fInputQueueId.
	 */
	int fProcessId;
	int fInputQueueId;
	int fOutputQueueId;

	public ConnectionRequest() {
		super();
	}
	
	public ConnectionRequest(int processId, int inputQueueId, int outputQueueId) {
		super();
		fProcessId = processId;
		fInputQueueId = inputQueueId;
		fOutputQueueId = outputQueueId;
	}

	public void writeToStream(DataOutputStream dos) throws IOException {
		dos.writeInt(fProcessId);
		dos.writeInt(fInputQueueId);
		dos.writeInt(fOutputQueueId);
	}

	public void readFromStream(DataInputStream dis) throws IOException {
		fProcessId = dis.readInt();
		fInputQueueId = dis.readInt();
		fOutputQueueId = dis.readInt();
	}

	/**
	 * Returns the processId.
	 * @return int
	 */
	public int getProcessId() {
		return fProcessId;
	}

	/**
	 * Returns the inputQueueId.
	 * @return int
	 */
	public int getInputQueueId() {
		return fInputQueueId;
	}

	/**
	 * Returns the outputQueueId.
	 * @return int
	 */
	public int getOutputQueueId() {
		return fOutputQueueId;
	}

}
