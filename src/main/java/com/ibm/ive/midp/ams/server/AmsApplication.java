/*
 * Entry point and execution context of the application management system. main binds the current
 * thread to the singleton entity, installs a memory controller and calls run. run follows a fixed
 * sequence: it initializes the managers and storage, creates and starts services, waits for the
 * device before building the UI, pre-installs suites, and then runs the command manager; saveState
 * follows once that returns. stop shuts down any launched suite, the services and the command
 * manager before stopping the entity itself. The IExecutionContext getters expose objects that
 * initialize and createUI assign, so they return null until run has reached those steps.
 */
package com.ibm.ive.midp.ams.server;

import com.ibm.ive.logging.Logger;
import com.ibm.ive.midp.Device;
import com.ibm.ive.midp.MidletEntity;
import com.ibm.ive.midp.MidletMemoryController;
import com.ibm.ive.midp.ams.AmsException;
import com.ibm.ive.midp.ams.communications.Communications;
import com.ibm.ive.midp.ams.communications.RequestDispatcherAccess;
import com.ibm.ive.midp.ams.core.CommandManager;
import com.ibm.ive.midp.ams.core.ExecutionContextUtil;
import com.ibm.ive.midp.ams.core.IAmsUI;
import com.ibm.ive.midp.ams.core.ICommandFactory;
import com.ibm.ive.midp.ams.core.ICommandManager;
import com.ibm.ive.midp.ams.core.IExecutionContext;
import com.ibm.ive.midp.ams.core.IRequestServer;
import com.ibm.ive.midp.ams.core.RequestServer;
import com.ibm.ive.midp.ams.midlet.execution.MidletManager;
import com.ibm.ive.midp.ams.server.service.DeviceEventDispatcher;
import com.ibm.ive.midp.ams.server.service.PendingStatusReporterService;
import com.ibm.ive.midp.ams.server.service.PushRegistryService;
import com.ibm.ive.midp.ams.server.service.Service;
import com.ibm.ive.midp.ams.server.service.ServicesManager;
import com.ibm.ive.midp.ams.ui.AmsMidlet;
import com.ibm.ive.midp.ams.util.LaunchConfiguration;
import com.ibm.oti.lang.Entity;
import com.ibm.oti.lang.MemoryController;
import com.ibm.oti.midlet.help.MidletSuiteId;
import com.ibm.oti.multimidlet.BaseEntity;
import com.ibm.oti.vm.MidletClassLoader;
import com.ibm.oti.vm.VM;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The main class for the Ams application.
 */
public class AmsApplication extends MidletEntity implements IExecutionContext {
  private static final String APP_NAME = "AmsApplication"; //$NON-NLS-1$
  /**
   * Singleton created lazily by getDefault; the constructor refuses a second instance.
   */
  private static AmsApplication gDefault;
  /**
   * Static, so isRunning reports the same flag for any instance; run sets it true on entry and
   * false at its normal end.
   */
  private static boolean gRunning;
  
  private ServicesManager fServicesManager;
  private CommandManager fCommandManager;
  private ICommandFactory fCommandFactory;
  private IRequestServer fRequestServer;
  private IAmsUI fUI;
  
  static {
    // Loaded once when the class is initialized; an IOException is only printed, and class
    // initialization still completes.
    try {
      VM.loadLibrary("ivemidp20_24");
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
  
  AmsApplication() {
    super(new MidletClassLoader());
        
    // Only getDefault, which checks gDefault first, avoids this exception; any direct construction
    // after the singleton exists throws.
    if (gDefault != null) {
      throw new IllegalStateException();
    }

    gRunning = false;
  }
  
  /**
   * @return the default AmsApplication entity, created on first use.
   */
  public static AmsApplication getDefault() {
    if (gDefault == null) {
      gDefault = new AmsApplication();
    }
    
    return gDefault;
  }
  
  public static void main(String[] args) {
    AmsApplication entity = getDefault();
    
    Thread thread = Thread.currentThread();
    // The main thread must belong to this entity before initialize receives its thread group.
    Entity.setThreadsEntity(thread, entity);
    com.ibm.oti.lang.ThreadGroup threadGroup = com.ibm.oti.lang.ThreadGroup.getThreadGroup(thread);
    // The controller named after the thread group is installed for this thread and also registered
    // as the no-limit controller.
    MemoryController memController = new MidletMemoryController(threadGroup.getName(), 0);
    memController.setMemoryController(thread);
    MemoryController.setNoLimitController(memController);
   
    ((Entity) entity).initialize(threadGroup, memController);
    ((BaseEntity) entity).setMidletSuiteId(new MidletSuiteId("AMS", "IBM")); //$NON-NLS-1$ //$NON-NLS-2$
    // Runs on the main thread, so main returns only when run does.
    entity.run();
  }
  
  public boolean isRunning() {
    return gRunning;   
  }
  

  public void run() {
    gRunning = true;
    
    Logger.getDefault().log(APP_NAME + " starting."); //$NON-NLS-1$

    // On failure nothing is created or started, and saveState is skipped.
    if (!initialize()) {
      Logger.getDefault().log("Failed to initialize, exiting.", 6); //$NON-NLS-1$
      return;
    }
    
    // Services start before createUI, and pre-installation and command handling come only after
    // the UI exists.
    readStoredState();
    
    createServices();

    startServices();
    
    createUI();
    
    try {
      // A pre-installation failure is logged, and startup still continues to the command manager.
      PreInstallHandler.preInstall();
    } catch (AmsException e) {
      Logger.getDefault().log(getClass(), "Pre-Installation failed."); //$NON-NLS-1$
    }
    
    // Shutdown logging and saveState run only after the command manager's run returns.
    runCommandManager();
    
    Logger.getDefault().log(APP_NAME + " shutting down."); //$NON-NLS-1$
    
    saveState();
    
    Logger.getDefault().log(APP_NAME + " finished."); //$NON-NLS-1$
    
    gRunning = false;

  }
  
  private boolean initialize() {
    fServicesManager = ServicesManager.getDefault();
    fCommandManager = new CommandManager();
    fCommandFactory = new AmsCommandFactory();
    // Receives this context after the command manager and factory are assigned, so both are
    // already set when it is constructed.
    fRequestServer = new RequestServer(this);

    try {
      // An AmsException from building the manager from the AMS JAD location aborts startup before
      // storage is touched.
      setMidletManager(new MidletManager(LaunchConfiguration.getAmsJadFileLocation()));
    } catch (AmsException e) {
      Logger.getDefault().log("Unable to initialize AMS MIDlet properties."); //$NON-NLS-1$
      e.printStackTrace();
      return false;
    }
    
   
    try {
      // Any exception, not only AmsException, stops startup here.
      MidletStorage.init();
    } catch (Exception e) {
      Logger.getDefault().log("Record stores are corrupt, please delete them."); //$NON-NLS-1$
      e.printStackTrace();
      return false;
    }
    
    MidletCategories.init();
    
    // Need to register the listing verification mechanisms
    MidletSuiteInstaller
       .getDefault()
       .addVerifier(
          MidletSuiteVerifier.getDefault());
    
    // Initialize the communications for this entity
    RequestDispatcherAccess.createDispatcher(this);

    return true;
  }
  
  private void readStoredState() {
  }
  
  /**
   * Loads a class by name and registers a new instance made by its no-arg constructor. A missing
   * class is logged separately, and any other failure, including a class that is not a Service, is
   * logged and skipped so the remaining services still load.
   */
  private void validateAndAddService(String name) {
    Class cl;
    
    try {
      cl = Class.forName(name);
      fServicesManager.add((Service)cl.newInstance());
    } catch (ClassNotFoundException e) {
      Logger.getDefault().log("Service class not found: " + name); //$NON-NLS-1$
    } catch (Exception e) {
      // Just log and continue...
      Logger.getDefault().log("Unable to add service for: " + name); //$NON-NLS-1$
    }
  }
  
  private void createServices() {
    
    // Add services that are always required
    Communications.getDefault().addServices(fServicesManager);
    fServicesManager.add(new DeviceEventDispatcher());
    fServicesManager.add(new PendingStatusReporterService());
    fServicesManager.add(new PushRegistryService());
    
    // Now create any services which are required by this VM
    // Service keys start with "AmsService-"
    Hashtable properties = (Hashtable)LaunchConfiguration.getSystemProperties();
    // Hashtable enumeration order is unspecified, so configured services are added in no defined
    // order.
    Enumeration keys = properties.keys();
    String key;

    while (keys.hasMoreElements()) {
      key = (String)keys.nextElement();
      
      if (key.startsWith("AmsService-")) {
        // Example: the key "AmsService-pkg.MyService" yields the class name "pkg.MyService".
        validateAndAddService(key.substring("AmsService-".length()));
      }
    }
  }
  
  private void startServices() {
    fServicesManager.start();
  }

  private void createUI() {
    // Wait until the Device has started so that we can
    // create the AmsMidlet, which will create the Ams
    // UI on the system Display.
    synchronized (Device.gDisplayableLock) {
      // The loop re-checks the flag after every wakeup; an interrupt is swallowed and the wait
      // resumes, so this returns only once Device.gRunning is true.
      while (!Device.gRunning) {
        try {
          Device.gDisplayableLock.wait();
        }
        catch (InterruptedException e) {
        }
      }
    }
    // Built outside the lock, after Device.gRunning was seen true.
    fUI = new AmsMidlet();
  }

  
  private void runCommandManager() {
    fCommandManager.run();
  }
  
  private void saveState() {
  }
  
  /**
   * Shutdown order: the launched suite first, then the services, then the command manager, then
   * the entity's own stop.
   */
  public void stop() {
    // First make sure any running suite is shutdown
    MidletSuiteLauncher.getDefault().shutdown();
    
    fServicesManager.stop();
    fCommandManager.stop();
    
    super.stop();
  }
  
  // IExecutionContext implementation ////////////////////////////////////////////////////////////////////////

  public ICommandManager getCommandManager() {
    return fCommandManager;
  }

  public ICommandFactory getCommandFactory() {
    return fCommandFactory;
  }

  public int getAmsCommunicationMode() {
    return 0;
  }

  public String getAppName() {
    return APP_NAME;
  }

  public String getVendorName() {
    return "IBM"; //$NON-NLS-1$
  }

  /**
   * Delegates to ExecutionContextUtil on every call instead of storing an ID.
   */
  public int getContextID() {
    return ExecutionContextUtil.getContextID();
  }

  public IRequestServer getRequestServer() {
    return fRequestServer;
  }

  public IAmsUI getUI() {
    return fUI;
  }

  /**
   * Both launch callbacks are empty, so this context takes no action on AMS launch start or
   * finish.
   */
  public void handleAmsLaunchStarting() {
  }

  public void handleAmsLaunchFinished() {
  }
}
