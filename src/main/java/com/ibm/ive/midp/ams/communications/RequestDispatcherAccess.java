/*
 * Keeps one request dispatcher for each entity, keyed by Entity.getCurrentEntity(), and chooses
 * how that dispatcher reaches the AMS. createDispatcher builds it through create. create tries, in
 * order, a local dispatcher when the AMS runs here, the isolation-mode dispatcher, an IPC
 * handshake or socket connection, and finally launches a new AMS. createDispatcher then registers
 * the caller with the AMS. getDispatcher later returns the stored dispatcher for the same entity.
 * The chosen mode is kept in one static field shared by all entities.
 */
package com.ibm.ive.midp.ams.communications;

import com.ibm.ive.logging.Logger;
import com.ibm.ive.midp.MidletEntity;
import com.ibm.ive.midp.ams.communications.ipc.ConnectionRequest;
import com.ibm.ive.midp.ams.communications.ipc.IpcConnection;
import com.ibm.ive.midp.ams.communications.socket.AmsSocketConnection;
import com.ibm.ive.midp.ams.core.IExecutionContext;
import com.ibm.ive.midp.ams.core.IRequest;
import com.ibm.ive.midp.ams.core.IRequestDispatcher;
import com.ibm.ive.midp.ams.midlet.execution.MidletManager;
import com.ibm.ive.midp.ams.server.AmsApplication;
import com.ibm.ive.midp.ams.server.requests.PingRequest;
import com.ibm.ive.midp.ams.server.requests.RegisterConnectionRequest;
import com.ibm.oti.lang.Entity;

import java.io.IOException;
import java.util.Hashtable;

public class RequestDispatcherAccess {
	/**
	 * Maps each entity to its dispatcher. Hashtable rejects null keys and values.
	 */
	private static Hashtable gDispatchers = new Hashtable();
	
	/**
	 * The last mode chosen by create: 0 for local, 1 for socket, 2 for IPC, 3 for isolation. After
	 * a launch it takes the launcher's mode. Each create overwrites it for every entity.
	 */
	private static int gCommunicationMode;
	
	/**
	 * Returns the request dispatcher for the current entity. It will throw an IllegalStateException if it has not been set for this entity.
	 * 
	 * @return The request dispatcher of the current entity.
	 */
	public static IRequestDispatcher getDispatcher() {
		// The lookup uses the current entity, so this must run in the same entity that called
		// createDispatcher.
		IRequestDispatcher dispatcher = (IRequestDispatcher)gDispatchers.get(Entity.getCurrentEntity());
		if (dispatcher == null)
			throw new IllegalStateException();
		return dispatcher; 
	}
	
	private static void setDispatcher(IRequestDispatcher dispatcher) {
		gDispatchers.put(Entity.getCurrentEntity(), dispatcher);
	}
	
	private static IRequestDispatcher create(IExecutionContext context) {
		IRequestDispatcher requestDispatcher;

		// connect to ams if we can
		if (AmsApplication.getDefault().isRunning()) {
			gCommunicationMode = 0;
			requestDispatcher =
				new LocalRequestDispatcher(context);
			setDispatcher(requestDispatcher);
			return requestDispatcher;
		}
		String isolationMode = System.getProperty("LcduiIsolationExecutionMode");
		if ((isolationMode != null) && "true".equals(isolationMode)) {
			gCommunicationMode = 3;
			requestDispatcher = new IsolationModeRequestDispatcher(context);
			setDispatcher(requestDispatcher);
			return requestDispatcher;
		}
		if (Communications.getDefault().getCommunicationMode() == 2) {
			gCommunicationMode = 2;
			try {
				// Handshake: a ConnectionRequest naming this client's own queue pair is sent
				// synchronously over a client-side AMS connection. That connection is then closed,
				// and the named queue becomes the dispatcher's connection.
				final IConnection handshakeConnection = 
					IpcConnection.createClientSideAmsConnection();
				final MidletEntity mEntity = (MidletEntity)Entity.getCurrentEntity();

				MidletManager midletManager = mEntity.getMidletManager(); 
				String vendorName = null;			
				String suiteName = null;
				

				// Without a MidletManager, the queue is created with null suite and vendor names.
				if (midletManager != null) {
					suiteName = midletManager.getSuiteName();
					vendorName = midletManager.getVendorName();
				}
				

				final IpcConnection ipcConnection = 
					(IpcConnection) IpcConnection.createClientSideNamedQueue(suiteName, vendorName);
				
				final ConnectionRequest crq = new ConnectionRequest(
					context.getContextID(),
					ipcConnection.getInputQueueID(), 
					ipcConnection.getOutputQueueID());
				//don't start listening for connection. just wait to get
				//reply with other queue info.
				final IRequestDispatcher handshakeDispatcher = new 
					SerializingRequestDispatcher(context, handshakeConnection);
				handshakeDispatcher.sendSyncRequest(crq);
				handshakeConnection.close();
				requestDispatcher = new 
					SerializingRequestDispatcher(context, ipcConnection);
				setDispatcher(requestDispatcher);
				return requestDispatcher;
			} catch (IOException e) {
				// Only an IOException falls through to launching a new AMS. Any other exception
				// leaves create.
				Logger.getDefault().log(
					"Unable to connect to AMS. Launching AMS on localhost.");
			}
		} else {// socket comm
			gCommunicationMode = 1;
			String amsHostName = System.getProperty("AmsServerHostName");
			
			// A remote host is tried only when AmsServerHostName is non-empty. Any failure,
			// including the ping, falls back to a local socket connection.
			if (amsHostName != null && amsHostName.length() > 0) {
				try {
					IConnection conn = new AmsSocketConnection(amsHostName);					
					requestDispatcher =
						new SerializingRequestDispatcher(context, conn);
					setDispatcher(requestDispatcher);
					// The synchronous ping confirms that the AMS answers. If it throws, the catch
					// below moves on to the next option.
					requestDispatcher.sendSyncRequest(new PingRequest());
					return requestDispatcher;
				} catch (Exception e) {
					Logger.getDefault().log(
						"Unable to connect to AMS on server: " + amsHostName + 
						". Establishing local connection.");
				}
			}


			try {
				IConnection conn = new AmsSocketConnection();
				requestDispatcher =
					new SerializingRequestDispatcher(context, conn);
				setDispatcher(requestDispatcher);
				requestDispatcher.sendSyncRequest(new PingRequest());
				return requestDispatcher;
			} catch (Exception e) {
				Logger.getDefault().log(
					"Unable to connect to AMS. Launching AMS on localhost.");
			}
		}

		// couldnt find ams, start a new one
		Communications comm = Communications.getDefault();
		// launch retries up to 100 times with a 200 ms sleep after each failed attempt, so this
		// can block for about 20 seconds before returning null.
		requestDispatcher = comm.launch(context);
		
		setDispatcher(requestDispatcher);
		
		gCommunicationMode = comm.getCommunicationMode();
		if (requestDispatcher == null) {
			Logger.getDefault().log(
				"Unable to launch AMS on localhost.");
			throw new RuntimeException("Unable to launch AMS.");
		}
		
		return requestDispatcher;
	}

	public static IRequestDispatcher createDispatcher(IExecutionContext context) {
		if( context == null)
			throw new IllegalArgumentException();
		// A second call from an entity that already has a dispatcher gets null here and throws
		// IllegalStateException, rather than replacing the existing dispatcher.
		IRequestDispatcher requestDispatcher = gDispatchers.get(Entity.getCurrentEntity()) != null ?
			null : create(context);
		if( requestDispatcher == null)
			throw new IllegalStateException();

		//Registered synchronously, before any other request is sent.
		IRequest request;
		// Registration is sent synchronously before the dispatcher is returned, so it comes before
		// any other request. An AmsApplication context registers only while the default AMS is not
		// running.
		if (!(context instanceof AmsApplication)) {
			request = new RegisterConnectionRequest(context.getAppName(), context.getVendorName());
			requestDispatcher.sendSyncRequest(request);
		} else {
			if (!AmsApplication.getDefault().isRunning()) {
				request =  new RegisterConnectionRequest(context.getAppName(), context.getVendorName());
				requestDispatcher.sendSyncRequest(request);				
			}
		}
		return requestDispatcher;
	}
	
	public static int getAmsCommunicationMode() {
		return gCommunicationMode;
	}
	
	

}
