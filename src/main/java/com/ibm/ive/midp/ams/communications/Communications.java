package com.ibm.ive.midp.ams.communications;

import com.ibm.ive.logging.Logger;
import com.ibm.ive.midp.MidletEntity;
import com.ibm.ive.midp.ams.communications.ipc.ConnectionRequest;
import com.ibm.ive.midp.ams.communications.ipc.IPC;
import com.ibm.ive.midp.ams.communications.ipc.IpcCommunicationService;
import com.ibm.ive.midp.ams.communications.ipc.IpcConnection;
import com.ibm.ive.midp.ams.communications.socket.AmsSocketConnection;
import com.ibm.ive.midp.ams.communications.socket.SocketCommunicationService;
import com.ibm.ive.midp.ams.core.IExecutionContext;
import com.ibm.ive.midp.ams.core.IRequestDispatcher;
import com.ibm.ive.midp.ams.midlet.execution.MidletManager;
import com.ibm.ive.midp.ams.server.service.ServicesManager;
import com.ibm.ive.midp.ams.util.LaunchConfiguration;
import com.ibm.ive.midp.ams.util.ProgramLauncher;
import com.ibm.oti.lang.Entity;

/**
 *
 * The default mechanism for dealing with communications.  This class
 * determines whether IPC is supported on the current platform and
 * launches the AmsApplication and connects to it accordingly.
 */
public class Communications {
	/**
	 * The single shared instance returned by getDefault.
	 */
	private static Communications gDefault = new Communications();
	
	MidletManager fMidletManager = ((MidletEntity)Entity.getCurrentEntity()).getMidletManager();
	//store class object for AmsApplication
	static Class amsApplicationClass = null;

    Communications() {
    }
    
    /**
     * Get the default communications mechanism.
     *
     * @return	The default communications mechanism.
     */    
    public static Communications getDefault() {
    	return gDefault;
    }
    
    /**
     * Mode 1 adds the socket service and mode 2 the IPC service; getCommunicationMode returns only
     * these values, so the default case adds nothing.
     */
    public void addServices(ServicesManager services) {
		switch (getCommunicationMode()) {
		case 1:
			services.add(new SocketCommunicationService());
			break;

        case 2:
            services.add(new IpcCommunicationService());
            break;
        
		default:
			break;
		}      
    }
    

	/**
	 *
	 * Launch ams and establish a connection to it. Note that, if IPC is enabled
	 * the original connection is closed and a new one returned.
	 */
	public IRequestDispatcher launch(IExecutionContext context) {
		IRequestDispatcher rd;
		context.handleAmsLaunchStarting();
		
		LaunchConfiguration lc;
		lc = new LaunchConfiguration();
		
		// The class lookup is cached in a static field, so later launches skip Class.forName; a
		// missing class is rethrown as NoClassDefFoundError.
		Class c = amsApplicationClass;
		if (c==null){
			try {
				 c=Class.forName("com.ibm.ive.midp.ams.server.AmsApplication"); 
			} catch (ClassNotFoundException e){
				throw new NoClassDefFoundError(e.getMessage());
			}
			amsApplicationClass = c;
		}
		
		String cldcArgs = lc.getCldcArguments(null, c.getName(), null);
		ProgramLauncher.launchProgram(lc.getProgramName(), cldcArgs, null, false, false);

		// Gives the newly launched program a chance to run before the first connect attempt.
		Thread.yield();
		
		// sleep and try again (AMS may not have initialized yet)
		for (int i = 0; i < 100; i++) {
			try {
				IConnection conn;
				if (getCommunicationMode() == 2) {
					// A temporary two-way AMS connection carries a ConnectionRequest naming the
					// queues of a new named-queue connection. Once the synchronous reply arrives,
					// the temporary connection is closed and the named queue carries all later
					// requests.
					IConnection twoWayConn = IpcConnection.createClientSideAmsConnection();
					String vendorName = null;			
					String suiteName = null;					
					if (fMidletManager != null) {
						suiteName = fMidletManager.getSuiteName();
						vendorName = fMidletManager.getVendorName();
					}
					
					IpcConnection ipcConn = (IpcConnection) 
						IpcConnection.createClientSideNamedQueue(suiteName, vendorName);
				
					ConnectionRequest crq = new ConnectionRequest(
						context.getContextID(), 
						ipcConn.getInputQueueID(), 
						ipcConn.getOutputQueueID());
				
					rd = new SerializingRequestDispatcher(context, twoWayConn);				
					rd.sendSyncRequest(crq);
					twoWayConn.close();
					conn = ipcConn;
				} else {
					conn = new AmsSocketConnection();
				}
				rd = new SerializingRequestDispatcher(context, conn);
				context.handleAmsLaunchFinished();
				return rd;
			} catch (Exception e) {
			}
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
			}
		}
		// Even after every attempt fails, handleAmsLaunchFinished is called so the context sees
		// the launch end; null tells the caller there is no connection.
		Logger.getDefault().log("Unable to connect to AMS .", 6);
		context.handleAmsLaunchFinished();
		return null;
	}

    
    /**
     * Get the communication mode that will actually be used based on 
     * whether ipc is supported or not.
     * 
     * @return The communication mode that will be used.
     */
    public int getCommunicationMode() {
    	// 2 means IPC and 1 means sockets; these match the cases in addServices and the values
    	// RequestDispatcherAccess stores.
    	if (IPC.isSupported()) {
			return 2;
    	}
    	else {
			return 1;
    	}
    	
    }
    
}
