/*
 * Builds a command factory that pairs each of 25 request classes with a command class and hands
 * every pair, in a fixed order, to the inherited add method from the constructor. Both classes of
 * a pair are loaded by name through Class.forName. The loaded Class objects are kept in static
 * fields, so all instances share them, and a later construction reuses them instead of looking the
 * names up again. A name that cannot be found stops construction with a NoClassDefFoundError, so
 * an instance is returned only if all 50 classes resolved.
 */
package com.ibm.ive.midp.ams.server;

import com.ibm.ive.midp.ams.core.CommandFactory;

/**
 * Besides the cache fields its only member is the constructor, so everything the class contributes
 * is the set of pairs it passes to add.
 */
public class AmsCommandFactory extends CommandFactory {
    /**
     * Cache of loaded classes, one request field and one command field per pair, 50 in all. Null
     * means the class has not been loaded yet. Each field is written only in its own block of the
     * constructor, after Class.forName returns, so a failed lookup leaves it null and the next
     * construction tries again. The fields are package-private, so other classes in this package
     * can also read or set them, and a non-null value is used as it stands without another lookup.
     */
    static Class cldcAutoTesterRequestClass;
    static Class cldcAutoTesterCommandClass;
    static Class clearInstallHistoryRequestClass;
    static Class clearInstallHistoryCommandClass;
    static Class deleteAllMidletSuitesRequestClass;
    static Class deleteAllMidletSuitesCommandClass;
    static Class deleteMidletSuiteRequestClass;
    static Class deleteMidletSuiteCommandClass;
    static Class deviceInfoRequestClass;
    static Class deviceInfoCommandClass;
    static Class getAllMidletSuiteInfoRequestClass;
    static Class getAllMidletSuiteInfoCommandClass;
    static Class getInstallHistoryRequestClass;
    static Class getInstallHistoryCommandClass;
    static Class getMidletSuiteInfoByStorageNameRequestClass;
    static Class getMidletSuiteInfoByStorageNameCommandClass;
    static Class getMidletSuiteInfoRequestClass;
    static Class getMidletSuiteInfoCommandClass;
    static Class installMidletSuiteRequestClass;
    static Class installMidletSuiteCommandClass;
    static Class launchMidletSuiteRequestClass;
    static Class launchMidletSuiteCommandClass;
    static Class launchMidletWithoutInstallingRequestClass;
    static Class launchMidletWithoutInstallingCommandClass;
    static Class midpAutoTesterRequestClass;
    static Class midpAutoTesterCommandClass;
    static Class notifyMidletEventRequestClass;
    static Class notifyMidletEventCommandClass;
    static Class registerRemoteListenerRequestClass;
    static Class registerRemoteListenerCommandClass;
    static Class setPermissionsRequestClass;
    static Class setPermissionsCommandClass;
    static Class showUiRequestClass;
    static Class showUiCommandClass;
    static Class updateMidletSuiteRequestClass;
    static Class updateMidletSuiteCommandClass;
    static Class registerForEventRequestClass;
    static Class registerForEventCommandClass;
    static Class pushRegistryRequestClass;
    static Class pushRegistryCommandClass;
    static Class pingRequestClass;
    static Class pingCommandClass;
    static Class registerConnectionRequestClass;
    static Class registerConnectionCommandClass;
    static Class notifyConnectionShutdownRequestClass;
    static Class notifyConnectionShutdownCommandClass;
    static Class shutdownRequestClass;
    static Class shutdownCommandClass;
    static Class invokeUrlRequestClass;
    static Class invokeUrlCommandClass;
    
    /**
     * Runs the base constructor first, then resolves and registers the pairs one after another.
     * The order of the add calls below is the order in which the pairs reach the base class.
     */
    public AmsCommandFactory() {
    	super();
    	
        // Registers each request class with the command class that handles it.
        
        Class clazz;
        // Scratch variables reused by every block: clazz holds the request class and clazz2 the
        // command class of the current pair, and both are overwritten before each add call.
        Class clazz2;
        
		// Each block first copies the cached field into the local, so a warm cache skips both try
		// blocks. On a cold cache the chained assignment stores the loaded class in the field and
		// in the local at once.
		clazz = cldcAutoTesterRequestClass;
    	if (clazz == null) {
        	try {
        		cldcAutoTesterRequestClass = clazz = Class.forName("com.ibm.ive.midp.ams.server.requests.CldcAutoTesterRequest");
        	} catch (ClassNotFoundException e) {
				// NoClassDefFoundError is an Error rather than a checked exception, so the
				// constructor needs no throws clause. It carries the message of the
				// ClassNotFoundException and ends construction at this point.
				throw new NoClassDefFoundError(e.getMessage());
			}
    	}

		// The command class is resolved separately from the request class, so if only the command
		// is missing, the request field stays filled for the next attempt.
		clazz2 = cldcAutoTesterCommandClass;
    	if (clazz2 == null) {
        	try {
        		cldcAutoTesterCommandClass = clazz2 = Class.forName("com.ibm.ive.midp.ams.server.commands.CldcAutoTesterCommand");
        	} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
    	}

		// Both arguments are non-null here: either the cached field was already set, or
		// Class.forName returned a class, since it throws rather than returning null.
		add(clazz, clazz2);

		// Second pair. If any lookup from here on fails, the first pair has already been passed to
		// add, but the object never finishes constructing and is never returned to the caller.
		clazz = clearInstallHistoryRequestClass;
    	if (clazz == null) {
        	try {
        		clearInstallHistoryRequestClass = clazz = Class.forName("com.ibm.ive.midp.ams.server.requests.ClearInstallHistoryRequest");
        	} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
    	}

		clazz2 = clearInstallHistoryCommandClass;
    	if (clazz2 == null) {
        	try {
        		clearInstallHistoryCommandClass = clazz2 = Class.forName("com.ibm.ive.midp.ams.server.commands.ClearInstallHistoryCommand");
        	} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
    	}
        add(clazz, clazz2);

		// Third pair. The names are plain strings, so moving or renaming a request or command
		// class is not caught at compile time and shows up only here, as a NoClassDefFoundError.
		clazz = deleteAllMidletSuitesRequestClass;
    	if (clazz == null) {
        	try {
        		deleteAllMidletSuitesRequestClass = clazz = Class.forName("com.ibm.ive.midp.ams.server.requests.DeleteAllMidletSuitesRequest");
        	} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
    	}

		clazz2 = deleteAllMidletSuitesCommandClass;
    	if (clazz2 == null) {
        	try {
        		deleteAllMidletSuitesCommandClass = clazz2 = Class.forName("com.ibm.ive.midp.ams.server.commands.DeleteAllMidletSuitesCommand");
        	} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
    	}
        add(clazz, clazz2);
    	        
		// Fourth pair, with its own two cache fields, separate from the delete-all pair above; the
		// two pairs share no state.
		clazz = deleteMidletSuiteRequestClass;
    	if (clazz == null) {
        	try {
        		deleteMidletSuiteRequestClass = clazz = Class.forName("com.ibm.ive.midp.ams.server.requests.DeleteMidletSuiteRequest");
        	} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
    	}

		clazz2 = deleteMidletSuiteCommandClass;
    	if (clazz2 == null) {
        	try {
        		deleteMidletSuiteCommandClass = clazz2 = Class.forName("com.ibm.ive.midp.ams.server.commands.DeleteMidletSuiteCommand");
        	} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
    	}
        add(clazz, clazz2);
        
		// Fifth pair. With a cold cache each block makes two Class.forName calls, so a first
		// construction makes 50 calls in all, and a later construction makes none as long as every
		// field is still set.
		clazz = deviceInfoRequestClass;
    	if (clazz == null) {
        	try {
        		deviceInfoRequestClass = clazz = Class.forName("com.ibm.ive.midp.ams.server.requests.DeviceInfoRequest");
        	} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
    	}

		clazz2 = deviceInfoCommandClass;
    	if (clazz2 == null) {
        	try {
        		deviceInfoCommandClass = clazz2 = Class.forName("com.ibm.ive.midp.ams.server.commands.DeviceInfoCommand");
        	} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
    	}
        add(clazz, clazz2);

		// To add a new pair, declare its two static fields with the others, write a block like
		// this one, and call add; if the block did not assign its fields, every construction would
		// repeat the lookup.
		clazz = getAllMidletSuiteInfoRequestClass;
    	if (clazz == null) {
        	try {
        		getAllMidletSuiteInfoRequestClass = clazz = Class.forName("com.ibm.ive.midp.ams.server.requests.GetAllMidletSuiteInfoRequest");
        	} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
    	}

		clazz2 = getAllMidletSuiteInfoCommandClass;
    	if (clazz2 == null) {
        	try {
        		getAllMidletSuiteInfoCommandClass = clazz2 = Class.forName("com.ibm.ive.midp.ams.server.commands.GetAllMidletSuiteInfoCommand");
        	} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
    	}
        add(clazz, clazz2);
        
        // Seventh pair. Its first line is indented differently from the others, but it runs the
        // same steps.
        clazz = getInstallHistoryRequestClass;
    	if (clazz == null) {
        	try {
        		getInstallHistoryRequestClass = clazz = Class.forName("com.ibm.ive.midp.ams.server.requests.GetInstallHistoryRequest");
        	} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
    	}

		clazz2 = getInstallHistoryCommandClass;
    	if (clazz2 == null) {
        	try {
        		getInstallHistoryCommandClass = clazz2 = Class.forName("com.ibm.ive.midp.ams.server.commands.GetInstallHistoryCommand");
        	} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
    	}
        add(clazz, clazz2);

		// Eighth pair. Request classes come from this server's requests package and command
		// classes from its commands package, except for the push registry pair further down.
		clazz = getMidletSuiteInfoByStorageNameRequestClass;
    	if (clazz == null) {
        	try {
        		getMidletSuiteInfoByStorageNameRequestClass = clazz = Class.forName("com.ibm.ive.midp.ams.server.requests.GetMidletSuiteInfoByStorageNameRequest");
        	} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
    	}

	// Cached under its own field, separate from the getMidletSuiteInfo pair that follows, even
	// though the names are alike.
	clazz2 = getMidletSuiteInfoByStorageNameCommandClass;
    	if (clazz2 == null) {
        	try {
        		getMidletSuiteInfoByStorageNameCommandClass = clazz2 = Class.forName("com.ibm.ive.midp.ams.server.commands.GetMidletSuiteInfoByStorageNameCommand");
        	} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
    	}
        add(clazz, clazz2);
        
		clazz = getMidletSuiteInfoRequestClass;
    	if (clazz == null) {
        	try {
        		getMidletSuiteInfoRequestClass = clazz = Class.forName("com.ibm.ive.midp.ams.server.requests.GetMidletSuiteInfoRequest");
        	} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
    	}

		clazz2 = getMidletSuiteInfoCommandClass;
    	if (clazz2 == null) {
        	try {
        		getMidletSuiteInfoCommandClass = clazz2 = Class.forName("com.ibm.ive.midp.ams.server.commands.GetMidletSuiteInfoCommand");
        	} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
    	}
        add(clazz, clazz2);
        
		// Tenth pair. A failure in this block or any later one leaves nine pairs already passed to
		// add on an object the caller never receives.
		clazz = installMidletSuiteRequestClass;
    	if (clazz == null) {
        	try {
        		installMidletSuiteRequestClass = clazz = Class.forName("com.ibm.ive.midp.ams.server.requests.InstallMidletSuiteRequest");
        	} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
    	}

		clazz2 = installMidletSuiteCommandClass;
    	if (clazz2 == null) {
        	try {
        		installMidletSuiteCommandClass = clazz2 = Class.forName("com.ibm.ive.midp.ams.server.commands.InstallMidletSuiteCommand");
        	} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
    	}
        add(clazz, clazz2);
        
		// Eleventh pair, followed by the pair for launching without installing; each has its own
		// request class and its own cache fields.
		clazz = launchMidletSuiteRequestClass;
    	if (clazz == null) {
        	try {
        		launchMidletSuiteRequestClass = clazz = Class.forName("com.ibm.ive.midp.ams.server.requests.LaunchMidletSuiteRequest");
        	} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
    	}

		clazz2 = launchMidletSuiteCommandClass;
    	if (clazz2 == null) {
        	try {
        		launchMidletSuiteCommandClass = clazz2 = Class.forName("com.ibm.ive.midp.ams.server.commands.LaunchMidletSuiteCommand");
        	} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
    	}
        add(clazz, clazz2);
        
		clazz = launchMidletWithoutInstallingRequestClass;
    	if (clazz == null) {
        	try {
        		launchMidletWithoutInstallingRequestClass = clazz = Class.forName("com.ibm.ive.midp.ams.server.requests.LaunchMidletWithoutInstallingRequest");
        	} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
    	}

	clazz2 = launchMidletWithoutInstallingCommandClass;
    	if (clazz2 == null) {
        	try {
        		launchMidletWithoutInstallingCommandClass = clazz2 = Class.forName("com.ibm.ive.midp.ams.server.commands.LaunchMidletWithoutInstallingCommand");
        	} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
    	}
        add(clazz, clazz2);
        
		// Thirteenth pair. The auto-tester pairs are registered like all the others and nothing
		// here makes them optional, so their classes must be present for the factory to be built
		// at all.
		clazz = midpAutoTesterRequestClass;
    	if (clazz == null) {
        	try {
        		midpAutoTesterRequestClass = clazz = Class.forName("com.ibm.ive.midp.ams.server.requests.MidpAutoTesterRequest");
        	} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
    	}

		clazz2 = midpAutoTesterCommandClass;
    	if (clazz2 == null) {
        	try {
        		midpAutoTesterCommandClass = clazz2 = Class.forName("com.ibm.ive.midp.ams.server.commands.MidpAutoTesterCommand");
        	} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
    	}
        add(clazz, clazz2);
        
		// Fourteenth pair. From here to the end the blocks follow the same request-then-command
		// pattern, so each add call still sees a freshly assigned clazz and clazz2.
		clazz = notifyMidletEventRequestClass;
    	if (clazz == null) {
        	try {
        		notifyMidletEventRequestClass = clazz = Class.forName("com.ibm.ive.midp.ams.server.requests.NotifyMidletEventRequest");
        	} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
    	}

		clazz2 = notifyMidletEventCommandClass;
    	if (clazz2 == null) {
        	try {
        		notifyMidletEventCommandClass = clazz2 = Class.forName("com.ibm.ive.midp.ams.server.commands.NotifyMidletEventCommand");
        	} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
    	}
        add(clazz, clazz2);
        
		clazz = registerRemoteListenerRequestClass;
    	if (clazz == null) {
        	try {
        		registerRemoteListenerRequestClass = clazz = Class.forName("com.ibm.ive.midp.ams.server.requests.RegisterRemoteListenerRequest");
        	} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
    	}

		clazz2 = registerRemoteListenerCommandClass;
    	if (clazz2 == null) {
        	try {
        		registerRemoteListenerCommandClass = clazz2 = Class.forName("com.ibm.ive.midp.ams.server.commands.RegisterRemoteListenerCommand");
        	} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
    	}
        add(clazz, clazz2);
        
		// Sixteenth pair. A lookup that fails here is retried on the next construction, because
		// the field is assigned only after Class.forName returns.
		clazz = setPermissionsRequestClass;
    	if (clazz == null) {
        	try {
        		setPermissionsRequestClass = clazz = Class.forName("com.ibm.ive.midp.ams.server.requests.SetPermissionsRequest");
        	} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
    	}

		clazz2 = setPermissionsCommandClass;
    	if (clazz2 == null) {
        	try {
        		setPermissionsCommandClass = clazz2 = Class.forName("com.ibm.ive.midp.ams.server.commands.SetPermissionsCommand");
        	} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
    	}
        add(clazz, clazz2);
        
		clazz = showUiRequestClass;
    	if (clazz == null) {
        	try {
        		showUiRequestClass = clazz = Class.forName("com.ibm.ive.midp.ams.server.requests.ShowUiRequest");
        	} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
    	}

		clazz2 = showUiCommandClass;
    	if (clazz2 == null) {
        	try {
        		showUiCommandClass = clazz2 = Class.forName("com.ibm.ive.midp.ams.server.commands.ShowUiCommand");
        	} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
    	}
        add(clazz, clazz2);
        
		// Eighteenth pair. Its request field and command field are loaded independently, so one of
		// them can already be cached while the other is still null.
		clazz = updateMidletSuiteRequestClass;
    	if (clazz == null) {
        	try {
        		updateMidletSuiteRequestClass = clazz = Class.forName("com.ibm.ive.midp.ams.server.requests.UpdateMidletSuiteRequest");
        	} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
    	}

		clazz2 = updateMidletSuiteCommandClass;
    	if (clazz2 == null) {
        	try {
        		updateMidletSuiteCommandClass = clazz2 = Class.forName("com.ibm.ive.midp.ams.server.commands.UpdateMidletSuiteCommand");
        	} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
    	}
        add(clazz, clazz2);
        
		// Nineteenth pair. Any trailing whitespace after the command block does not change the
		// flow; add follows as in every other block.
		clazz = registerForEventRequestClass;
    	if (clazz == null) {
        	try {
        		registerForEventRequestClass = clazz = Class.forName("com.ibm.ive.midp.ams.server.requests.RegisterForEventRequest");
        	} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
    	}

		clazz2 = registerForEventCommandClass;
    	if (clazz2 == null) {
        	try {
        		registerForEventCommandClass = clazz2 = Class.forName("com.ibm.ive.midp.ams.server.commands.RegisterForEventCommand");
        	} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
    	}        
        add(clazz, clazz2);

		// Twentieth pair, the only one loaded from com.ibm.oti.pushregistry instead of this
		// server's requests and commands packages. It is still required, so a runtime without
		// those classes cannot construct this factory.
		clazz = pushRegistryRequestClass;
    	if (clazz == null) {
        	try {
        		pushRegistryRequestClass = clazz = Class.forName("com.ibm.oti.pushregistry.PushRegistryRequest");
        	} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
    	}

		clazz2 = pushRegistryCommandClass;
    	if (clazz2 == null) {
        	try {
        		pushRegistryCommandClass = clazz2 = Class.forName("com.ibm.oti.pushregistry.PushRegistryCommand");
        	} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
    	}        
        add(clazz, clazz2);

		// Twenty-first pair. Resolution is lazy per field but eager per construction: all 25 pairs
		// are resolved before the constructor returns, not when a request first arrives.
		clazz = pingRequestClass;
    	if (clazz == null) {
        	try {
        		pingRequestClass = clazz = Class.forName("com.ibm.ive.midp.ams.server.requests.PingRequest");
        	} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
    	}

		clazz2 = pingCommandClass;
    	if (clazz2 == null) {
        	try {
        		pingCommandClass = clazz2 =Class.forName("com.ibm.ive.midp.ams.server.commands.PingCommand");
        	} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
    	}
        add(clazz, clazz2);

		// Twenty-second pair, followed by the pair for connection shutdown notices; the two are
		// registered as separate, independent pairs.
		clazz = registerConnectionRequestClass;
    	if (clazz == null) {
        	try {
        		registerConnectionRequestClass = clazz = Class.forName("com.ibm.ive.midp.ams.server.requests.RegisterConnectionRequest");
        	} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
    	}

		clazz2 = registerConnectionCommandClass;
    	if (clazz2 == null) {
        	try {
        		registerConnectionCommandClass = clazz2 = Class.forName("com.ibm.ive.midp.ams.server.commands.RegisterConnectionCommand");
        	} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
    	}
        add(clazz, clazz2);
        
		clazz = notifyConnectionShutdownRequestClass;
    	if (clazz == null) {
        	try {
        		notifyConnectionShutdownRequestClass = clazz = Class.forName("com.ibm.ive.midp.ams.server.requests.NotifyConnectionShutdownRequest");
        	} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
    	}

		clazz2 = notifyConnectionShutdownCommandClass;
    	if (clazz2 == null) {
        	try {
        		notifyConnectionShutdownCommandClass = clazz2 = Class.forName("com.ibm.ive.midp.ams.server.commands.NotifyConnectionShutdownCommand");
        	} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
    	}
        add(clazz, clazz2);
        
		// Twenty-fourth pair. If this lookup fails, 23 pairs have already been passed to add, and
		// the cache fields of all earlier pairs stay set for the next attempt.
		clazz = shutdownRequestClass;
    	if (clazz == null) {
        	try {
        		shutdownRequestClass = clazz = Class.forName("com.ibm.ive.midp.ams.server.requests.ShutdownRequest");
        	} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
    	}

		clazz2 = shutdownCommandClass;
    	if (clazz2 == null) {
        	try {
        		shutdownCommandClass = clazz2 = Class.forName("com.ibm.ive.midp.ams.server.commands.ShutdownCommand");
        	} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
    	}
        add(clazz, clazz2);

		// Last pair, the 25th. Nothing follows its add call, so a pair appended after it also
		// needs its two fields declared with the others at the top of the class.
		clazz = invokeUrlRequestClass;
    	if (clazz == null) {
        	try {
        		invokeUrlRequestClass = clazz = Class.forName("com.ibm.ive.midp.ams.server.requests.InvokeUrlRequest");
        	} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
    	}

		clazz2 = invokeUrlCommandClass;
    	if (clazz2 == null) {
        	try {
        		invokeUrlCommandClass = clazz2 = Class.forName("com.ibm.ive.midp.ams.server.commands.InvokeUrlCommand");
        	} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
    	}
        // When this call returns, all 25 pairs have been given to add in declaration order, and
        // all 50 cache fields hold loaded classes.
        add(clazz, clazz2);        
    }
}
