package com.ibm.ive.midp.ams.communications.ipc;

/**
 * Native queue binding. Queue handles are ints, and callers here treat a handle of 0 as no queue.
 */
public class IPC {
	
	static final int WRITE_ONLY = 0;
	static final int READ_ONLY  = 1;
	
	/**
	 * Negative results from the natives. read returning -1 becomes end of stream, and write
	 * returning IPC_QUEUE_FULL is retried.
	 */
	static final int IPC_NOT_CONNECTED    = -1;
    static final int IPC_QUEUE_FULL       = -2;
    static final int IPC_QUEUE_ALREADY_EXISTED   = -3;
	static final int IPC_NEW_CONNECTION   = -4;
	static final int IPC_EXISTING_CONNECTION   = -5;
	
	/*
	 * name - name of the queue to connect to
	 * direction = WRITE_ONLY or READ_ONLY
	 * queueId - receives the queue id in its first element
	 * returns - the connection status
	 */
	static native int createNamedQueue(String name, int direction, boolean create, int[] queueId);

	static native int openQueue(int port, int id, int direction);

	static native int write(int port, byte[] buffer, int offset, int len);

	static native int read(int port, byte[] buffer, int offset, int len);

	static native boolean closeQueue(int port);

	/**
	 * Returns whether native methods for the IPC class
	 * have been implemented
	 */
	public native static boolean isSupported();  
}
