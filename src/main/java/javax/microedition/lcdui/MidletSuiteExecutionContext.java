/*
 * Hosts one MIDlet suite in the VM and drives its lifecycle for an external AMS. The constructor
 * builds the suite's class loader, thread group and memory controller, a MidletManager and a UI
 * proxy. start then connects to the AMS, asks whether the suite may run, starts the command server
 * thread, sets up security and UI, launches a MIDlet and runs the event loop. MIDlet state is kept
 * through IMidletAccessor as 0 (active), 1 (paused) or 2 (destroyed), and each transition is
 * reported to the AMS. When the last MIDlet is gone, shutdownIfNoActiveMIDlets either unregisters
 * the context (multi-MIDlet mode) or exits the VM.
 */
package javax.microedition.lcdui;

import com.ibm.ive.logging.Logger;
import com.ibm.ive.midp.Device;
import com.ibm.ive.midp.MidletEntity;
import com.ibm.ive.midp.MidletMemoryController;
import com.ibm.ive.midp.MidpMsg;
import com.ibm.ive.midp.PlatformRequestManager;
import com.ibm.ive.midp.ams.AmsException;
import com.ibm.ive.midp.ams.communications.RequestDispatcherAccess;
import com.ibm.ive.midp.ams.core.ExecutionContextRegister;
import com.ibm.ive.midp.ams.core.ExecutionContextUtil;
import com.ibm.ive.midp.ams.core.ICommandFactory;
import com.ibm.ive.midp.ams.core.ICommandManager;
import com.ibm.ive.midp.ams.core.IExecutionContext;
import com.ibm.ive.midp.ams.core.IRequestServer;
import com.ibm.ive.midp.ams.core.Request;
import com.ibm.ive.midp.ams.core.RequestServer;
import com.ibm.ive.midp.ams.midlet.commands.MidletSuiteCommandFactory;
import com.ibm.ive.midp.ams.midlet.execution.IMidletAccessor;
import com.ibm.ive.midp.ams.midlet.execution.IMidletLifecycleManager;
import com.ibm.ive.midp.ams.midlet.execution.MidletManager;
import com.ibm.ive.midp.ams.server.requests.NotifyConnectionShutdownRequest;
import com.ibm.ive.midp.ams.server.requests.NotifyMidletEventRequest;
import com.ibm.oti.lang.Entity;
import com.ibm.oti.lang.MemoryController;
import com.ibm.oti.midlet.help.MidletSuiteId;
import com.ibm.oti.multimidlet.BaseEntity;
import com.ibm.oti.security.midp.UserPermissionAgent;
import com.ibm.oti.util.NetworkActivityHook;
import com.ibm.oti.util.NetworkActivityListener;
import com.ibm.oti.vm.MidletClassLoader;
import com.ibm.oti.vm.VM;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

class MidletSuiteExecutionContext extends MidletEntity
implements IExecutionContext, IMidletLifecycleManager, NetworkActivityListener {
	/**
	 * Assigned only in single-MIDlet mode, just before exit, so the VM shutdown hook below can
	 * dispose that context.
	 */
	public static MidletSuiteExecutionContext gDefault;
	/**
	 * Timeout in milliseconds for the shutdown notifications; other synchronous requests use the
	 * dispatcher's call without a timeout.
	 */
	private static final int kWaitMilis = 3000;
	
	static {
		// An IOException from loading the native library is only printed, so the shutdown hook is
		// not registered in that case.
		try {
			VM.loadLibrary("ivemidp20_24");
			// The hook only disposes gDefault, so it does nothing unless single-mode shutdown has
			// set that field.
			VM.addShutdownClass( new Runnable() {
				public void run() {
			    	if( gDefault!=null ) {
			    		gDefault.dispose();
			    	}
				}
			});
		} catch ( IOException e ) {
			e.printStackTrace();
		}
		// The instance is created only for its construction and then dropped; any exception,
		// including the class being absent, is ignored.
		try {
			Class.forName("javax.microedition.lcdui.SatsaUIAccessor").newInstance();
		} catch ( Exception e ) {}
	}

	private boolean fDisposed = false;
	/**
	 * Counts MIDlet instantiations since the last allowInstantiation reset; instantiationAllowed
	 * reads it.
	 */
	private int fInstanceCount;
    private MidletManager fMidletManager;
    private ICommandManager fCommandManager = new com.ibm.ive.midp.ams.core.CommandManager();
    private ICommandFactory fCommandFactory = new MidletSuiteCommandFactory();
    private IRequestServer fRequestServer = new RequestServer(this);
    /**
     * Once set by shutdownMidlet it is never cleared, so every later suite or MIDlet shutdown
     * notification to the AMS is skipped.
     */
    private boolean fMidletSuiteShutdownInitiatedByServer = false;
    private IUIProxy fUiProxy;
    /**
     * Register id, valid only in multi-MIDlet mode; set to -1 after unregistering.
     */
    private int fId;
    
		
    /**
     * Creates a midlet suite execution context. In multi-midlet mode the suite
     * is registered and started right away.
     * @throws AmsException
     */
	public MidletSuiteExecutionContext(    	
			String jadFileName,
			String jarFileName,
			String midletClassName,
			String domainName,
			String parentThreadGroup,
			boolean bMultiMidletMode)
		   throws AmsException 
	{
		// Starts with a default loader; in multi-MIDlet mode a loader bound to the suite jar
		// replaces it below.
		super( new MidletClassLoader() );
		
		if( !bMultiMidletMode ) {
			Device.setMultiMidletMode(false);
		}

		com.ibm.oti.lang.ThreadGroup threadGroup = null;
		MemoryController contextMemoryController = null;
		Thread currentThread = Thread.currentThread();
		// Binds the constructing thread to this entity before the thread group and memory
		// controller are chosen.
		setThreadsEntity(currentThread, this);
		
		// In multi-MIDlet mode each suite gets its own loader, thread group and memory controller
		// under the parent group; otherwise it reuses the current thread's group.
		if( Device.isRunningInMultiMidletMode() ) {
			// Give the suite its own classloader for its jar.
			MidletClassLoader cl = new MidletClassLoader( new String[] { jarFileName });
			setClassLoader(cl);
			
			threadGroup = new com.ibm.oti.lang.ThreadGroup(parentThreadGroup);
			contextMemoryController = new MidletMemoryController(threadGroup.getName(), 0);
			contextMemoryController.setMemoryController(Thread.currentThread());
		} else {
			threadGroup = com.ibm.oti.lang.ThreadGroup.getThreadGroup(currentThread);
			contextMemoryController = new MidletMemoryController(threadGroup.getName(), 0);
			contextMemoryController.setMemoryController(currentThread);
			// In single-MIDlet mode this controller is also installed as the unlimited controller.
			MemoryController.setNoLimitController(contextMemoryController);
		}
	
		initialize(threadGroup, contextMemoryController);

		
		// The manager reads the jad and jar, so suite and vendor names are available only from
		// here on, including for the suite id below.
		fMidletManager = new MidletManager(this, jadFileName, jarFileName, midletClassName);
		fMidletManager.setExecutionContext(this);
		setMidletManager(fMidletManager);
		setMidletSuiteId( new MidletSuiteId(getAppName(), getVendorName()) );
		
		// LCDUI is preferred; the eSWT proxy is loaded by reflection, and a failure there is only
		// printed.
		if( fMidletManager.isRunningLCDUI() ) {
			fUiProxy = new LcduiProxy();
		} else {
	    	if( fMidletManager.isRunningESWT() ) {
	    		try {
	    			fUiProxy = (IUIProxy)( Class.forName("javax.microedition.lcdui.EswtProxy").newInstance() );
	    		} catch(Exception e) {
	    			e.printStackTrace();
	    		}
	    	}
		}
		fUiProxy.setExecutionContext( this );
		
		// Network activity callbacks arrive through this listener and are forwarded to the UI
		// proxy.
		NetworkActivityHook.setListener(this);
		
		// In multi-MIDlet mode the constructor itself starts the suite, which includes running the
		// event loop; in single mode main calls start.
		if( Device.isRunningInMultiMidletMode() ) {
			fId = ExecutionContextRegister.register();
			start( midletClassName, domainName );
		}
	}
	
	/**
	 * Command-line entry point for single-MIDlet mode: builds the context, starts it and exits the
	 * VM after start returns.
	 */
	public static void main(String[] args) {
		MidletSuiteExecutionContext context = null;
		
		// Missing arguments stay null in the returned array rather than being rejected here.
		String[] mainArgs = parseArgs( args );
		
		try {
			context = new MidletSuiteExecutionContext( mainArgs[0], mainArgs[1], mainArgs[2], mainArgs[3], null, false );
		} catch( AmsException e ) {
			System.err.println( "Error reading jad or jar" );
			return;
		} catch( NullPointerException e ) {
			e.printStackTrace();
			System.err.println( MidpMsg.getString( "AppManager.noJadOrJarSpecified" ) );
			return;
		}

		// When the AMS refuses the launch, main returns without calling exit.
		boolean result = context.start(mainArgs[2], mainArgs[3]);

		if( !result ) {
			return;
		}
		
		context.exit();	// make sure we always go down correctly
	}

	/*
	 * Parses arguments ignoring invalid ones.
	 */
	static String[] parseArgs(String[] args) {
		// Parse args looking for jad, jar, midlet & domain
		String[] ret = new String[4];
		// Example: {"a.jad", "-jar:a.jar", "-midlet:Foo", "x"} gives {"a.jad", "a.jar", "Foo",
		// null}; "x" is dropped because slot 0 is already set. A repeated prefixed option
		// overwrites the earlier value.
		for( int i=0; i<args.length; i++ ) {
			String val = args[i];
			if( val.startsWith("-jar:") ) {
				ret[1] = val.substring("-jar:".length(), val.length());
			} else if( val.startsWith("-midlet:") )  {
				ret[2] = val.substring("-midlet:".length(), val.length());
			} else if( val.startsWith("-domain:") ) {
				ret[3] = val.substring("-domain:".length(), val.length());
			} else if (ret[0] == null) {
				ret[0] = val;
			}
		}
		return ret;
	}
	
	/**
	 *  Sets up security and the UI before a midlet is launched.
	 */
	public void setup(String domainName) {
		
		// Blocks VM exit until exit calls VM.allowMidpExit.
		VM.stopExit();

		// initialize sandbox stuff.
		if (!Device.isRunningInMultiMidletMode()) {
		    Device.init();
		}
		
		UserPermissionAgent permissionAgent = null;
		// The default UserPermission is used unless both the runtime allows overriding and an
		// override agent is requested.
		if( !MidletManager.allowDefaultRuntimeBehaviorToBeOveridden() || !MidletManager.overridePermissionAgentRequested() ) {
		    permissionAgent = new UserPermission( fUiProxy, fMidletManager.getVendorName());
		} else {
			permissionAgent = createOverridingAgent( fUiProxy, fMidletManager.getVendorName() );
		}
		
	    fMidletManager.setSecurity( permissionAgent, domainName );
			
		// initialize ui stuff.
		fUiProxy.initialize();
	}
	
	/**
	 * The "PermissionAgentOverride" property holds the fully-qualified class name of a derived
	 * MidpUserPermissionAgent class with a no-argument constructor.
	 * @return the agent, or null if it could not be created
	 */
	private UserPermissionAgent createOverridingAgent(IUIProxy uiProxy, String vendorName) {
		// If the property is null or names a class that cannot be loaded or created, the exception
		// is printed and null is returned.
		String className = System.getProperty("PermissionAgentOverride");
		MidpUserPermissionAgent agent = null;
		try {
			agent = (MidpUserPermissionAgent)Class.forName(className).newInstance();
			agent.setUIProxy(uiProxy);
			agent.setVendor( vendorName );
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return agent;
	}

	/**
	 * An explicit class name is launched directly; otherwise the suite UI is shown if the proxy
	 * can show it, and failing that the MIDlet entries from index 1 decide what happens.
	 */
	public void launchMidlet(String midletClassName) {
        	if( midletClassName!=null && midletClassName.length()>0 ) {
          	launch( midletClassName );
        	} else if( fUiProxy.show() ) {
       			// Suite ui is on screen.  No extra stuff necessary.
       			return;
       	} else {
       			// Index 1 is the first MIDlet and index 2 the second; a missing first entry ends
       			// the launch with an error message.
       			String firstMidletName = fMidletManager.getClassName(1);
       			// If no midlet to run, exit.
       			if( firstMidletName==null ) {
        			System.err.println( MidpMsg.getString( "MidletSuiteExecutionContext.noMidletSpecifiedInJadOrManifest" ) );
             			return;
        		}
        		if( fMidletManager.getClassName(2)==null ) {
        			// If only 1 midlet, launch it.
        			launch(firstMidletName);
    			} else {
        			// If >1 midlets, show list.
           		showMidletList();
       			}
       	}
	}

	public void runEventLoop() {
		fUiProxy.runEventLoop();

	}
	
    /**
     * Notifies the AMS, stops the server and exits the VM.
     */
    void exit() {
    	// Order: allow the exit blocked in setup, tell the AMS, open the exit URI, stop the
    	// dispatcher and command manager, optionally relaunch, then terminate with status 0.
    	VM.allowMidpExit();
		notifyMidletSuiteShutdown();
		notifyExitUri();
		shutdownServer();
    	// Relaunch is requested before System.exit, as nothing after that call runs.
    	if( fMidletManager.getRelaunchMidlet() ) {
    		Device.relaunchMidlet();
    	}
    	System.exit(0);
	}
	
   void notifyExitUri() {
    	// Exit URI
    	if( fMidletManager.getExitURI()!=null ) {
    		// A ConnectionNotFoundException from the platform request is only logged.
    		try {
    			PlatformRequestManager.handleRequest(null, fMidletManager.getExitURI());
    		} catch( ConnectionNotFoundException e ) {
    			Logger.getDefault().log( getClass(), "Unable to launch exitURI: " + fMidletManager.getExitURI() );
    		}
    	}
    }

    /**
     * Sends a suite-level event with code 6, then a connection shutdown notice, each waiting up to
     * kWaitMilis; failures are only logged.
     */
    void notifyMidletSuiteShutdown() {
    	// if the shutdown was initiated by the server, don't message it again
    	if( fMidletSuiteShutdownInitiatedByServer ) {
    		return;
    	}
    	
		String appName = fMidletManager.getSuiteName();
		String vendorName = fMidletManager.getVendorName();
		Request reqMidletShutdown = new NotifyMidletEventRequest(appName, vendorName, 6);
		try {
			RequestDispatcherAccess.getDispatcher().sendSyncRequest(reqMidletShutdown, kWaitMilis);
			if( reqMidletShutdown.getResult()!=0 ) {
				Logger.getDefault().log(getClass(), "Failed to notify AMS of MIDlet Suite exit: " + fMidletManager.getSuiteName());
			}
			// Notify AMS that the socket connection on the shutdown of Midlet Suite
			NotifyConnectionShutdownRequest reqConnectionShutdown = new NotifyConnectionShutdownRequest(appName, vendorName);
			RequestDispatcherAccess.getDispatcher().sendSyncRequest(reqConnectionShutdown, kWaitMilis);
		} catch( Exception e ) {
			Logger.getDefault().log(getClass(), "Failed to notify AMS of MIDlet Suite exit: " + fMidletManager.getSuiteName());
		}
	}

	/**
	 * Resets the instance count so a MIDlet picked from the list can be instantiated.
	 */
	void showMidletList() {
		// Allow all instantiation
		allowInstantiation();
		fUiProxy.showMidletList();
	}
	
	/**
	 * Each notifyMidletX method sends one synchronous event with its own code (0 launching, 1
	 * launched, 2 paused, 3 resumed) and returns true only when the result is 0.
	 */
	boolean notifyMidletLaunching(MIDlet midlet) {
		Request r = new NotifyMidletEventRequest(getAppName(), getVendorName(), midlet.getClass().getName(), 0);
		RequestDispatcherAccess.getDispatcher().sendSyncRequest(r);
		if( r.getResult()!=0 ) {
			return false;
		}
		return true;
	}
	
	boolean notifyMidletLaunched(MIDlet midlet) {
		Request r = new NotifyMidletEventRequest(getAppName(), getVendorName(), midlet.getClass().getName(), 1);
		RequestDispatcherAccess.getDispatcher().sendSyncRequest(r);
		if( r.getResult()!=0 ) {
			return false;
		}
		return true;
	}	
	
	boolean notifyMidletPaused(MIDlet midlet) {
		Request r = new NotifyMidletEventRequest(getAppName(), getVendorName(), midlet.getClass().getName(), 2);
		RequestDispatcherAccess.getDispatcher().sendSyncRequest(r);
		if( r.getResult()!=0 ) {
			return false;
		}
		return true;
	}

	boolean notifyMidletResumed(MIDlet midlet) {
		Request r = new NotifyMidletEventRequest(getAppName(), getVendorName(), midlet.getClass().getName(), 3);
		RequestDispatcherAccess.getDispatcher().sendSyncRequest(r);
		if( r.getResult()!=0 ) {
			return false;
		}
		return true;
	}
	
    /**
     * For a MIDlet that already exists: notifies launching on the caller's thread, then starts it
     * on a new entity thread.
     */
    public void launch(final MIDlet midlet) {
    	notifyMidletLaunching(midlet);
    	// A failure to start destroys the MIDlet, so notifyMidletLaunched is sent only after a
    	// successful resumeRequest.
    	createThread(new Runnable() {
    		public void run() {
    			// As for a MIDlet launched by name: its display needs the running event loop.
    			fUiProxy.ensureEventLoopIsRunning();
    			try {
    				resumeRequest( midlet );
    				notifyMidletLaunched(midlet);
    			} catch( Exception e ) {
    				e.printStackTrace();
    				midletDestroyed( midlet );
    			}
    		}
    	}).start();
    }

    /**
     * Starts a MIDlet by class name on a new entity thread, creating it if the manager does not
     * know it.
     */
    public void launch(final String className) {
    	Thread t = createThread(new Runnable() {
    		public void run() {
    			fUiProxy.ensureEventLoopIsRunning();
    			// Get the midlet.  If the midlet is already running, bring it to the foreground or restart it.
            	MIDlet midlet = fMidletManager.getMidletByClassName( className );
    			// The instance count is reset right before the MIDlet is created through the suite
    			// class loader.
    			if( midlet==null ) {
					try {
						allowInstantiation();
						midlet = (MIDlet)getClassLoader().loadClass(className).newInstance();
						
						IMidletAccessor midletAccessor = fMidletManager.getAccessor(midlet);
						// Stops without launching when the new MIDlet has no accessor or is
						// already in state 2.
						if( midletAccessor==null
						||	midletAccessor.getState()==2 )
						{
							return;
						}
						
						notifyMidletLaunching(midlet);
						
						try {
							resumeRequest( midlet );
						} catch( Exception e ) {
							// If error initializing, clean up.
							e.printStackTrace();
							midletDestroyed(midlet);
						}
						
						notifyMidletLaunched(midlet);
					} catch( Throwable t2 ) {
						t2.printStackTrace();
						shutdownIfNoActiveMIDlets();
					}
    			} else {
    				// A known MIDlet in state 2 is restarted; any other state only brings it to
    				// the front.
    				IMidletAccessor midletAccessor = fMidletManager.getAccessor(midlet);
    				if( midletAccessor.getState()==2 ) {
						try {
							resumeRequest( midlet );
						} catch( Exception e ) {
							// If error initializing, clean up.
							e.printStackTrace();
							midletDestroyed(midlet);
						}
    				} else {
						bringMidletToFront(className);	
    				}
    			}
        	}
    	});
    	t.start();
    }


	/**
	 * True while at most one instantiation has been counted: counts 0 and 1 allow it, and 2 or
	 * more refuse it until allowInstantiation.
	 */
	public boolean instantiationAllowed() {
		if (fInstanceCount > 1) {
			return false;
		} else {
			return true;
		}
	}

	public void incrementInstanceCount() {
		fInstanceCount++;
	}

	public void allowInstantiation() {
		fInstanceCount = 0;
	}

	/**
	 * Guarded by fDisposed, so repeat calls, such as one from the shutdown hook, do nothing;
	 * Device.dispose failures are ignored.
	 */
	void dispose() {
		if( fDisposed ) return;
		fDisposed = true;
		fUiProxy.dispose();
		try{ Device.dispose(); }catch( Throwable t){}
	}

	/**
	 * Calls destroyApp(true) and then runs the common shutdown steps; a null MIDlet or an unknown
	 * accessor makes it return early.
	 */
	public void midletDestroyed(MIDlet midlet) {
		if( midlet==null ) return;
		
		IMidletAccessor midletAccessor = fMidletManager.getAccessor(midlet);
		
		// Nothing to do if the midlet is no longer known.
		if( midletAccessor==null ) {
			return;
		}
		
		try {
			midletAccessor.destroyApp(true);
		} catch( MIDletStateChangeException e ) {
			e.printStackTrace();
		}
		handleMidletShutdown(midlet, midletAccessor);
	}

	/**
	 * Called once a MIDlet has destroyed itself, so destroyApp is not called again; only the
	 * shutdown steps run.
	 */
	public void notifyDestroyedImpl(MIDlet midlet) {
		IMidletAccessor midletAccessor = fMidletManager.getAccessor(midlet);
		// Nothing to do if the midlet is no longer known.
		if( midletAccessor==null ) {
			return;
		}
		handleMidletShutdown(midlet, midletAccessor);
	}
	
	public void notifyDestroyed(MIDlet midlet) {
		fUiProxy.notifyDestroyed(midlet);
	}
    
    /**
     * The MIDlet is deleted from the manager before shutdownIfNoActiveMIDlets consults the
     * manager's active count.
     */
    void handleMidletShutdown(MIDlet midlet, IMidletAccessor midletAccessor) {
        // Mark the midlet as destroyed.
        midletAccessor.setState(2);
        // Release the midlet's UI resources.
        fUiProxy.dispose(midlet);
        // Remove MIDlet from list of known midlets.
        fMidletManager.deleteMIDlet( midlet );
        // Notify server
        notifyServerOfMidletShutdown(midlet);
        // Shutdown if no more midlets
        shutdownIfNoActiveMIDlets();
	}
    
    /**
     * Sends a MIDlet event with code 5 and waits up to kWaitMilis; a nonzero result or an
     * exception is only logged.
     */
    void notifyServerOfMidletShutdown(MIDlet midlet){
    	// if the shutdown is initiated by server.  Do not message it again
    	if(fMidletSuiteShutdownInitiatedByServer) {
    		return;
    	}
    	
    	Request reqMidletShutdown = new NotifyMidletEventRequest(getAppName(), getVendorName(), midlet.getClass().getName(), 5);
    	try {
    		RequestDispatcherAccess.getDispatcher().sendSyncRequest(reqMidletShutdown, kWaitMilis);
    		if( reqMidletShutdown.getResult()!=0 ) {
    			Logger.getDefault().log(getClass(), "Failed to notify AMS of MIDlet exit: " + midlet );
    			Logger.getDefault().log(getClass(), "Result: " + reqMidletShutdown.getResult());
    			Logger.getDefault().log(getClass(), "Dispatcher: " + RequestDispatcherAccess.getDispatcher());
    		}
    	} catch( Exception e ) {
    		Logger.getDefault().log(getClass(), "Failed to notify AMS of MIDlet exit: " + midlet );
    	}
    }

	/**
	 * Nothing happens while the manager reports an active MIDlet.
	 */
	public void shutdownIfNoActiveMIDlets() {
		// If found another running midlet, continue running.
		if(fMidletManager.getActiveMIDletCount() > 0)
		    return;

		// In multi-MIDlet mode only this context is torn down and unregistered; the VM keeps
		// running.
		if( Device.isRunningInMultiMidletMode() ) {
			notifyMidletSuiteShutdown();
			notifyExitUri();
			shutdownServer();
			
			terminate();
			
		    // stop the event loop thread.
		    fUiProxy.stopEventLoop();
		    
			ExecutionContextRegister.unregister(fId);
			fId = -1;
		} else {
			// In single-MIDlet mode the context becomes gDefault so the VM shutdown hook can
			// dispose it, and then exit ends the VM.
			MidletSuiteExecutionContext.gDefault = this;
		    // stop the event loop thread.
		    fUiProxy.stopEventLoop();
			this.exit();
		}
	}

  /**
   * Returns early when the suite sets MIDlet-Background-No-Pause to "yes".
   */
  public void pauseApp(MIDlet midlet) {
    	// Midlets that asked not to be paused in the background stay active.
  	if ("yes".equals((String) fMidletManager.getProperties().get("MIDlet-Background-No-Pause"))) {
  		return;
  	}

      // An already paused MIDlet (state 1) is not paused or reported again.
      IMidletAccessor midletAccessor = fMidletManager.getAccessor(midlet);
      if(midletAccessor.getState() == 1)
          return;

      // State changes to 1 before pauseApp is called, then the pause is reported to the AMS.
      midletAccessor.setState(1);
      midletAccessor.pauseApp();
      notifyMidletPaused( midlet );
  }

  /**
   * Called when a MIDlet pauses itself: records state 1 and reports it, without calling pauseApp.
   */
  public void notifyPaused(MIDlet midlet) {
		IMidletAccessor midletAccessor = fMidletManager.getAccessor(midlet);
		midletAccessor.setState(1);
		notifyMidletPaused(midlet);
  }
  
  /**
   * Starts the midlet unless it is already active. If startApp throws a runtime
   * exception the midlet is destroyed.
   * @param midlet
   */
	public void resumeRequest(MIDlet midlet) {
		try {
		    IMidletAccessor midletAccessor = fMidletManager.getAccessor(midlet);
		    
		    // A MIDlet already in state 0 is left alone, so startApp is not called twice.
		    int state = midletAccessor.getState(); 
		    if( state==0 ) return;
		    
		    // State becomes 0 before startApp runs; a MIDletStateChangeException leaves it at 0.
		    midletAccessor.setState(0);
		    midletAccessor.startApp();
		    // Only a resume from state 1 is reported, and not when background no-pause is "yes"; a
		    // start from any other state sends no resume event.
		    if( state!=1 )	return;
		    if (!"yes".equals((String) fMidletManager.getProperties().get("MIDlet-Background-No-Pause"))) {
		    	notifyMidletResumed(midlet);
		    }
		} catch( RuntimeException re ) {
			// startApp threw an exception.  Destroy the app, and leave it destroyed.
			re.printStackTrace();
			IMidletAccessor midletAccessor = fMidletManager.getAccessor(midlet);
			try {
				midletAccessor.destroyApp(true);
			} catch( MIDletStateChangeException e ) {
				// swallow
			}
			// Sets state 2 after destroyApp, and reports the exit.
			handleMidletShutdown(midlet, midletAccessor);
 		} catch( MIDletStateChangeException e ) {
 			// swallow 
 		}
 	}

    /* (non-Javadoc)
     * @see com.ibm.oti.util.NetworkActivityListener#networkActivityStarted(java.lang.String)
     */
    public void networkActivityStarted(String address) {
    	// forward the event directly to the UIProxy.
    	fUiProxy.networkActivityStarted(address);
    }

    /* (non-Javadoc)
     * @see com.ibm.oti.util.NetworkActivityListener#networkActivityComplete(java.lang.String)
     */
    public void networkActivityComplete(String address) {
    	// forward the event directly to the UIProxy.
    	fUiProxy.networkActivityComplete(address);
    }
 
    public boolean isMidletRunning(String midletClassName) {
    	if( fMidletManager.getMidletByClassName( midletClassName )!=null ) {
    		return true;
    	}
    	return false;
    }

    /**
     * Reads the obscured flag of the MIDlet's display peer; a MIDlet the manager does not know
     * counts as not in the foreground.
     */
    public boolean isMidletInForeground(String className) {
    	MIDlet midlet = fMidletManager.getMidletByClassName(className);
    	if( midlet==null ) {
    		return false;
    	}
    	return !Display.getDisplay(midlet).fPeer.isObscured();
    }

    public void bringMidletToFront(String className) {
    	MIDlet midlet = fMidletManager.getMidletByClassName(className);
    	if( midlet==null ) {
    		return;
    	}
    	fUiProxy.show(midlet);
    }
    
    public void bringSuiteToFront() {
    	fUiProxy.show();
    }
    
	/**
	 * The command manager's loop runs on its own entity thread; shutdownServer stops it.
	 */
	private void startServer() {
		Thread t = createThread(new Runnable() {
			public void run() {
				fCommandManager.run();
			}
		});
		t.start();
	}
	
	/**
	 * Closes the AMS dispatcher before stopping the command manager.
	 */
	private void shutdownServer() {
		RequestDispatcherAccess.getDispatcher().close();
		if(fCommandManager != null) {
			fCommandManager.stop(); 
		}
	}
	
	/**
	 * Sends a suite event with code 4; a result of 0 means the AMS allows the launch.
	 */
	private boolean canLaunchMidletSuite() {
		// Ask the AMS whether the suite may run.
		String appName = fMidletManager.getSuiteName();
		String vendorName = fMidletManager.getVendorName();
		Request reqAppLaunch = new NotifyMidletEventRequest(	appName, vendorName, 4);
		RequestDispatcherAccess.getDispatcher().sendSyncRequest(reqAppLaunch);
		if( reqAppLaunch.getResult()!=0 ) {
			return false;
		}
		return true;
	}

	private void connectToAMS() {
		RequestDispatcherAccess.createDispatcher(this);
	}
	
	/**
	 * Connects to the AMS, launches the midlet and runs the event loop.
	 * @param mainClass
	 * @param domainName
	 */
	private boolean start( String mainClass, String domainName ) { 
		// The dispatcher must exist before the launch check below sends its request through it.
		connectToAMS();
		
		// If AMS says we can't run, we must not run
		if( !canLaunchMidletSuite()) {
			System.err.println("AMS disallowed launch of: " + fMidletManager.getSuiteName() + " - " + fMidletManager.getVendorName() ); 
			return false; 
		}		
		
		// Order: server, security and UI setup, MIDlet launch, then the event loop; if the AMS
		// refuses, none of these run and false is returned.
		startServer();
		setup(domainName);
		launchMidlet(mainClass);
	    runEventLoop();
	    
	    return true;
	}

	public String getAppName() {
		return fMidletManager.getSuiteName();
	}

	public String getVendorName() {
		return fMidletManager.getVendorName();
	}
	
	/**
	 * Called for an AMS request, so the flag is set first; the destroy calls then skip their own
	 * AMS notifications.
	 */
	public void shutdownMidlet(String className) {
		fMidletSuiteShutdownInitiatedByServer = true;
		// A null or empty name destroys every running MIDlet; an unknown name yields null, which
		// midletDestroyed ignores.
		if(className == null || className.length() == 0) {
			MIDlet[] midlets = fMidletManager.getRunningMidlets();
			for(int i = 0; i < midlets.length; i++) {
					midletDestroyed(midlets[i]);
			}
		} else {
			MIDlet midlet = fMidletManager.getMidletByClassName( className );
			midletDestroyed(midlet);
		}
	}

	public ICommandManager getCommandManager() {
		return fCommandManager;
	}

	public ICommandFactory getCommandFactory() {
		return fCommandFactory;
	}

	public int getAmsCommunicationMode() {
		return RequestDispatcherAccess.getAmsCommunicationMode();
	}

	/**
	 * Uses the register id in multi-MIDlet mode (-1 after unregistering) and otherwise the id from
	 * ExecutionContextUtil.
	 */
	public int getContextID() {
		if( Device.isRunningInMultiMidletMode() ) {
			return fId;
		}
    	return ExecutionContextUtil.getContextID();
	}
	
	/**
	 * Returns the accessor state, or 3 when the manager has no MIDlet of that class.
	 */
	public int getMidletState(String className) {
		MIDlet midlet = fMidletManager.getMidletByClassName( className );
		if( midlet==null ) {
			return 3;
		}
		return fMidletManager.getAccessor(midlet).getState();
	}
	
	public IRequestServer getRequestServer() {
		return fRequestServer;
	}

	public void handleAmsLaunchStarting() {}

	public void handleAmsLaunchFinished() {}

	/**
	 * Minimizes the MIDlet's display peer; an unknown class name is ignored.
	 */
	public void sendMidletToBackground(String midletClassName) {
		MIDlet midlet = fMidletManager.getMidletByClassName( midletClassName );
		if( midlet==null ) {
			return;
		}
		Display.getDisplay(midlet).fPeer.minimize();
	}
	
    /**
     * pauseMidlet and resumeMidlet look the MIDlet up by class name and do nothing when it is not
     * found.
     */
    public void pauseMidlet(String midletClassName) {
	    	MIDlet midlet = fMidletManager.getMidletByClassName( midletClassName );
	    	if( midlet!=null ) {
	    		pauseApp(midlet);
	    	}
    }
    
    public void resumeMidlet(String midletClassName) {
    	MIDlet midlet = fMidletManager.getMidletByClassName( midletClassName );
    	if( midlet!=null ) {
	    	resumeRequest(midlet);
    	}
    }
}
