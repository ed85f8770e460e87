package javax.microedition.midlet;

import com.ibm.ive.midp.MidletEntity;
import com.ibm.ive.midp.MidpMsg;
import com.ibm.ive.midp.PlatformRequestManager;
import com.ibm.ive.midp.ams.midlet.execution.IMidletLifecycleManager;
import com.ibm.ive.midp.ams.midlet.execution.MidletManager;
import com.ibm.oti.lang.Entity;
import com.ibm.oti.security.midp.SecurityPolicy;

import javax.microedition.io.ConnectionNotFoundException;

/**
 * Subclasses are driven through MidletAccessor, which reaches the protected lifecycle methods and
 * package-private fields from inside this package.
 */
public abstract class MIDlet {

    /**
     * Written through MidletAccessor.setState. notifyPaused forwards only while this is 0, and
     * resumeRequest only while it is 1.
     */
    int fState = 3;

    /**
     * Taken from the current thread's entity, so a MIDlet can only be constructed on a thread
     * running under a MidletEntity. Any other entity fails the cast.
     */
    MidletManager fMidletManager = 
	((MidletEntity) Entity.getCurrentEntity()).getMidletManager();
    IMidletLifecycleManager fLifecycleManager = null;   

    protected MIDlet() {
	// Registers the accessor with the manager before the lifecycle manager check below.
	new MidletAccessor(this);
	if (fLifecycleManager != null) {
	    // The instance is counted before the check, so a refused construction still increments the
	    // count.
	    fLifecycleManager.incrementInstanceCount();
            if (!fLifecycleManager.instantiationAllowed()) {
                // The refused MIDlet is removed from the manager before the SecurityException
                // leaves the constructor.
                fMidletManager.deleteMIDlet(this);
		throw new SecurityException();
            }	
	}
    }
    
    /**
     * The application manager calls this method to signal to the MIDlet
     * that it should enter the Destroyed state.  In this method, the MIDlet
     * should perform cleanup, release resources, and save application data
     * to persistent storage for later use.  Notifications can be requested
     * and events can be sent inside this method, but the MIDlet will still
     * transition to the Destroyed state.  MIDlets should clean up and
     * unregister timers.
     * 
     * If a MIDlet attempts to throw an exception inside this method then the
     * exception will be caught by the application manager software and may
     * be logged or otherwise recorded.   However, the MIDlet must be allowed 
     * to enter the Destroyed state (a deadlock situation could occur otherwise) 
     * and so the exception will be ignored.  If the MIDletStateChangeException is
     * specifically thrown, then the MIDlet will remain in the Active state.
     * @param unconditional indicates if the MIDlet must be unconditionally
     * destroyed
     * @throws MIDletStateChangeException if the MIDlet wishes to continue
     * to execute (Enter the Active state)
     * @exception MIDletStateChangeException
     */
    protected abstract void destroyApp(boolean unconditional)
	throws MIDletStateChangeException;
	
    /**
     * The application manager calls this method to signal to the MIDlet that it
     * should enter the Paused state.  In this method, the MIDlet should release 
     * shared resources and perform other cleanup.  MIDlets may still request
     * some notifications when paused, but cannot execute normally.  For example,
     * when telephony services should be shutdown since it no longer makes sense
     * for the MIDlet to continue processing events.  The application will be
     * scheduled for execution at a later time by an implicitly started thread
     * created by the application manager software for delivery of timer and system
     * based (GameAction, CommandAction) event handling.
     */
    protected abstract void pauseApp();
    
    /**
     * The application manager calls this method to signal to the MIDlet that it
     * should enter the Active state.  In this method, the MIDlet should perform
     * the appropriate actions so that its services can be used.  The implementation
     * of this method by the MIDlet should be short and should not attempt any
     * long-running method calls that would prevent the execution of other MIDlets.
     * 
     * If a MIDlet needs to perform such an operation, the operation should
     * be performed in a separate thread started in this method, or the operation
     * should be signaled to begin by using signals, events, or by monitor
     * notification. 
     * 
     * In the event a MIDlet wants to remain in the Paused state, but knows
     * it should be removed from the Active state, the MIDlet can simply ignore
     * the call from the application manger by not retuning from the startApp() method.
     * 
     * If exclusive access to the device, or a resource using a priority-based policy
     * is required for any other reason by an Active MIDlet, the MIDlet should
     * register a listener.
     * @exception MIDletStateChangeException
     */
    protected abstract void startApp() throws MIDletStateChangeException;

    /**
     * Retrieves the application-defined attributes of this MIDlet from its 
     * application descriptor.  Refer to the JAD section of the MIDlet
     * Specification for a description of how to access attributes in the
     * JAD. 
     * @return a string containing the value of the attribute, of null if
     *  the attribute does nor exist
     * @param key a non-null string containing the name of the attribute
     * @throws NullPointerException - if key is null
     */
    public final String getAppProperty(String key) {
	// Rejected explicitly, so a null key fails the same way whatever map getProperties returns.
	if (key == null) {
	    throw new NullPointerException();
	}    
	return (String) fMidletManager.getProperties().get(key);		
    }
    
    /**
     * Notifies the application manager that the MIDlet has entered the
     * Destroyed state.  The MIDlet cannot do this unless it has allowed 
     * unconditional transition to the Destroyed state when its
     * destroyApp(boolean) method has been called.
     */
    public final void notifyDestroyed() {
	// Without a lifecycle manager this call does nothing.
	if (fLifecycleManager != null) {
	    fLifecycleManager.notifyDestroyed(this);
	}
    }

    /**
     * Notifies the application manager that the Paused state for this
     * MIDlet has been set successfully and pauseApp() has been called.
     */
    public final void notifyPaused() {
	// Ignored in any other state, or when no lifecycle manager is set.
	if ((fState == 0) && (fLifecycleManager != null)) {
	    fLifecycleManager.notifyPaused(this);
	}
    }
    
    /**
     * Notifies the application manager that the MIDlet wishes to enter
     * the Active state.  The application manager is not required to take 
     * any action based on this.  However, it may allow another MIDlet in 
     * the Paused state to enter the Active state.  A typical use of this
     * method is when a registered server or listener thread detects some
     * external event, or it receives a request for service.
     */
    public final void resumeRequest() {
        // Ignored in any other state, or when no lifecycle manager is set.
        if ((fState == 1) && (fLifecycleManager != null)) {
            fLifecycleManager.resumeRequest(this);
        }
    }
    
    /**
     * Checks to see if the specified security permission is granted.
     * Returns 0 for permission level 1, 1 for permission level 5,
     * and -1 for any other level.
     * @param secureResource an application-defined or vendor-dependant name
     * @return the level of permission
     */
    public final int checkPermission(String secureResource) {
	// The level comes from the protection domain named by this MIDlet's manager.
	String securityDomain = fMidletManager.getSecurityDomain(); // get domain
    	int level = SecurityPolicy.getInstance().getProtectionDomain(securityDomain)
    	    .getHighestPermissionLevel(secureResource);	
	if (level == 1) {
	    return 0;
	} else if (level == 5) {
	    return 1;
	} else {
	    return -1;	
	}
    }
    
    /**
     * Initiates an application-dependent request for service be handled by
     * the device.  This could include such things as launching a native
     * application, or accessing a URL on an HTTP server.  Most requests will likely
     * require some connection overhead to be established.  This method will
     * process the request and then return; it does not wait for the request to be
     * satisfied. 
     * 
     * The platformRequest method provides the capability to invoke native
     * applications or content handlers on the platform.  The dispatching mechanism
     * will attempt to find an appropriate content handler for the content URL 
     * passed in the URL parameter. 
     * @param url a non-null URL requesting content, including ams: URIs
     * @return true if the platform is going to exit the MIDlet as
     * a result of the request; otherwise false.
     */
    public final boolean platformRequest(String url) 
        throws ConnectionNotFoundException {
        // A null URL returns false rather than throwing.
        if (url == null) {
            return false;
        }
        // An empty URL cancels outstanding requests and starts none.
        if (url.equals("")) {
            PlatformRequestManager.cancelPendingRequests();
            return false;
        }
    	// This is the entity under which the current thread is running.
	MidletManager m = 
	    ((MidletEntity)Entity.getCurrentEntity()).getMidletManager();

	// If the current MIDlet is in the foreground or the request is a
	// user alert, then just handle the request directly without caring
	// about whether there are other MIDlets in the background.
	if (m.getMidletLifecycleManager().isMidletInForeground(getClass().getName()) ||
	    url.startsWith("ams://useralert")) {
	    return PlatformRequestManager.handleRequest(this, url);
	} else {
	    // Wrap the request in a user alert message
	    String msg = MidpMsg.getString("PlatformRequestUserAlert",
		m.getSuiteName(), url);
	    // Only this wrapped path catches ConnectionNotFoundException and returns false. The direct
	    // path above lets the exception reach the caller.
	    try {
	        return PlatformRequestManager.handleRequest(this, msg);
	    } catch (ConnectionNotFoundException e) {
		e.printStackTrace();
		return false;
	    }
	}
    }
}
