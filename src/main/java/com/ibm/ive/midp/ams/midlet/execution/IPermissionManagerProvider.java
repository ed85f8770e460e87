package com.ibm.ive.midp.ams.midlet.execution;

import com.ibm.oti.security.midp.PermissionManager;
import com.ibm.oti.security.midp.UserPermissionAgent;

/**
 * This interface allows developers to provide their own permission manager implementation
 * to the ams runtime.  
 * 
 * In order to override the permission manager, the developer will create a class which
 * implements this interface.  Then at runtime, the developer must set the system 
 * property, <code>PermissionManagerOverride</code> to the name of the class.  This
 * property will then be checked and as a result the class will be dynamically loaded. 
 * 
 * If there is an exception during the loading of the Permission Manager provider class
 * it will have no impact on the ams runtime.  As well a provider should incorporate
 * logic where it will throw an exception if the PermissionManager cannot be loaded
 * for any reason.
 */
public interface IPermissionManagerProvider {

    /**
     * Returns the PermissionManager to be used when running midlets and application in 
     * the AMS framework.
     * 
     * @param agent         User Permission Agent which will be used to send dialog prompts
     * @param suiteName     The Suite Name as defined in the jad
     * @param permissions   The permissions in the jad
     * @param domain        The domain of the midlet
     * @return              A PermissionManager Object which was created by the provider
     */
    PermissionManager getPermissionManager(UserPermissionAgent agent, String suiteName, String[] permissions, String domain);
    
}
