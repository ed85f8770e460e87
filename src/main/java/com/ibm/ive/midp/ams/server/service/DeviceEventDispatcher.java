/*
 * Runs the device event loop on a service thread and routes device events. run() initializes the
 * device, registers this object as listener on the message window, starts the current entity's
 * serial runnable thread and blocks in the event loop until shutdown() stops it, then disposes the
 * device. dispatchEvent passes a fixed set of event types to ClientRegistry, sends the active
 * MIDlet to the background before passing one more, and queues a ShutdownCommand for two others. A
 * true result marks the event handled; other types and all pointer events return false.
 */
package com.ibm.ive.midp.ams.server.service;

import com.ibm.ive.midp.Device;
import com.ibm.ive.midp.Event;
import com.ibm.ive.midp.IEventListener;
import com.ibm.ive.midp.MidletEntity;
import com.ibm.ive.midp.ams.server.AmsApplication;
import com.ibm.ive.midp.ams.server.ClientRegistry;
import com.ibm.ive.midp.ams.server.MidletSuiteLauncher;
import com.ibm.ive.midp.ams.server.commands.ShutdownCommand;
import com.ibm.oti.lang.Entity;

public class DeviceEventDispatcher extends Service implements IEventListener {

	protected void initialize() {
	}

	protected void run() {
	    Device.init();
        // The listener is registered before runEventLoop because that call holds this thread until
        // stopEventLoop.
        Device.addEventListener(this, Device.gMessageWindow);
        ((MidletEntity)Entity.getCurrentEntity()).startSerialRunnableThread();
        Device.runEventLoop();
        // Any Throwable from dispose is swallowed so run() still returns and Service.launch can
        // wake a caller waiting in stop().
        try {
            Device.dispose();
        } catch (Throwable t) {
            // Errors while disposing the device are ignored.
        }
	}

	protected void shutdown() {
		Device.stopEventLoop();
	}

	protected String getName() {
		return "AMS-Core-DeviceEventDispatcher";
	}

    public boolean dispatchEvent(Event evt) {
        switch (evt.fType) {
            // Events that are forwarded to the registered clients
            case -72:
            case -71:
            case -70:
            case -69:
            case -67:
            case -66:
            case -65:
            case -64:
            case -63:
            case -62:
            case -61:
            case -60:
            case -59:
            case -58:
            case -57:
            case -56:
            case -55:
            case -54:
            case -53:
            case -52:
            case -51:
            case -50:
            case -33:
            {
                ClientRegistry.getDefault().dispatchEvent(evt);
                return true;
            }
            
            case -68:
            {            	
            	// The launcher moves the MIDlet to the background before clients receive the
            	// event.
            	MidletSuiteLauncher.getDefault().sendActiveMidletToBackground();
                ClientRegistry.getDefault().dispatchEvent(evt);
                return true;            	
            }
            
            // Events that shut the AMS down
            case -15:
            case 1028:
            {
                AmsApplication app = AmsApplication.getDefault();
                // Shutdown is queued as a command rather than run here, so dispatchEvent returns
                // at once.
                app.getCommandManager().add(new ShutdownCommand());
                return true;
            }
        }
        return false;
    }

    public boolean dispatchPointerEvent(Event evt) {
        return false;
    }

    public boolean getAllowMenuEvents() {
        return false;
    }
}
