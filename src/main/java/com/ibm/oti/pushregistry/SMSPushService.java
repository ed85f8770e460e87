/*
 * Registers itself with the push registry as the handler factory for the sms scheme on
 * initialization, and gives out a new SMSPushHandler on each getHandler call.
 */
package com.ibm.oti.pushregistry;

import com.ibm.ive.midp.ams.server.service.Service;

public class SMSPushService extends Service implements IPushHandlerFactory {
    public IPushHandler getHandler() {
        return new SMSPushHandler();
    }
    protected String getName() {
        return "AMS-JSR120-PUSH"; //$NON-NLS-1$
    }
    protected void initialize() {
        // Register as the handler factory for sms connections
        PushRegistry.getDefault().registerHandlerFactory("sms", this); //$NON-NLS-1$
    }
    protected void run() {
    }
    protected void shutdown() {
    }
}
