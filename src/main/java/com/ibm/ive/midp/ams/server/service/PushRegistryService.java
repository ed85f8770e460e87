/*
 * Connects the push registry to the command system and registers the stored suites with it.
 * initialize() looks up the request and command classes by name once, caching them in static
 * fields, adds the pair to the command factory and then initializes the PushRegistry. run() waits
 * DELAY milliseconds and registers each MidletSuiteInfo in MidletStorage; shutdown() shuts the
 * registry down. A class that cannot be found becomes a NoClassDefFoundError thrown out of
 * initialize().
 */
package com.ibm.ive.midp.ams.server.service;

import com.ibm.ive.midp.ams.AmsException;
import com.ibm.ive.midp.ams.core.ICommandFactory;
import com.ibm.ive.midp.ams.data.MidletSuiteInfo;
import com.ibm.ive.midp.ams.server.AmsApplication;
import com.ibm.ive.midp.ams.server.MidletStorage;
import com.ibm.oti.pushregistry.PushRegistry;

public class PushRegistryService extends Service {

    /**
     * Cached after the first lookup so a later initialize() skips Class.forName.
     */
    static Class requestClass;

    static Class commandClass;
    
    /**
     * After the PushRegistryService is started, we wait this many milliseconds before we start
     * registering the installed suites.
     */
    public static final int DELAY = 2000;

    protected void initialize() {
    	ICommandFactory cf = AmsApplication.getDefault().getCommandFactory();
    	
        Class rClass = requestClass;
    	if (rClass == null) {
    		try {
    			rClass = Class.forName("com.ibm.oti.pushregistry.PushRegistryRequest");
    		}
    		catch (ClassNotFoundException e) {
    			throw new NoClassDefFoundError(e.getMessage());
    		}
    		requestClass = rClass;
    	}
    	Class cClass = commandClass;
    	if (cClass == null) {
    		try {
    			cClass = Class.forName("com.ibm.oti.pushregistry.PushRegistryCommand");
    		}
    		catch (ClassNotFoundException e) {
    			throw new NoClassDefFoundError(e.getMessage());
    		}
    		commandClass = cClass;
    	}
    	// The request-to-command mapping is added before PushRegistry initializes.
    	cf.add(rClass, cClass);
        PushRegistry.getDefault().initialize();
    }

    protected void shutdown() {
    	PushRegistry.getDefault().shutdown();
    }

    protected void run() {
        // Wait DELAY milliseconds before we start loading the push registry data.
        try {
            Thread.sleep(DELAY);
        } catch (InterruptedException e) {
            // Continue anyway.
        }
        // Get the PushRegistry before registering the suites with it.
        PushRegistry registry = PushRegistry.getDefault();
        // Holding gLock keeps size() and get(i) consistent for the whole loop, as long as other
        // changes to MidletStorage also hold it.
        synchronized (MidletStorage.gLock) {
            int limit = MidletStorage.size();
            for (int i = 0; i < limit; i++) {
                MidletSuiteInfo info = MidletStorage.get(i);
                try {
                    // A suite that fails to register is printed and skipped, and the remaining
                    // suites are still registered.
                    registry.registerMidletSuite(info);
                } catch (AmsException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    protected String getName() {
        return "AMS-Core-PushRegistryService (New)";
    }
}
