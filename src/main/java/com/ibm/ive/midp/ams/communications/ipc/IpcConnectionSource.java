/*
 * Accepts client connections on the well-known server queues, which the constructor opens together
 * with one shared input stream and one shared output stream. acceptAndOpen reads command ints
 * until a connection request arrives. Show-UI and shutdown commands found along the way are queued
 * as commands, and launch commands are handled inline. It then reads a ConnectionRequest, opens a
 * per-client IpcConnection from its IDs, and replies with a finished frame that echoes the request
 * so the client knows the connection succeeded.
 */
package com.ibm.ive.midp.ams.communications.ipc;

import com.ibm.ive.logging.Logger;
import com.ibm.ive.midp.MidpMsg;
import com.ibm.ive.midp.ams.communications.IConnection;
import com.ibm.ive.midp.ams.communications.IConnectionSource;
import com.ibm.ive.midp.ams.core.SerializableRequest;
import com.ibm.ive.midp.ams.data.MidletSuiteInfo;
import com.ibm.ive.midp.ams.server.AmsApplication;
import com.ibm.ive.midp.ams.server.MidletStorage;
import com.ibm.ive.midp.ams.server.MidletSuiteLauncher;
import com.ibm.ive.midp.ams.server.commands.ShowUiCommand;
import com.ibm.ive.midp.ams.server.commands.ShutdownCommand;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class IpcConnectionSource implements IConnectionSource {
	private IConnection fConnection;
	private DataInputStream fDataInputStream;
	private DataOutputStream fDataOutputStream;

	public IpcConnectionSource() throws IOException {
		fConnection = IpcConnection.createServerSideNamedQueue();
		fDataInputStream = fConnection.openDataInputStream();
		fDataOutputStream = fConnection.openDataOutputStream();
	}
	

	
	/**
	 * Same argument format as the dispatcher's launch handling: a length byte, then UTF-8
	 * "key=vendor,name". For example "k=V,N" launches vendor "V", suite "N".
	 */
	void handleLaunchRequest() throws IOException {
		int len = fDataInputStream.readByte();
		byte[] bytes = new byte[len];
		fDataInputStream.readFully(bytes);
		String arg = new String(bytes, 0, bytes.length, "UTF-8"); 
		int loc = arg.indexOf('=');
		// check to make sure that we got an arg and that there's something 
		// after the '='
		if (loc == -1 || (loc + 1) == arg.length()) {
			Logger.getDefault().log(MidpMsg.getString("UEIHandler.error.invalidSuiteArg", arg));
			return;
		}
		String value = arg.substring(loc + 1);
		loc = value.indexOf(',');
		// check that we got a comma and there's something after it
		if (loc == -1 || (loc + 1) == value.length()) {
			Logger.getDefault().log(MidpMsg.getString("UEIHandler.error.invalidSuiteArg", value));
			return;
		}
		String vendor = value.substring(0, loc);
		String name = value.substring(loc + 1);
		MidletSuiteInfo msi = MidletStorage.get(vendor, name);
		if (msi == null) {
			Logger.getDefault().log(MidpMsg.getString("UEIHandler.error.suiteNotInstalled"));
			return;
		}
		MidletSuiteLauncher.getDefault().launchMidletSuite(msi, null, null);
	}


	void waitForNextConnectionRequest() throws IOException {
		while(true) {
			// An unrecognised command throws IOException, which ends this accept attempt.
			int cmd = fDataInputStream.readInt();
			switch (cmd) {
				case 16909056 : // connection request follows
					return;
				case 16909058 : // show UI
					AmsApplication.getDefault().getCommandManager().add(new ShowUiCommand());
					break;
				case 16909059 : // shutdown
					AmsApplication.getDefault().getCommandManager().add(new ShutdownCommand());
					break;
				case 16909060 : // launch a suite
					handleLaunchRequest();
					break;
				default :
					throw new IOException();
			}
		}
		
	}
	public IConnection acceptAndOpen() throws IOException {
		waitForNextConnectionRequest();
		// The body after the connection code is expected to be a ConnectionRequest; any other
		// request type fails the cast.
		ConnectionRequest request = (ConnectionRequest) SerializableRequest.readNextRequest(fDataInputStream);
		int processId = request.getProcessId();
		int inputQueueId = request.getInputQueueId();
		int outputQueueId = request.getOutputQueueId();
		// attempt to open a connection to the incoming IPC message queues
		IpcConnection connection;
		try {
			// The IDs are swapped: the client's output queue becomes this side's input, and the
			// client's input becomes this side's output.
			connection = new IpcConnection(processId, outputQueueId, inputQueueId);
			// return a completion packet so we know we connected
			fDataOutputStream.writeInt(16909057);
			fDataOutputStream.writeInt(request.getSerializableRequestID());
			request.writeRequest(fDataOutputStream);
			fDataOutputStream.flush();
			return connection;
		} catch (IOException e) {
			// If opening the queues or writing the reply fails, the trace is printed and null is
			// returned instead of a connection.
			e.printStackTrace();
			return null;
		}
		
	}

	/**
	 * Closes the shared streams before the underlying server queues.
	 */
	public void close() throws IOException {
		if (fDataInputStream != null)
			fDataInputStream.close();
		if (fDataOutputStream != null)
			fDataOutputStream.close();
		if (fConnection != null)
			fConnection.close();		
	}

}
