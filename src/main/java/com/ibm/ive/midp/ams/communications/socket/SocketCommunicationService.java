/*
 * Runs the AMS socket listener as a service. initialize binds a server socket on the AMS request
 * port and hands it to a ConnectionListener for the AMS application, run serves connections
 * through that listener, and shutdown stops it. initialize must come first, because run and
 * shutdown do nothing while the listener is null.
 */
package com.ibm.ive.midp.ams.communications.socket;

import com.ibm.ive.midp.ams.communications.ConnectionListener;
import com.ibm.ive.midp.ams.server.AmsApplication;
import com.ibm.ive.midp.ams.server.service.Service;

import java.io.IOException;

public class SocketCommunicationService extends Service {


    private ConnectionListener fConnectionListener;


    protected void initialize() {
        try {
            fConnectionListener = new ConnectionListener(AmsApplication.getDefault(), new SocketConnectionSource(SocketConnectionSource.AMS_SOCKET_REQUEST_SERVER_PORT));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    @Override
    protected void run() {
        if (fConnectionListener != null)
            fConnectionListener.run();
    }

    @Override
    protected void shutdown() {
        if (fConnectionListener != null)
            fConnectionListener.shutdown();
    }


    @Override
    protected String getName() {
        return "AMS-Core-SocketCommunicationService";
    }


}
