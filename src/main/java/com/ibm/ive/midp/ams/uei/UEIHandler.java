/*
 * Turns emulator command-line arguments into requests sent to the application management system
 * (AMS), and prints help, version and device query text. The constructor binds the current thread
 * to this MIDlet entity, reads arguments from the uei.argN system properties, maps the ping and
 * launcher-event requests to their commands, starts a command-manager thread and registers as a
 * remote listener. run() then either shows the AMS UI or goes through parseCommands, validateArgs
 * and executeCommands, and ends by notifying the AMS, closing the dispatcher and stopping the
 * command manager. A transient launch blocks on fLauncherLock until midletSuiteExit, reached
 * through the listener set on NotifyMidletSuiteLauncherEventCommand, clears fLaunchedMidlet and
 * notifies.
 */
package com.ibm.ive.midp.ams.uei;

import com.ibm.ive.logging.Logger;
import com.ibm.ive.midp.MidletEntity;
import com.ibm.ive.midp.MidletMemoryController;
import com.ibm.ive.midp.MidpMsg;
import com.ibm.ive.midp.ams.BuildVersion;
import com.ibm.ive.midp.ams.client.commands.NotifyMidletSuiteLauncherEventCommand;
import com.ibm.ive.midp.ams.communications.RequestDispatcherAccess;
import com.ibm.ive.midp.ams.core.CommandFactory;
import com.ibm.ive.midp.ams.core.CommandManager;
import com.ibm.ive.midp.ams.core.ExecutionContextUtil;
import com.ibm.ive.midp.ams.core.ICommandFactory;
import com.ibm.ive.midp.ams.core.ICommandManager;
import com.ibm.ive.midp.ams.core.IExecutionContext;
import com.ibm.ive.midp.ams.core.IMidletSuiteLauncherListener;
import com.ibm.ive.midp.ams.core.IRequest;
import com.ibm.ive.midp.ams.core.IRequestDispatcher;
import com.ibm.ive.midp.ams.core.IRequestListener;
import com.ibm.ive.midp.ams.core.IRequestServer;
import com.ibm.ive.midp.ams.core.Request;
import com.ibm.ive.midp.ams.core.RequestServer;
import com.ibm.ive.midp.ams.data.DeviceInfo;
import com.ibm.ive.midp.ams.data.MidletSuiteInfo;
import com.ibm.ive.midp.ams.server.requests.CldcAutoTesterRequest;
import com.ibm.ive.midp.ams.server.requests.DeleteAllMidletSuitesRequest;
import com.ibm.ive.midp.ams.server.requests.DeleteMidletSuiteRequest;
import com.ibm.ive.midp.ams.server.requests.DeviceInfoRequest;
import com.ibm.ive.midp.ams.server.requests.GetAllMidletSuiteInfoRequest;
import com.ibm.ive.midp.ams.server.requests.GetMidletSuiteInfoByStorageNameRequest;
import com.ibm.ive.midp.ams.server.requests.GetMidletSuiteInfoRequest;
import com.ibm.ive.midp.ams.server.requests.InstallMidletSuiteRequest;
import com.ibm.ive.midp.ams.server.requests.InvokeUrlRequest;
import com.ibm.ive.midp.ams.server.requests.LaunchMidletSuiteRequest;
import com.ibm.ive.midp.ams.server.requests.MidpAutoTesterRequest;
import com.ibm.ive.midp.ams.server.requests.NotifyConnectionShutdownRequest;
import com.ibm.ive.midp.ams.server.requests.RegisterRemoteListenerRequest;
import com.ibm.ive.midp.ams.server.requests.ShowUiRequest;
import com.ibm.ive.midp.ams.server.requests.ShutdownRequest;
import com.ibm.ive.midp.ams.util.ArgUtil;
import com.ibm.ive.midp.ams.util.FileAccess;
import com.ibm.ive.midp.ams.util.LaunchConfiguration;
import com.ibm.ive.midp.ams.util.PermissionUtil;
import com.ibm.ive.midp.ams.util.ProgramLauncher;
import com.ibm.ive.midp.widgets.MessageWindow;
import com.ibm.oti.connection.file.FileInputStream;
import com.ibm.oti.lang.Entity;
import com.ibm.oti.lang.MemoryController;
import com.ibm.oti.security.midp.PermissionManager;
import com.ibm.oti.vm.MidletClassLoader;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Serves as the MIDlet entity that owns the handler's thread and memory controller, and as the
 * execution context whose command manager, command factory and request server the AMS link uses.
 * Of the launcher-listener callbacks, only midletSuiteExit does any work.
 */
public class UEIHandler extends MidletEntity implements IMidletSuiteLauncherListener, IExecutionContext {

	/**
	 * The index is appended with no separator, so the names read are "uei.arg1", "uei.arg2" and so
	 * on.
	 */
	private static final String UEI_ARG_PREFIX = "uei.arg"; // $NON-NLS-1$

	// command line constants
	
	private static final String COMMAND_CLASSPATH = "-classpath";
	private static final String COMMAND_HELP = "-help";
	private static final String COMMAND_PROPERTY = "-D";
	private static final String COMMAND_VERSION = "-version";
	private static final String COMMAND_DEBUG = "-Xdebug";
	/**
	 * Options ending in ':' are matched with startsWith, and their value is the rest of the
	 * argument, so "-Xdescriptor:file:app.jad" gives "file:app.jad".
	 */
	private static final String COMMAND_DESCRIPTOR = "-Xdescriptor:";
	private static final String COMMAND_HEAPSIZE = "-Xheapsize";
	/**
	 * A bare "-Xjam" queues showUI. "-Xjam:run=x" queues "run=x", because one character after
	 * "-Xjam" is skipped.
	 */
	private static final String COMMAND_JAM = "-Xjam";
	private static final String COMMAND_QUERY = "-Xquery";
	private static final String COMMAND_RUNJDWP = "-Xrunjdwp";
	private static final String COMMAND_VERBOSE = "-Xverbose";
	private static final String COMMAND_J9ARG = "-Xj9arg:";
	private static final String COMMAND_DOMAIN = "-Xdomain:";
	private static final String COMMAND_RDBG_INFO = "-Xrdbginfo";

	// jam arg constants
	
	private static final String JAM_INSTALL = "install";
	/**
	 * handleJamArgs matches storageNames, list, force and shutdown exactly, and matches every
	 * other subcommand by prefix, so "install=file:a.jad" counts as install.
	 */
	private static final String JAM_FORCE   = "force";
	private static final String JAM_LIST    = "list";
	private static final String JAM_STORAGE_NAMES = "storageNames";
	private static final String JAM_RUN     = "run";
	private static final String JAM_REMOVE  = "remove";
	private static final String JAM_TRANSIENT = "transient";
	private static final String JAM_ALL = "all";
	private static final String JAM_AUTOTEST = "autotest";
	private static final String JAM_CLDCTEST = "cldctest";
	private static final String JAM_SHOWUI = "showUI";
    private static final String JAM_SHUTDOWN = "shutdown";
	private static final String JAM_LAUNCH_SUITE = "launchSuite";
	private static final String JAM_PLATFORM_REQUEST = "platformRequest";
	
	// -Xrunjdwp:<options> args
	private static final String DEBUG_ADDRESS = "address";
	private static final String DEBUG_SERVER = "server";
	private static final String DEBUG_SUSPEND = "suspend";

	/**
	 * Joins the values of repeated -classpath options into one path.
	 */
	private static final String PATH_SEPARATOR = System.getProperty("path.separator");	//$NON-NLS-1$

	// the list of command line args we are processing
	private String[] fCommands;

	// commands that may be given
	private boolean fVersionInfoRequested;
	private boolean fHelpInfoRequested;
	private boolean fQueryInfoRequested;
	private boolean fDebugSpecified;
	/**
	 * True when any jam argument starts with "force". Set once, before the jam loop, so it applies
	 * to installs listed before or after it.
	 */
	private boolean fForce;
	/**
	 * Cleared after an install request carries the UI flag, so the UI is not requested a second
	 * time after the loop.
	 */
	private boolean fShowUI;

	private String fDescriptorArg;
	private String fClasspathArg;
	private String fRunJdwpArg;
	private String fRdbgInfoArg;
	/**
	 * An empty string means no -Xdomain was given. validateArgs checks only a non-empty value and
	 * replaces one the device does not list with "untrusted".
	 */
	private String fDomainArg = "";
	/**
	 * Set only when the last argument is unrecognized and a -classpath came before it.
	 */
	private String fApplicationName;

	private Vector fProperties = new Vector();
	/**
	 * Jam subcommands with the "-Xjam:" prefix removed, kept in command-line order.
	 */
	private Vector fJamArgs = new Vector();
	/**
	 * Passed to every launched VM through getVmArguments, each one quoted only if needed and
	 * followed by a space.
	 */
	private Vector fJ9Args = new Vector();

	// these keep track of the currently launched MIDlet
	private Object fLauncherLock = new Object();
	/**
	 * Suite the transient launcher waits on. Read and written only while holding fLauncherLock,
	 * and cleared by midletSuiteExit when that suite exits.
	 */
	private MidletSuiteInfo fLaunchedMidlet;

	// these handle commands from the AMS thread
	private ICommandFactory fCommandFactory = new CommandFactory();
	/**
	 * Runs on its own thread, started in the constructor, and is stopped at the end of run().
	 */
	ICommandManager fCommandManager = new CommandManager();
	private IRequestServer fRequestServer = new RequestServer(this);

	// the id of the message window we display while the AMS is loading
	private int fMessageWindow;
	
	/**
	 * The main entry point for UEIHandler.
	 */
	public static void main(String args[]) {
		new UEIHandler().run();
	}

	/*
	 * This constructor will perfom many "core" UEIHandler setup tasks, but
	 * leave the parsing of arguments and the work requested by the
	 * arguments to the run method.
	 */
	public UEIHandler() {
		// Each entity gets its own MidletClassLoader instance.
		super(new MidletClassLoader());
		
		// set up the current thread and thread group to be used by the uei handler
		Thread currentThread = Thread.currentThread();
		// Binds the main thread to this entity before the memory controller and thread group are
		// attached to it.
		Entity.setThreadsEntity(currentThread, this);
		
		com.ibm.oti.lang.ThreadGroup group = com.ibm.oti.lang.ThreadGroup.getThreadGroup(currentThread);
		MemoryController controller = new MidletMemoryController(group.getName(), 0);
		controller.setMemoryController(currentThread);
		// The same controller becomes both this thread's controller and the no-limit controller,
		// and only then is it passed to initialize.
		MemoryController.setNoLimitController(controller);
		super.initialize(group, controller);
		
		// collect the uei arguments from the system properties
		fCommands = collectUEIArguments();

		// set up the command handling system which the AMS uses to communicate
		// requested actions to the UEIHandler
		ICommandFactory commandFactory = fCommandFactory;
		// Each class is looked up by name only while its static cache field is null. A missing
		// class becomes NoClassDefFoundError, so construction fails instead of running without the
		// mapping.
		Class routine;
		routine = cachedPingRequestClass;
		if (routine == null) {
			try {
				cachedPingRequestClass = routine = Class.forName("com.ibm.ive.midp.ams.server.requests.PingRequest");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
		}
		Class command;
		command = cachedPingCommandClass;
		if (command == null) {
			try {
				cachedPingCommandClass = command = Class.forName("com.ibm.ive.midp.ams.server.commands.PingCommand");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
		}
		// Pairs the request class with its command class, so ping requests arriving from the AMS
		// are carried out by PingCommand.
		commandFactory.add(routine, command);
	
		commandFactory = this.fCommandFactory;
		routine = cachedNotifyRequestClass;
		if (routine == null) {
			try {
				cachedNotifyRequestClass = routine = Class.forName("com.ibm.ive.midp.ams.client.requests.NotifyMidletSuiteLauncherEventRequest");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
		}
		command = cachedNotifyCommandClass;
		if (command == null) {
			try {
				cachedNotifyCommandClass = command = Class.forName("com.ibm.ive.midp.ams.client.commands.NotifyMidletSuiteLauncherEventCommand");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
		}
		// Launcher events from the AMS are handled by NotifyMidletSuiteLauncherEventCommand, which
		// passes them to the listener set at the end of the constructor.
		commandFactory.add(routine, command);

		// start a command handling thread
		new Thread("UEIHandlerCommandManager") {
			@Override
			public void run() {
				// Runs the command loop apart from the main thread, so AMS commands, including
				// suite-exit events, are handled while the main thread is blocked in a synchronous
				// request or in wait.
				fCommandManager.run();
			}
		}.start();
		
		// tell the ams who is listening
		Request request = new RegisterRemoteListenerRequest(1);
		IRequestDispatcher requestDispatcher = RequestDispatcherAccess.createDispatcher(this);
		// Sent synchronously, so the AMS has registered this listener before any argument is
		// processed.
		requestDispatcher.sendSyncRequest(request);
		
		// Without this, midletSuiteExit would never be called and a transient launch would wait
		// with no notify.
		NotifyMidletSuiteLauncherEventCommand.setListener(this);
	}

	/*	
	 * The uei arguments are read from the uei.arg1, uei.arg2, ... system
	 * properties, stopping at the first one that is not set.
	 */
	private static String[] collectUEIArguments() {
		Vector args = new Vector();
		
		// Stops at the first property that is missing. If uei.arg1 and uei.arg3 are set but
		// uei.arg2 is not, only uei.arg1 is read.
		for(int i = 1; true; ++i) {
			String arg = System.getProperty(UEI_ARG_PREFIX + i);
			if(arg == null) break;
			args.addElement(arg);
		}
		
		// If no arguments were given and a BrowserTempDownload file exists,
		// install it and show the UI
		if(args.size() == 0) {
			// The file is opened and closed only to test that it exists. Any exception is taken to
			// mean it does not.
			try {
				final String filename = "BrowserTempDownload";
				FileInputStream file = new FileInputStream(filename);
				file.close();
				// Builds "-Xjam:install=file:BrowserTempDownload" and "-Xjam:showUI", which
				// parseCommands then handles like arguments the user typed.
				args.addElement(COMMAND_JAM + ":" + JAM_INSTALL + "=file:"+ filename);
				args.addElement(COMMAND_JAM + ":" + JAM_SHOWUI);
			} catch(Exception e) {
				// the file wasn't there, that's okay, just move along
			}
		}
		
		String[] array = new String[args.size()];
		args.copyInto(array);
		
		return array;
	}

	/*
	 * Parse the arguments in the fCommands field and record the requested
	 * options. Some arguments consume the argument that follows them. Some
	 * error checking is performed after parsing is complete because some
	 * errors cannot be known until all commands are parsed.
	 */
	private void parseCommands() {
		// The index is advanced inside the loop, so -classpath can take the argument that follows
		// it.
		for(int i = 0; i < fCommands.length; ) {
			String arg = fCommands[i++];

			if(arg.equals(COMMAND_CLASSPATH)) {
				if(i < fCommands.length) {
					if(fClasspathArg == null) {
						fClasspathArg = fCommands[i++];
					} else {
						// Repeated options are joined, so "-classpath a.jar -classpath b.jar"
						// gives "a.jar", the path separator, then "b.jar".
						fClasspathArg = fClasspathArg + PATH_SEPARATOR + fCommands[i++];
					}
				} else {
					// error only logs, so parsing goes on with the next argument.
					error(MidpMsg.getString("UEIHandler.handleArgument.missingClasspath"));
				}
			} else if (arg.equals(COMMAND_HELP)) {
				fHelpInfoRequested = true;
			} else if (arg.startsWith(COMMAND_PROPERTY)) {
				// Stores the whole "-Dname=value" text without splitting it.
				fProperties.addElement(arg);
			} else if (arg.equals(COMMAND_VERSION)) {
				fVersionInfoRequested = true;
			} else if (arg.equals(COMMAND_DEBUG)) {
				fDebugSpecified = true;
			} else if (arg.startsWith(COMMAND_DESCRIPTOR)) {
				fDescriptorArg = arg.substring(COMMAND_DESCRIPTOR.length());
			} else if (arg.equals(COMMAND_HEAPSIZE)) {
				// ignored
			} else if (arg.startsWith(COMMAND_JAM)) {
				if (arg.equals(COMMAND_JAM)) {
					fJamArgs.addElement(JAM_SHOWUI);
				} else {
					// "-Xjam:" with nothing after it has length 6, which fails this test, so it is
					// reported as unrecognized.
					if (arg.length() > COMMAND_JAM.length() + 1) {
						// Get the argument a Jam Arg.
						String jamArg = arg.substring(COMMAND_JAM.length() + 1);
						fJamArgs.addElement(jamArg);
					} else {
						// :<Jam Arg> was missing.
						error(MidpMsg.getString("UEIHandler.handleArgument.unrecognizedArg", arg));
					}
				}
			} else if (arg.equals(COMMAND_QUERY)) {
				fQueryInfoRequested = true;
			} else if (arg.startsWith(COMMAND_RUNJDWP)) {
				// The whole argument is kept, prefix included, and split into options later by
				// parseDebugOptions.
				fRunJdwpArg = arg;
			} else if (arg.startsWith(COMMAND_RDBG_INFO)) {
				fRdbgInfoArg = arg;
			} else if (arg.startsWith(COMMAND_VERBOSE)) {
				// ignored
			} else if (arg.startsWith(COMMAND_J9ARG)) {
				String j9arg = arg.substring(COMMAND_J9ARG.length());
				fJ9Args.addElement(j9arg);
			} else if (arg.startsWith(COMMAND_DOMAIN)) {
				fDomainArg = arg.substring(COMMAND_DOMAIN.length());
			}
			else {
				// "-classpath app.jar Hello" sets fApplicationName to "Hello". "Hello -classpath
				// app.jar" reports Hello as unrecognized, because no classpath has been seen yet
				// when Hello is read.
				if (fClasspathArg != null && i == fCommands.length) {
					// This may be the midlet name for local launch.
					fApplicationName = arg;
					continue;
				}
				error(MidpMsg.getString("UEIHandler.handleArgument.unrecognizedArg", arg));
			}
		}
	}

	private void validateArgs() {
		// Asks the AMS for device info and matches the domain exactly against each entry of the
		// comma-separated fSecurityDomain list. With the list "a,b" and the domain "b", "a" is
		// checked first, then the search moves past the comma and "b" matches.
		if (fDomainArg.length() > 0) {
			DeviceInfoRequest request = new DeviceInfoRequest();
			
			RequestDispatcherAccess.getDispatcher().sendSyncRequest(request);
			DeviceInfo deviceInfo = request.getInfo();
			String domains = deviceInfo.fSecurityDomain;
			// Validate domain name.
			boolean valid = false;
			if (null != domains) {
				int last = 0;
				while (last != -1) {
					int place = domains.indexOf(',', last);
					String nextDomain;
					
					if (-1 != place) {
						nextDomain = domains.substring(last, place);
					} else {
						nextDomain = domains.substring(last);
					}
			
					if (fDomainArg.equals(nextDomain)) {
						valid = true;
						break;
					}
					// place + 1 steps past the comma. -1 ends the loop after the last entry.
					last = place == -1 ? -1 : place+1;
				}
				if (!valid) {
					fDomainArg = "untrusted";
					warning(MidpMsg.getString("UEIHandler.validateArgs.incorrect_domain_name"));
				}
			} else {
			 	// With no domain list from the device, the domain becomes "untrusted" and no
			 	// warning is logged.
			 	fDomainArg = "untrusted";
			}
		}

		// Jam arguments take precedence. Each option that is dropped logs its own warning.
		if (fJamArgs.size() > 0) {
			// If Jam arguments are given, the local MIDlet application or the local
			// descriptor must be ignored.
			if (fClasspathArg != null) {
				warning(MidpMsg.getString("UEIHandler.validateArgs.ignore_other_options"));
				fClasspathArg = null;
			}
			if (fApplicationName != null) {
				warning(MidpMsg.getString("UEIHandler.validateArgs.ignore_other_options"));
				fApplicationName = null;
			}
			if (fDescriptorArg != null) {
				warning(MidpMsg.getString("UEIHandler.validateArgs.ignore_other_options"));
				fDescriptorArg = null;
			}
			if (fQueryInfoRequested) {
				warning(MidpMsg.getString("UEIHandler.validateArgs.ignore_other_options"));
				fQueryInfoRequested = false;
			}
		}
	}

	/**
	 * When a -classpath was given, the local launch runs instead of the install, jarUrl is not
	 * used, and true is returned. Otherwise the timeout is 0, which makes the wait below last
	 * until a notify.
	 */
	private boolean launchTransientMidlet(String jarUrl, boolean force) {
		if(fClasspathArg == null) {
			return launchTransientMidlet(jarUrl, force, 0L);
		}
		
		launchLocalMidlet();
		return true;
	}
	
	private void launchLocalMidlet() {
		// verify that the descriptor, if specified, can be accessed from
		// this virtual machine
		if(fDescriptorArg != null) {
			// The permission manager is cleared only while the descriptor is test-opened, and the
			// finally block restores it on both success and failure.
			PermissionManager permissionManager = PermissionManager.getManager();
			PermissionUtil.setPermissionManager(null);
			try {
				// open for reading
				FileAccess.getDefault().openConnection(fDescriptorArg, 1).close();
			} catch(Exception e) {
				error(MidpMsg.getString("UEI.LocalDescriptorRequiredWithClasspath"));
				return;
			} finally {
				PermissionUtil.setPermissionManager(permissionManager);
			}
			// strip the file: scheme so we can pass the file name in to the JVM
			// launch configuration
			if(fDescriptorArg.startsWith("file:")) {
				// Removes the five characters of "file:", so "file:/tmp/a.jad" becomes
				// "/tmp/a.jad".
				fDescriptorArg = fDescriptorArg.substring(5);
			}
		}
		
		// launch a local midlet application
		LaunchConfiguration launchConfiguration = new LaunchConfiguration();
		// getVmArguments adds the debug options and the -Xj9arg values to the class path, class
		// name, descriptor and domain.
		String vmArguments = launchConfiguration.getMidpArguments(fClasspathArg, fApplicationName, fDescriptorArg, fDomainArg, new StringBuffer(getVmArguments()));
		
		// Create the MIDlet process
		ProgramLauncher.launchProgram(launchConfiguration.getProgramName(), vmArguments, null, false);
	}

	private boolean launchTransientMidlet(String jarUrl, boolean force, long timeout) {
		if (jarUrl == null) {
			Logger.getDefault().log(MidpMsg.getString("UEIHandler.error.invalidSuiteArg", ""));
			return false;
		}
		Logger.getDefault().log(MidpMsg.getString("UEIHandler.performInstall.installing", jarUrl));

		// install the transient midlet
		InstallMidletSuiteRequest installRequest = new InstallMidletSuiteRequest(jarUrl, false, force, fDomainArg);
		RequestDispatcherAccess.getDispatcher().sendSyncRequest(installRequest);
		// Any result other than 0 is a failure. It is shown in a message window and logged, and
		// the suite is not launched.
		if (installRequest.getResult() != 0) {
			MessageWindow.show("Emulator", MidpMsg.getString("UEIHandler.error.error", MidpMsg.getString("UEIHandler.installFailed.failed", jarUrl)), 0); 
			error(MidpMsg.getString("UEIHandler.installFailed.failed", jarUrl));
			return false;
		}

		MidletSuiteInfo info = installRequest.getMidletSuiteInfo();

		// launch the transient midlet
		synchronized (fLauncherLock) {
			// Recorded before the launch request, so an exit event that arrives right after launch
			// can still be matched by midletSuiteExit.
			fLaunchedMidlet = info;
		}
		LaunchMidletSuiteRequest launchRequest = new LaunchMidletSuiteRequest(info, getVmArguments());
		RequestDispatcherAccess.getDispatcher().sendSyncRequest(launchRequest);
		if (launchRequest.getResult() != 0) {
			MessageWindow.show("Emulator", MidpMsg.getString("UEIHandler.error.error", MidpMsg.getString("UEIHandler.launchFailed", jarUrl)), 0);
			error(MidpMsg.getString("UEIHandler.launchFailed", jarUrl));
			return false;
		}

		// wait for the launched midlet to exit
		synchronized (fLauncherLock) {
			try {
				// Waits only if midletSuiteExit has not yet cleared the field. This avoids waiting
				// for a notify that has already happened. With a timeout of 0, wait lasts until
				// notified.
				if (fLaunchedMidlet == info) fLauncherLock.wait(timeout);
			} catch (InterruptedException e) {
				// An interrupt is printed and the code goes on to uninstall the suite.
				e.printStackTrace();
			}
		}

		// uninstall the transient midlet
		DeleteMidletSuiteRequest deleteRequest = new DeleteMidletSuiteRequest(info.getStorageName());
		RequestDispatcherAccess.getDispatcher().sendSyncRequest(deleteRequest);
		if (deleteRequest.getResult() != 0) {
			error(MidpMsg.getString("UEIHandler.handleTransient.error.midlet_failed_to_uninstall"));
			return false;
		}
		
		return true;
	} 

	private void executeCommands() {
		// Version, help and query output print in that order. After that, at most one of local
		// launch, descriptor launch or jam handling runs. With only -version, handleJamArgs finds
		// an empty list and does nothing.
		if (fVersionInfoRequested)
			printVersionInfo();
		if (fHelpInfoRequested)
			printHelpInfo();
		if (fQueryInfoRequested)
			printQueryInfo();

		if (fApplicationName != null) {
			launchLocalMidlet();
		} else if (fDescriptorArg != null) {
			if (fDescriptorArg != null && fDescriptorArg.length() != 0) {
				launchTransientMidlet(fDescriptorArg,containsArgument(JAM_FORCE));
			} else {
				// Reached for "-Xdescriptor:" with an empty value.
				error(MidpMsg.getString("UEIHandler.handleDescriptorRequest.missing_descriptor", COMMAND_DESCRIPTOR));
			}

		} else {
			handleJamArgs();
		}
	}

	private void printVersionInfo() {
		printEmulatorInfo();
		System.out.println();

		System.out.println("Configuration: CLDC-1.1");
		System.out.println("Profile: MIDP-1.0, MIDP-2.0");
	}

	private void printEmulatorInfo() {
		System.out.print(BuildVersion.getEmulatorName());
		System.out.print("; ");
		System.out.print(BuildVersion.getEmulatorVersion());
		String buildVersion = BuildVersion.getBuildVersion();
		// With no build version, the name and version line has no newline, and printVersionInfo's
		// println ends it.
		if (buildVersion != null) {
			System.out.println(" build: " + buildVersion);
		}
	}

	private void printHelpInfo() {
		System.out.println("Licensed Materials - Property of IBM\n");
		printEmulatorInfo();
		System.out.println("\n");
		System.out.println("(c) Copyright IBM Corp. 1991, 2006  All Rights Reserved");
		System.out.println("IBM is a registered trademark of IBM Corp.");
		System.out.println("Java and all Java-based marks and logos are trademarks or registered trademarks of Sun Microsystems, Inc.\n");
		System.out.println("Usage:  emulator [options] <MidletClassName>\n");
		System.out.println("[options]");
		System.out.println("-classpath <path>");
		System.out.println("-D<prop>=<val> \tset the value of a system property.");
		System.out.println("-help \t\tprint this message.");
		System.out.println("-version \tprint version information.");
		System.out.println("-Xdebug \tenable debugging for the launched midlet. This option also requires that the -Xrunjdwp arg must be specified.");
		System.out.println("-Xverbose[:class,gc,stack,sizes]\n\t\tenable verbose output (default=class).");
		System.out.println("-Xdescriptor:<URL>\n\t\trun the midlet specified by the given URL. This option cannot be used with -Xjam arguments or with the -classpath <path> <MidletClassName> arguments");
		System.out.println("-Xheapsize<x> \tset the heap size of the launched vm. The number is specified in bytes but can be suffixed with \"k\" for kilo or \"M\" for mega.");
		System.out.println("-Xquery \tquery information about the emulator capabilities.");
		System.out.println("-Xrunjdwp \tenable debug, JDWP standard options.");
		System.out.println("-Xj9arg: \tpass an argument to the j9 vm launched to run a midlet.");
		System.out.println();
		System.out.println("-Xjam[:<command>[=<args>]] \n\t\tJava Application Manager args, standard UEI options.");
		System.out.println();
		System.out.println("-Xjam:showUI \tDisplay the graphical AMS user interface.");
		System.out.println();
		System.out.println("-Xdomain:domain_name \tSet the security domain for a midlet suite.");
	}

	private void printQueryInfo() {

		// Each device property name is prefixed with the device name. For device "X" the line
		// reads "X.screen.width: ...".
		System.out.println("uei.arguments: Xjam, Xdebug, Xrunjdwp, Xrdbginfo");
		DeviceInfoRequest request = new DeviceInfoRequest();
		RequestDispatcherAccess.getDispatcher().sendSyncRequest(request);
		DeviceInfo deviceInfo = request.getInfo();

		System.out.println("security.domains: " + deviceInfo.fSecurityDomain);
		System.out.println("device.list: " + deviceInfo.fDeviceName );
		System.out.println(deviceInfo.fDeviceName + ".screen.width: " + deviceInfo.fWidth);
		System.out.println(deviceInfo.fDeviceName + ".screen.height: " + deviceInfo.fHeight);
		System.out.println(deviceInfo.fDeviceName + ".screen.isColor: " + deviceInfo.fIsColor);
		System.out.println(deviceInfo.fDeviceName + ".screen.isTouch: " + deviceInfo.fHasPointerEvents);
		System.out.println(deviceInfo.fDeviceName + ".security.domains: " + deviceInfo.fSecurityDomain);
		System.out.println(deviceInfo.fDeviceName + ".bootclasspath: " + deviceInfo.fBootClassPath);
		System.out.println(deviceInfo.fDeviceName + ".apis: " + deviceInfo.fApiPath);

	}

	private boolean containsArgument(String argName) {
		int argCount = fJamArgs.size();
		for (int i = 0; i < argCount; i++) {
			// Prefix match, so "install=file:a.jad" counts as containing "install".
			if (((String) fJamArgs.elementAt(i)).startsWith(argName))
				return true;
		}
		return false;
	}

	private void showUI() {
		RequestDispatcherAccess.getDispatcher().sendSyncRequest(new ShowUiRequest());
	}

	private void jamPrintStorageNames() {
		Request request = new GetAllMidletSuiteInfoRequest();

		// The listener prints when the reply arrives. The request is sent synchronously, so the
		// output comes before handleJamArgs calls System.exit.
		request.addListener(new IRequestListener() {
			public void requestCompleted(IRequest request) {
				MidletSuiteInfo[] infos = ((GetAllMidletSuiteInfoRequest)request).getInfo();

				for (MidletSuiteInfo info : infos) {
					System.out.println(info.getStorageName());
				}
			}
		});
		
		RequestDispatcherAccess.getDispatcher().sendSyncRequest(request);
	}

	private void jamPrintList() {
		Request request = new GetAllMidletSuiteInfoRequest();

		request.addListener(new IRequestListener() {
			public void requestCompleted(IRequest request) {
				StringBuffer buffer = new StringBuffer();
		
				MidletSuiteInfo[] infos = ((GetAllMidletSuiteInfoRequest)request).getInfo();
			
				// Suites are numbered from 1, each as "[n]" on its own line followed by its
				// details. With no suites, only a newline is printed.
				int suiteCount = 1;
				for(MidletSuiteInfo info : infos) {
					buffer.append("[");
					buffer.append(suiteCount++);
					buffer.append("]\n");
					info.printToApplicationList(buffer);
				}
				
				buffer.append("\n");
				System.out.print(buffer.toString());
			}
		});
		
		RequestDispatcherAccess.getDispatcher().sendSyncRequest(request);
	}

	/**
	 * A missing storage name, or one the AMS does not know, falls back to the UI. The lookup is
	 * synchronous, so the launch or the UI request is sent before run() ends the connection; those
	 * are not, since the lookup's reply reaches its listener on the dispatcher's reader thread.
	 */
	private void jamRun(String storage_name) {
		if(storage_name == null) {
			showUI();
		} else {
			final IRequestDispatcher client = RequestDispatcherAccess.getDispatcher();
			Request request = new GetMidletSuiteInfoByStorageNameRequest(storage_name);

			request.addListener(new IRequestListener() {
				public void requestCompleted(IRequest request) {
					MidletSuiteInfo info = ((GetMidletSuiteInfoByStorageNameRequest)request).getInfo();
					if(info == null) {
						client.sendAsyncRequest(new ShowUiRequest());
					} else {
						// getVmArguments is evaluated when the reply arrives, using the options
						// parsed earlier.
						client.sendAsyncRequest(new LaunchMidletSuiteRequest(info, getVmArguments()));
					}
				}
			});
			
			client.sendSyncRequest(request);
		}
	}

	private void jamRemove(String storage_name) {
		if(storage_name == null) {
			showUI();
		} else {
			final IRequestDispatcher client = RequestDispatcherAccess.getDispatcher();
			// "all" deletes every suite in one synchronous request. Any other name is looked up
			// first, and an unknown name shows the UI instead of deleting anything.
			if(storage_name.equals(JAM_ALL)) {
				client.sendSyncRequest(new DeleteAllMidletSuitesRequest());
			} else {
				Request request = new GetMidletSuiteInfoByStorageNameRequest(storage_name);
	
				request.addListener(new IRequestListener() {
					public void requestCompleted(IRequest request) {
						MidletSuiteInfo info = ((GetMidletSuiteInfoByStorageNameRequest)request).getInfo();
							if(info == null) {
							client.sendAsyncRequest(new ShowUiRequest());
						} else {
							String storage = info.getStorageName();
							client.sendAsyncRequest(new DeleteMidletSuiteRequest(storage));
						}
					}
				});
				
				RequestDispatcherAccess.getDispatcher().sendSyncRequest(request);
			}
		}
	}
	
	private void jamAutotest(String arg) {
		// A missing URL is only logged. Otherwise the test request is sent asynchronously with the
		// same VM arguments as a launch.
		if(arg == null) {
			error(MidpMsg.getString("UEIHandler.handleAutotest.error.missing_url"));
		} else {
			RequestDispatcherAccess.getDispatcher().sendAsyncRequest(new MidpAutoTesterRequest(arg, getVmArguments()));
		}	
	}
	
	private void jamCldcTest(String arg) {
		if(arg == null) {
			error(MidpMsg.getString("UEIHandler.handleAutotest.error.missing_url"));
		} else {
			RequestDispatcherAccess.getDispatcher().sendAsyncRequest(new CldcAutoTesterRequest(arg, getVmArguments()));
		}
	}
	
	private void jamPlatformRequest(String arg) {
		if(arg == null) {
			error(MidpMsg.getString("UEIHandler.handlePlatformRequest.error.missing_url"));
		} else {
			RequestDispatcherAccess.getDispatcher().sendAsyncRequest(new InvokeUrlRequest(arg));
		}
	}
	
	private void handleJamArgs() {
		// Computed over the whole list before the loop, so the order of force and showUI among the
		// other arguments does not matter.
		fForce = containsArgument(JAM_FORCE);
		fShowUI = containsArgument(JAM_SHOWUI);
		// Vector.removeElement drops only the first exact "showUI" entry.
		fJamArgs.removeElement(JAM_SHOWUI);
		int argCount = fJamArgs.size();
		for (int i = 0; i < argCount; i++) {
			String arg = (String) fJamArgs.elementAt(i);
			if (arg.equals(JAM_STORAGE_NAMES)) {
				jamPrintStorageNames();
				// Exits the VM at once, so no later jam argument runs and none of run()'s closing
				// steps happen.
				System.exit(0);
			} else if (arg.equals(JAM_LIST)) {
				jamPrintList();
				System.exit(0);
			} else if (arg.startsWith(JAM_INSTALL)) {					
				String jarUrl = parseOutArg(arg);
				if (jarUrl == null) {
					showUI();
				} else {
					Logger.getDefault().log(MidpMsg.getString("UEIHandler.performInstall.installing", jarUrl));
					RequestDispatcherAccess.getDispatcher().sendAsyncRequest(new InstallMidletSuiteRequest(jarUrl, fShowUI, fForce, fDomainArg));
					// The install request already asks for the UI, so the flag is cleared and the
					// UI is not requested again after the loop.
					fShowUI = false;
				}
			} else if (arg.startsWith(JAM_RUN)) {			
				jamRun(parseOutArg(arg));
			} else if (arg.startsWith(JAM_REMOVE)) {
				jamRemove(parseOutArg(arg));
			} else if (arg.startsWith(JAM_AUTOTEST)) {
				jamAutotest(parseOutArg(arg));           
			} else if (arg.startsWith(JAM_CLDCTEST)) {
				jamCldcTest(parseOutArg(arg));           
			} else if (arg.startsWith(JAM_TRANSIENT)) {
				// Blocks until the transient suite exits, so the jam arguments after it wait.
				launchTransientMidlet(parseOutArg(arg), fForce);
			} else if (arg.equals(JAM_FORCE)) {
				// force on its own does nothing
				if (argCount == 1) {
					Logger.getDefault().log(MidpMsg.getString("UEIHandler.processJamRequest.invalid_force_usage"));	
				}
			} else if (arg.equals(JAM_SHUTDOWN)) {
                // Shutdown emulator.
                RequestDispatcherAccess.getDispatcher().sendAsyncRequest(new ShutdownRequest());
			} else if (arg.startsWith(JAM_LAUNCH_SUITE)) {
				launchSuite(parseOutArg(arg));
			} else if (arg.startsWith(JAM_PLATFORM_REQUEST)) {
				jamPlatformRequest(parseOutArg(arg));
			} else {
				Logger.getDefault().log(MidpMsg.getString("UEIHandler.processJamRequest.unknown_command", arg));
			}
		}
		
		if (fShowUI) {
			showUI();
		}
	}

	private void launchSuite(String arg){
		// The argument is "name,version" split at the first comma. "Suite,1.0" gives suiteName
		// "Suite" and version "1.0". "Suite" or "Suite," is logged as invalid.
		int indexOfComma = arg == null ? -1 : arg.indexOf(',');
		// handle case where there is no comma separator, or where there is no
		// sufficient info after the comma.
		if(indexOfComma == -1 || (indexOfComma + 1) == arg.length()) {
			Logger.getDefault().log(MidpMsg.getString("UEIHandler.error.invalidSuiteArg", arg == null ? "" : arg));
			return;
		}
		
		
		String suiteName = arg.substring(0, indexOfComma);
		String version = arg.substring(indexOfComma + 1);
		GetMidletSuiteInfoRequest getRequest = new GetMidletSuiteInfoRequest(suiteName, version);
		RequestDispatcherAccess.getDispatcher().sendSyncRequest(getRequest);
		// Any result other than 0 is logged as a suite that is not installed, and no launch is
		// sent.
		if(getRequest.getResult() != 0) {
			Logger.getDefault().log(MidpMsg.getString("UEIHandler.error.suiteNotInstalled"));
			return;
		}
		MidletSuiteInfo suiteInfo = getRequest.getInfo();
		// This request is built without getVmArguments, so debug and -Xj9arg options are not
		// passed to it.
		LaunchMidletSuiteRequest launchRequest = new LaunchMidletSuiteRequest(suiteInfo);
		RequestDispatcherAccess.getDispatcher().sendSyncRequest(launchRequest);
	}
		
	private void warning(String message) {
		// Only logs. Processing goes on after a warning and after an error.
		Logger.getDefault().log(MidpMsg.getString("UEIHandler.warning.warning", message));	
	}

	private void error(String message) {
		Logger.getDefault().log(MidpMsg.getString("UEIHandler.error.error", message));
	}

	private String parseOutArg(String arg) {
		// Finds an '=' and returns what is after it. Returns null
		// if no = or nothing followes the '='
		int index = arg.indexOf('=');
		// Splits at the first '=': "install=a=b" gives "a=b", and "run=" gives null.
		if (-1 == index || (index + 1) == arg.length())
			return null;
		return arg.substring(index + 1);
	}

	private Hashtable parseDebugOptions(String options) {
		// Splits at commas into key=value pairs. An entry with no '=', an empty key, a repeated
		// key or an empty value is logged and skipped, and the first value for a key is kept.
		// "address=8000,server=y" gives address 8000 and server y.
		boolean done = false;
		Hashtable data = new Hashtable();

		while (!done) {
			int index = options.indexOf(',');
			String opt;
			if (-1 == index) {
				opt = options;
				done = true;
			} else {		
				opt = options.substring(0, index);
				// A trailing comma ends the loop after the current entry.
				if (index + 1 == options.length()) {
					done = true;
				} else {
					options = options.substring(index + 1);
				}
			}

			int splitPt = opt.indexOf('=');
			if (-1 == splitPt) {
				Logger.getDefault().log(MidpMsg.getString("UEIHandler.parseDebugOptions.error.missing_value",  opt)); 
				continue;
			}
			
			String key = opt.substring(0, splitPt);
			if (key.length() == 0) {
				Logger.getDefault().log(MidpMsg.getString("UEIHandler.parseDebugOptions.error.missing_name",  opt)); 
				continue;
			}

			if (null != data.get(key)) {
				Logger.getDefault().log(MidpMsg.getString("UEIHandler.parseDebugOptions.error.key_already_defined",
															   new String[] { opt, key })); 
				continue;
			}

			String val = opt.substring(splitPt + 1, opt.length());
			if (val.length() == 0) {
				Logger.getDefault().log(MidpMsg.getString("UEIHandler.parseDebugOptions.error.empty_value",  opt));
				continue;
			}
			data.put(key, val);
		}
		return data;
	}

	private StringBuffer getDebugArguments() {	
		// Returns null, and adds no debug options, unless -Xdebug, -Xrunjdwp and a non-empty
		// address were all given.
		if (!fDebugSpecified) {
			return null;
		}	
		if (fRunJdwpArg == null) {
			Logger.getDefault().log(MidpMsg.getString("UEIHandler.getDebugArguments.missing_Xrunjdwp_arg"));
			return null;
		}
		Hashtable table = parseDebugOptions(fRunJdwpArg);
		String address = (String)table.get(DEBUG_ADDRESS);
		String host;
		String portStr;
		int index;
		StringBuffer debugArgs;
		
		if (null == address || address.length() == 0) {
			Logger.getDefault().log(MidpMsg.getString("UEIHandler.getDebugArguments.missing_Xrunjdwp_arg")); 
			return null;
		}
		
		index = address.indexOf(':');
		// Without a colon the host is localhost: "8000" gives "-debug:address=localhost:8000", and
		// "h:8000" gives host "h" and port "8000".
		if (-1 == index) {
			host = "localhost";
			portStr = address;
		} else {
			host = address.substring(0, index);
			portStr = address.substring(index + 1);
		}
		try {
			// only validates that the port is a number
			Integer.parseInt(portStr);
		} catch (NumberFormatException e) {
			Logger.getDefault().log(MidpMsg.getString("UEIHandler.getDebugArguments.invalid_Xrunjdwp_address_format")); 
			return null;
		}
		debugArgs = new StringBuffer("-debug:address=").append(host)
										.append(':').append(portStr);

		
		String server = (String)table.get(DEBUG_SERVER);
		String suspend = (String)table.get(DEBUG_SUSPEND);

		// Only the exact value "y" adds the server or suspend flag.
		if (null != server && server.equals("y")) {
			debugArgs.append(",server=y");
		}
		
		if (null != suspend && suspend.equals("y")) {
			debugArgs.append(",suspend=y");
		}

		if (null != fRdbgInfoArg) {
			debugArgs.append(' ').append(fRdbgInfoArg);
		}

		return debugArgs;
	}

	private String getVmArguments() {
		// Built again on each call, so debug-option problems are logged once per launch. With no
		// debug options and no -Xj9arg values, the result is "". Otherwise each part is followed
		// by a space.
		StringBuffer debugArgs = getDebugArguments();

		if(debugArgs == null) {
			debugArgs = new StringBuffer();
		} else {
			debugArgs.append(' ');
		}
		
		for(int i = 0; i < fJ9Args.size(); i++) {
			// only do quoting if the j9 arg contains something that needs to be quoted
			debugArgs.append(ArgUtil.quoteIfNeeded((String)fJ9Args.elementAt(i)));
			debugArgs.append(' ');
		}
		
		return debugArgs.toString();
	}
	
	protected void run() {
		// either show the UI or parse the command line
		if(fCommands.length == 0) {
			showUI();
		} else {
			parseCommands();
			validateArgs();
			executeCommands();
		}
		// inform the AMS that we're done
		NotifyConnectionShutdownRequest request = new NotifyConnectionShutdownRequest(getAppName(), getVendorName());
		// The notification is sent before the dispatcher is closed, because closing first would
		// leave no channel to send it on.
		RequestDispatcherAccess.getDispatcher().sendSyncRequest(request, 3000L);
		
		// close the communication channels after we've sent our notification
		RequestDispatcherAccess.getDispatcher().close();
		// Stopped after the dispatcher is closed, so AMS commands are still handled while the
		// notification is pending.
		fCommandManager.stop();
		
		// Hides the loading window if handleAmsLaunchStarting showed one.
		if(fMessageWindow != 0) {
			MessageWindow.hide(fMessageWindow);
		}
	}

	public boolean midletSuiteLaunching(String suiteName, String vendorName) { return false; }
	
	public void midletLaunched(String midletSuiteName, String suiteVendor,
			String midletName) {
	}

	public void midletSuiteShuttingDown(String suiteName, String vendorName) { }

	public boolean midletLaunching(String midletSuiteName, String midletName,
			String midletClass) {
		return false;
	}

	public void midletShuttingDown(String midletSuiteName, String suiteVendor,
			String midletClass) {
	}

	public void midletSuiteUnresponsive(String suiteName, String vendorName) { }

	public void midletSuiteExit(String suiteName, String vendorName) {
		// Only the exit of the suite being waited on wakes the launcher, and exits of other suites
		// are ignored. If the exit arrives before the launcher waits, the cleared field tells it
		// to skip the wait.
		synchronized (fLauncherLock) {
			if (fLaunchedMidlet == null || !fLaunchedMidlet.matches(suiteName, vendorName))
				return;

			fLaunchedMidlet = null;
			fLauncherLock.notify();
		}
	}
	
	/**
	 * This name and the vendor name identify this handler in the shutdown notification sent at the
	 * end of run().
	 */
	public String getAppName() {
		return "UEI";
	}
	
	public String getVendorName() {
		return "IBM";
	}
	
	public ICommandManager getCommandManager() {
		return fCommandManager;
	}
	
	public ICommandFactory getCommandFactory() {
		return fCommandFactory;
	}
	
	public IRequestServer getRequestServer() {
		return fRequestServer;
	}
	
	public int getAmsCommunicationMode() {
		return RequestDispatcherAccess.getAmsCommunicationMode();
	}
	
	public int getContextID() {
		return ExecutionContextUtil.getContextID();
	}

	public void handleAmsLaunchStarting() { 
		// The window id is kept so handleAmsLaunchFinished or the end of run() can hide the
		// window.
		fMessageWindow = MessageWindow.show(MidpMsg.getString("UEIHandler.launchingAMS.title"), MidpMsg.getString("UEIHandler.launchingAMS.message"));
	} 
	
	public void handleAmsLaunchFinished() { 
		MessageWindow.hide(fMessageWindow);
	} 
	
	public void midletPaused(String arg0, String arg1, String arg2) { } 
	public void midletResumed(String arg0, String arg1, String arg2) { }
	
	// cached class lookups used by the constructor
	static Class cachedPingRequestClass, cachedPingCommandClass;
	/**
	 * Null until the constructor first loads each class, then shared by all instances.
	 */
	static Class cachedNotifyRequestClass, cachedNotifyCommandClass;
}
