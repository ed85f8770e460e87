/*
 * Runs a ConnectionListener over a server-side IpcConnectionSource. initialize builds both, run
 * blocks inside the listener, and shutdown stops it.
 */
package com.ibm.ive.midp.ams.communications.ipc;

import com.ibm.ive.midp.ams.communications.ConnectionListener;
import com.ibm.ive.midp.ams.server.AmsApplication;
import com.ibm.ive.midp.ams.server.service.Service;

import java.io.IOException;

public class IpcCommunicationService extends Service {

	private ConnectionListener fConnectionListener;

		protected void initialize() {
		try {
			IpcConnectionSource ics = new IpcConnectionSource();
			fConnectionListener = new ConnectionListener(AmsApplication.getDefault(), ics);
		} catch (IOException e) {
			// If the server queues cannot be created, the error is only printed, and run and
			// shutdown then do nothing.
			e.printStackTrace();
		}
	}
	protected void run() {
		if (fConnectionListener != null) {
			fConnectionListener.run();
		}
	}

	protected void shutdown() {
		if (fConnectionListener != null) {
			fConnectionListener.shutdown();
		}
	}

	protected String getName() {
		return "AMS-Core-IpcCommunicationService";
	}

	
}
