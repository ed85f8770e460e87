/*
 * Takes MIDlet lifecycle notifications from clients, logs each one and forwards it to the matching
 * handler on the default MidletSuiteLauncher. The request's event code picks the handler.
 * Suite-level events pass the suite name, vendor and client ID, and MIDlet-level events also pass
 * the MIDlet class name. Only the two launch-stage notifications send back an answer: their
 * handler's boolean becomes result 0 for true and 1 for false.
 */
package com.ibm.ive.midp.ams.server.commands;

import com.ibm.ive.logging.Logger;
import com.ibm.ive.midp.ams.core.ClientCommand;
import com.ibm.ive.midp.ams.server.MidletSuiteLauncher;
import com.ibm.ive.midp.ams.server.requests.NotifyMidletEventRequest;

public class NotifyMidletEventCommand extends ClientCommand {
    public void run() {
        NotifyMidletEventRequest request = (NotifyMidletEventRequest) getRequest();
        // A code outside 0 to 6 matches no case, so it is neither logged nor handled and the
        // request is left unchanged.
        switch (request.getEvent()) {
            // For suite launch the launcher's answer is sent back, so a false return gives result
            // 1.
            case 4:
                Logger.getDefault().log(getClass(), "Notification of midlet suite launch: " + request.getSuiteName() + " - " + request.getVendorName() + " client: " + request.getClientID());
                request.setResult(MidletSuiteLauncher.getDefault().handleMidletSuiteLaunch(request.getSuiteName(), request.getVendorName(), request.getClientID())
                        ? 0 : 1);
                break;
            // Suite shutdown is only forwarded; no result is set.
            case 6:
                Logger.getDefault().log(getClass(), "Notification of midlet suite shutdown: " + request.getSuiteName() + " - " + request.getVendorName() + " client: " + request.getClientID());
                MidletSuiteLauncher.getDefault().handleMidletSuiteShutdown(request.getSuiteName(), request.getVendorName(), request.getClientID());                
				break;
            // MIDlet launching is answered the same way as suite launch, with true mapped to 0 and
            // false to 1.
            case 0:
                Logger.getDefault().log(getClass(), "Notification of midlet launching: " + request.getSuiteName() + " - " + request.getVendorName() + " - " + request.getClassName() + " client: " + request.getClientID());
                request.setResult(MidletSuiteLauncher.getDefault().handleMidletLaunching(request.getSuiteName(), request.getVendorName(), request.getClassName(), request.getClientID())
                        ? 0 : 1);
                break;
            // Launched, paused, resumed and shutdown notifications for single MIDlets are only
            // forwarded, without setting a result.
            case 1:
                Logger.getDefault().log(getClass(), "Notification of midlet launched: " + request.getSuiteName() + " - " + request.getVendorName() + " - " + request.getClassName() + " client: " + request.getClientID());
                MidletSuiteLauncher.getDefault().handleMidletLaunched(request.getSuiteName(), request.getVendorName(), request.getClassName(), request.getClientID());
                break;
            case 2:
                Logger.getDefault().log(getClass(), "Notification of midlet paused: " + request.getSuiteName() + " - " + request.getVendorName() + " - " + request.getClassName() + " client: " + request.getClientID());
                MidletSuiteLauncher.getDefault().handleMidletPaused(request.getSuiteName(), request.getVendorName(), request.getClassName(), request.getClientID());
                break;
            case 3:
                Logger.getDefault().log(getClass(), "Notification of midlet resumed: " + request.getSuiteName() + " - " + request.getVendorName() + " - " + request.getClassName() + " client: " + request.getClientID());
                MidletSuiteLauncher.getDefault().handleMidletResumed(request.getSuiteName(), request.getVendorName(), request.getClassName(), request.getClientID());
                break;
            // Code 5 is shutdown of one MIDlet, separate from suite shutdown at code 6, and it
            // also carries the class name.
            case 5:
                Logger.getDefault().log(getClass(), "Notification of midlet shutdown: " + request.getSuiteName() + " - " + request.getVendorName() + " - " + request.getClassName() + " client: " + request.getClientID());
                MidletSuiteLauncher.getDefault().handleMidletShutdown(request.getSuiteName(), request.getVendorName(), request.getClassName(), request.getClientID());
                break;
        }
    }
}
