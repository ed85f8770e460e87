/*
 * Wraps a pair of native message queues, one read from and one written to, and hands out one input
 * stream and one output stream over them. A connection is built either by queue name through the
 * static factories or by process and queue IDs through the public constructor. The stream classes
 * read the queue IDs and the status fields directly from this object.
 */
package com.ibm.ive.midp.ams.communications.ipc;

import com.ibm.ive.midp.ams.communications.IConnection;
import com.ibm.oti.util.Msg;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IpcConnection implements IConnection {

	/**
	 * Zero means the queue is not open. The open methods test for it, and close resets it.
	 */
	int fInputQueue;
	int fOutputQueue;
    
    private static final int UNOPENED = 0;
    private static final int OPEN     = 1;
    private static final int CLOSED   = 2;
    
    /**
     * The stream classes check these for CLOSED (2) and then refuse to read or write.
     */
    int inputStatus  = UNOPENED;
    int outputStatus = UNOPENED;
    
    private final int MSG_SIZE=1000;
    
    private static final String AMS_READ_QUEUE_NAME="AmsMessageQueue_r";
    private static final String AMS_WRITE_QUEUE_NAME="AmsMessageQueue_w";
    
    /**
     * The server reads the "_r" queue and writes the "_w" queue, while the AMS client does the
     * reverse, so each side's write queue is the other's read queue. Only the server passes create
     * as true.
     */
    public static IConnection createServerSideNamedQueue() throws IOException { return new IpcConnection(AMS_READ_QUEUE_NAME, AMS_WRITE_QUEUE_NAME, true, false); }
    public static IConnection createClientSideAmsConnection() throws IOException { return new IpcConnection(AMS_WRITE_QUEUE_NAME, AMS_READ_QUEUE_NAME, false, true); }
    public static IConnection createClientSideNamedQueue(String inQName, String outQName) throws IOException {
    	// Example: inQName "a" and outQName "b" give the read queue "a_b_r" and the write queue
    	// "a_b_w".
    	String name = inQName + '_' + outQName;
    	return new IpcConnection(name + "_r", name + "_w", false, false); 
    }
     
    private IpcConnection(String readName, String writeName, boolean server, boolean amsConn) throws IOException { 
        int queueId[] = new int[1];
        // queueId is an out parameter; the native call stores the new queue ID in its first
        // element.
        int status = IPC.createNamedQueue(readName, IPC.READ_ONLY, server, queueId);
        if (status == IPC.IPC_NOT_CONNECTED)
            throw new IOException("Failed to create input queue.");
        fInputQueue = queueId[0];
        // For the AMS client connection an IPC_NEW_CONNECTION status is rejected, and the already
        // opened input queue is closed before throwing.
        if (amsConn && status == IPC.IPC_NEW_CONNECTION) {
            IPC.closeQueue(fInputQueue);
            throw new IOException("Failed to create output queue.");
        }
        status = IPC.createNamedQueue(writeName, IPC.WRITE_ONLY, server, queueId);
        if (status == IPC.IPC_NOT_CONNECTED) {
            IPC.closeQueue(fInputQueue);
            throw new IOException("Failed to create output queue.");      	
        }
        fOutputQueue = queueId[0];
        
        if (amsConn && status == IPC.IPC_NEW_CONNECTION) {
            IPC.closeQueue(fInputQueue); IPC.closeQueue(fOutputQueue);
            throw new IOException("Failed to create output queue.");         	
        }
    }

    public IpcConnection(int port, int inPort, int outPort) throws IOException {
        fInputQueue = IPC.openQueue(port, inPort, IPC.READ_ONLY);
        // The native open returns 0 on failure.
        if (fInputQueue==0)
	        throw new IOException("Failed to create input queue.");    
	            
        fOutputQueue = IPC.openQueue(port, outPort, IPC.WRITE_ONLY);
        if (fOutputQueue==0)
            throw new IOException("Failed to create output queue.");      
    }

    public DataInputStream openDataInputStream() throws IOException {
		return new DataInputStream(openInputStream());
	}

	public DataOutputStream openDataOutputStream() throws IOException {
		return new DataOutputStream(openOutputStream());
	}

	/**
	 * Only one input stream per connection: the status moves from UNOPENED to OPEN here, and any
	 * later call throws.
	 */
	public InputStream openInputStream() throws IOException {
		if (fInputQueue == 0)
		    throw new IOException();
		
		if (inputStatus != UNOPENED)
			throw new IOException(Msg.getString("K0192"));// stream already opened.
		
		inputStatus = OPEN;
	    
		return new IpcConnectionInputStream(this);
	}

	public OutputStream openOutputStream() throws IOException {
		if (fOutputQueue == 0)
		    throw new IOException();
		
		if (outputStatus != UNOPENED)
			throw new IOException(Msg.getString("K0192"));// stream already opened.
	    
		outputStatus = OPEN;
	    	    
		return new IpcConnectionOutputStream(this);
	}

	/**
	 * The IDs are zeroed, so a repeated close skips the native calls and later open calls throw.
	 */
	public void close() throws IOException {
		if(fInputQueue != 0) {
		    IPC.closeQueue(fInputQueue);
		    fInputQueue = 0;
		}
		
		if (fOutputQueue != 0) {
		    IPC.closeQueue(fOutputQueue);
		    fOutputQueue = 0;
		}			
	}
	
	public int getInputQueueID() {
		return fInputQueue;
	}
	
	public int getOutputQueueID() {
		return fOutputQueue;
	}

}
