package com.ibm.ive.midp.ams.midlet.execution;

import com.ibm.ive.midp.Device;
import com.ibm.ive.midp.FastVector;
import com.ibm.ive.midp.ManifestUtil;
import com.ibm.ive.midp.PropertiesParser;
import com.ibm.ive.midp.ams.AmsException;
import com.ibm.ive.midp.ams.communications.RequestDispatcherAccess;
import com.ibm.ive.midp.ams.core.IExecutionContext;
import com.ibm.ive.midp.ams.data.MidletSuiteInfo;
import com.ibm.ive.midp.ams.server.MidletSuiteLauncher;
import com.ibm.ive.midp.ams.server.requests.GetMidletSuiteInfoRequest;
import com.ibm.ive.midp.ams.server.requests.MidletSuiteRequest;
import com.ibm.ive.midp.ams.util.PermissionUtil;
import com.ibm.ive.midp.widgets.IDisplayListener;
import com.ibm.oti.connection.file.FileInputStream;
import com.ibm.oti.midlet.help.MidletLoader;
import com.ibm.oti.security.midp.PermissionManager;
import com.ibm.oti.security.midp.UserPermissionAgent;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Holds one suite's merged JAD and manifest properties and tracks its live MIDlets with their
 * accessors, displays and per-MIDlet property tables. MIDlet-<n> attributes are numbered from 1
 * and read only up to the first missing number. The display name is taken from before the first
 * comma and the class name from after the last comma.
 */
public class MidletManager {

    /**
     * Number of consecutive MIDlet-<n> attributes found at construction. It is zero when
     * validation failed and a default name was used. It is the upper bound of the current-display
     * lookups below.
     */
    int fRegisteredMidletCount;

    /**
     * The actual object midlets being managed
     */
    Vector fMidlets;

    /**
     * The MIDlet pauseApp resumeApp, startApp, constructor are implemented in the object instance midlet accessors.
     * These object instances are actually executed by the griffin runtime.
     */
    Hashtable fAccessors;

    /**
     * The MIDlet &lt;-&gt; Display map.
     */
    Hashtable fDisplaysByMidlet;

    /**
     * The Display &lt;-&gt; MIDlet map.
     */
    Hashtable fMidletsByDisplay;

    /**
     * The properties map for each MIDlet.
     */
    Hashtable fMidletProperties;

    /**
     * A pointer to IExecutionContext used to get access to resources the framework maintains to support
     * features like getVisibleMidlet() and startMidlet() for the extended MIDlet.
     */
    IExecutionContext fExecutionContext;

    /**
     * A pointer to useful framework methods that is used by this manager
     */
    IMidletLifecycleManager fMidletLifecycleManager;

    /**
     * Each must have listeners to notify them of display changes.
     */
    IDisplayListener fDisplayListener;

    /**
     * The java object that contains mappings from jad file contents
     */
    Hashtable fProperties;

    /**
     * Zero means not yet computed; getMidpVersion stores 1 or 2 here on first call.
     */
    int fMidpVersion = 0;

    /**
     * The name of the suite. this is its only identifiers at the moment
     */
    String fSuiteName;

    /**
     * The name of the vendor.
     */
    String fVendorName;

    String fExitURI;

    /**
     * Set to true by initializeWithNoProperties, and recomputed by setSecurity from the resolved
     * domain.
     */
    boolean fUntrusted = false;

    /**
     * Handed out through getLock; nothing in this class synchronizes on it itself.
     */
    Object fLock = new Object();

    // Support for push registry detection of midlet to run
    /** The index of the MIDlet to launch as a result of a push */
	int fPushLaunchedIndex = -1;
	
	/** Whether or not the fPushLaunchedIndex has been set */
	boolean fIsPushLaunchedSet = false;
	
	/**
	 * Stores whether or not the MIDlet should be relaunched. It probably needs to be restored if the runtime is
	 * restarted.
	 */
	boolean fRelaunchMidlet;
	
	/**
	 * Store the Pause Behavior state
	 */
	boolean fEnablePauseBehavior=true;
		
	/**
	 * Keep track of the current display so we can grab the correct lifecycle state from it. If the display listener was
	 * not available at the correct time the AMS could get the state of the wrong midlet.
	 */
	Display fCurrentDisplay;

	/**
	 * Cached class object of this class, used to load resources.
	 */
	static Class midletManagerClass;
	
	/**
	 * Constructs a MIDlet Managet for the MIDlet 
	 * 
	 * @param jadFilePath the path to the jad file
	 * @throws AmsException
	 */
	public MidletManager( String jadFilePath ) throws AmsException {
		// Passes a null default MIDlet name, so a JAD without MIDlet-Name or MIDlet-Vendor makes
		// this constructor throw NullPointerException in initializeWithNoProperties.
		this( null, jadFilePath, null, null);
	}


    /**
     * Constructor
     *
     * @param fileName The file to be executed as a midlet.
     * @param manager The Midlet Lifecycle Manager
     */
    public MidletManager(
        IMidletLifecycleManager manager,	//  MidletLifeManager
        String fileName,	//  jad file
        String jarFileFullName,	//  Jar.
        String defaultMidletName) throws AmsException {

        fMidletLifecycleManager = manager;

		// Pause behavior stays enabled unless the property equals "false" in any case; any other
		// value, or none, leaves it on.
		String pauseBehavior=(String)System.getProperty("LcduiEnablePauseBehavior");
		if (pauseBehavior!=null && pauseBehavior.equalsIgnoreCase("false")){
			fEnablePauseBehavior=false;
		}
        InputStream jadInput = null, miniJadInput = null;

        // The JAD is looked up in this order: the file path, then the same name as an absolute
        // classpath resource, then the name from getJadFileName. With a null fileName only the
        // last is tried.
        if (fileName != null) {
            try {

                // Only ConnectionNotFoundException is swallowed here; other failures leave the
                // constructor.
                jadInput = new FileInputStream(fileName);

            } catch (ConnectionNotFoundException cnfe) {
            	// This error is OK to ignore - the jad is then looked up as a resource below.
            }
            if (jadInput == null) {
            	// try to load it in the kernel
            	Class cls = midletManagerClass;
            	// The Class is resolved once and cached in the static field; concurrent callers
            	// would store the same Class object.
            	if (cls == null) {
				    try {
            		  cls = Class.forName("com.ibm.ive.midp.ams.midlet.execution.MidletManager");
					} catch (ClassNotFoundException E) {
					  throw new NoClassDefFoundError(E.getMessage());
					}
            		midletManagerClass = cls;
            	}
				// The leading "/" makes the name absolute rather than relative to this class's
				// package.
				jadInput = cls.getResourceAsStream("/" + fileName);
            }
        }

        // Also reached when fileName was given but neither the file nor the resource existed.
        // jadInput can still be null after this block.
        if (jadInput == null) {
            // get it from the kernel package
        	Class cls = midletManagerClass;
        	if (cls == null) {
			    try {
        		  cls = Class.forName("com.ibm.ive.midp.ams.midlet.execution.MidletManager");
				} catch (ClassNotFoundException E) {
				  throw new NoClassDefFoundError(E.getMessage());
				}
        		midletManagerClass = cls;	
        	}
            jadInput = cls.getResourceAsStream(new StringBuffer("/").append(getJadFileName()).toString());
        }

        // A NULL jar file name indicates that attributes are embedded directly 
        // in the manifest file.  Otherwise we need to grab the manifest from the
        // jar besides getting it directly from the JXE.

        if (jarFileFullName != null) {
			// If the jar has no manifest, miniJadInput stays null and only the JAD feeds the
			// parser.
			byte[] manifestBytes = ManifestUtil.manifestFromZip(jarFileFullName);
    		if (manifestBytes!=null)
    			miniJadInput = new ByteArrayInputStream(manifestBytes);
		}
		else
            miniJadInput = ManifestUtil.getManifest();

        // fold the ingredients together
        fProperties = PropertiesParser.parse(jadInput, miniJadInput);
	    // weed the bad
		if (!validateProperties(fProperties)) {
			// Installs minimal properties and returns early. On this path fSuiteName and
			// fVendorName are never assigned.
			initializeWithNoProperties( defaultMidletName );
			return;
		}

        // scrape some facts
        fSuiteName = (String) fProperties.get("MIDlet-Name"); //$NON-NLS-1$
        fVendorName = (String) fProperties.get("MIDlet-Vendor"); //$NON-NLS-1$

        // Count the midlets inthe JAD file.
        fRegisteredMidletCount = countVisibleMidlets();

        // Initialize our object execution data structures.
        fMidlets = new Vector(fRegisteredMidletCount);
        fDisplaysByMidlet = new Hashtable(fRegisteredMidletCount);
        fMidletsByDisplay = new Hashtable(fRegisteredMidletCount);

        // Initialize our MIDlet accessor information
        fAccessors = new Hashtable(fRegisteredMidletCount);
        fMidletProperties = new Hashtable(fRegisteredMidletCount);
    }
    
    public boolean isPauseBehaviorEnabled() {
    	return fEnablePauseBehavior;
    }
    
	public Object getLock() {
		return fLock;
	}
	
	public Hashtable getProperties() {
		return fProperties;
	}

	public String getSuiteName() {
		return fSuiteName;
	}

	public String getSuiteVersion() {
		Hashtable properties = getProperties();
		return (String) properties.get("MIDlet-Version"); //$NON-NLS-1$
	}

	public String getVendorName() {
		return fVendorName;
	}

	public int getRegisteredMidletCount() {
		return fRegisteredMidletCount;
	}

	public void setRelaunchMidlet(boolean relaunchMidlet) {
		fRelaunchMidlet = relaunchMidlet;
	}

	public boolean getRelaunchMidlet() {
		return fRelaunchMidlet;
	}
	
	/**
	 * Usable only when the parse produced a table containing both MIDlet-Name and MIDlet-Vendor.
	 */
	boolean validateProperties(Hashtable properties) {
		if (properties == null)
			return false;
		// a valid jad must contain Midlet-Name and MIDlet-Vendor
		if (properties.get("MIDlet-Name") == null) //$NON-NLS-1$
			return false;

		if (properties.get("MIDlet-Vendor") == null) //$NON-NLS-1$
			return false;

		return true;
	}
	
	/**
	 * A null name is rejected before any field is touched. The vendor becomes "Unknown", no
	 * MIDlets are registered, and the suite is marked untrusted.
	 */
	void initializeWithNoProperties( String defaultMidletName ) {
		if (defaultMidletName == null)
			throw new NullPointerException();

		fProperties = new Hashtable();
		fProperties.put("MIDlet-Name", defaultMidletName); //$NON-NLS-1$
		fProperties.put("MIDlet-Vendor","Unknown"); //$NON-NLS-1$ //$NON-NLS-2$

		// there's no chance of managing a midlet from this so register none
		fRegisteredMidletCount = 0;

		// Initialize our object execution data structures.
		fMidlets = new Vector(1);
		fDisplaysByMidlet = new Hashtable(1);
		fMidletsByDisplay = new Hashtable(1);

		// Initialize our MIDlet accessor information
		fAccessors = new Hashtable(1);
		fMidletProperties = new Hashtable(1);

		// mark this plucky little MIDlet Untrusted
		fUntrusted = true;
	}

	public IMidletLifecycleManager getMidletLifecycleManager() {
		return fMidletLifecycleManager;
	}

	public void setMidletLifecyleManager(IMidletLifecycleManager manager) {
		fMidletLifecycleManager = manager;
	}

	public IExecutionContext getExecutionContext() {
		return fExecutionContext;
	}

	public void setExecutionContext(IExecutionContext executionContext) {
		fExecutionContext = executionContext;
	}

    /**
     *
     * @param index The index of the Midlet.
     * @return The midlet at the corresponding index.
     */
    public MIDlet getMidletByRegistrationIndex(int index) {
		// The index is one-based. An index with no MIDlet-<n> entry yields a null class name,
		// which matches no live MIDlet, so the result is null.
		return getMidletByClassName( getClassName(index) );
    }

	/**
	 * Linear scan by exact class name. If two live instances share a class, the one added first is
	 * returned.
	 */
	public MIDlet getMidletByClassName( String className ) {
		for (Enumeration i = fMidlets.elements(); i.hasMoreElements();) {
			MIDlet midlet = (MIDlet) i.nextElement();
			if (midlet.getClass().getName().equals(className))
				return midlet;
		}
		return null;
	}

    /**
     *
     * @param midlet The MIDlet to remove from this manager.
     */
    public void deleteMIDlet(MIDlet midlet) {

        // Delete the vital grading data from this object
        fMidlets.removeElement(midlet);
        // The display is unmapped in both directions together, so getMidlet(display) cannot return
        // a deleted MIDlet.
        fAccessors.remove(midlet);
        Object display = fDisplaysByMidlet.remove(midlet);
        if (display != null)
            fMidletsByDisplay.remove(display);
        // A deleted MIDlet's display is disposed: another MIDlet's display becomes the current one.
        if (display == fCurrentDisplay)
            fCurrentDisplay = fDisplaysByMidlet.isEmpty() ? null : (Display) fDisplaysByMidlet.elements().nextElement();
    }

    /**
     *
     * @param midlet The MIDlet.
     * @param accessor The MIDletAccessor object which handles this MIDlet.
     */
    public void addAccessor(MIDlet midlet, IMidletAccessor accessor) {

        // The accessor receives the lifecycle manager current at this moment; a later
        // setMidletLifecyleManager does not reach accessors already added.
        accessor.setLifecycleManager(fMidletLifecycleManager);
        fMidlets.addElement(midlet);
        fAccessors.put(midlet, accessor);
    }

    /**
     *
     * @param midlet The MIDlet.
     * @return accessor The MIDletAccessor object which handles this MIDlet.
     */
    public IMidletAccessor getAccessor(MIDlet midlet) {
        return (IMidletAccessor) fAccessors.get(midlet);
    }

    /**
     * Get an array of midlet names in the suite as specified by the MIDlet-* attributes  
     * 
     * @return array of midlet names in the suite as specified by the MIDlet-* attributes
     */
    public String[] getMidletNames() {
        // Every MIDlet-<n> value must contain a comma, or substring fails. For example, "Game,
        // /g.png, com.x.Game" yields "Game".
        FastVector vector = new FastVector();
        String property;
        int index = 1;
        while ((property = (String) fProperties.get("MIDlet-" + index)) != null) { //$NON-NLS-1$
            vector.addElement(property.substring(0, property.indexOf(',')));
            index++;
        }
        String[] names = new String[vector.size()];
        vector.copyInto(names);
        return names;
    }

    /**
     * Get the midlet name corresponding to the given class name
     * 
     * @return the midlet name corresponding to the given class name 
     */
    public String getMidletName(String className) {
        String property;
        int index = 1;
        while ((property = (String) fProperties.get("MIDlet-" + index)) != null) { //$NON-NLS-1$
            // Compares the trimmed text after the last comma. When no entry matches, the suite's
            // MIDlet-Name is returned instead of null.
            if (property.substring(property.lastIndexOf(',') + 1).trim().equals(className)) {
                return property.substring(0, property.indexOf(','));
            }
            index++;
        }
        return (String) fProperties.get("MIDlet-Name"); //$NON-NLS-1$
    }

    /**
     * Get the property map for the given midlet.  This will affect UI widgets and other
     * items which vary depending on the application which is running in the display
     * so we have a unique map for each display.
     * 
     * @param midlet
     * @return display properties corresponding to the given MIDlet
     */
    public Hashtable getMidletProperties(MIDlet midlet) {
        // The table is created on first access, so callers always get a non-null table they can
        // modify in place.
        Hashtable hashtable = (Hashtable) fMidletProperties.get(midlet);
        if (hashtable == null) {
            hashtable = new Hashtable(10);
            fMidletProperties.put(midlet, hashtable);
        }
        return hashtable;
    }

    /**
     * Set the value of a Midlet property
     * 
     * @param midlet
     * @param key
     * @param value
     */
    public void setMidletProperty(MIDlet midlet, String key, String value) {
        Hashtable hashtable = getMidletProperties(midlet);
        if (hashtable == null) {
            hashtable = new Hashtable(10);
            fMidletProperties.put(midlet, hashtable);
        }
        hashtable.put(key, value);
    }

    /**
     * Get an array of icon names in the suite as specified by the MIDlet-* attributes.  
     * Corresponding items in the two arrays refer to the same MIDlet
     * 
     * @return a <code>String[]</code> containing the icon names in the same order of the midlet names in the jad
     * @see #getMidletNames()
     */
    public String[] getMidletIconNames() {
        FastVector vector = new FastVector();
        String property;
        int index = 1;
        while ((property = (String) fProperties.get("MIDlet-" + index)) != null) { //$NON-NLS-1$

            // The icon is the trimmed text between the first and second comma. An empty icon
            // becomes null, so the array stays aligned with getMidletNames. For example, "Game, ,
            // com.x.Game" yields null.
            int begin = property.indexOf(',') + 1;
            int end = property.indexOf(',', begin);
            String name = property.substring(begin, end).trim();
            if (name.length() == 0)
                name = null;
            vector.addElement(name);
            index++;
        }
        String[] names = new String[vector.size()];
        vector.copyInto(names);
        return names;
    }

    void tokenizeProperty(String value, Vector result) {

        // Splits a comma-separated list into tokens with spaces and tabs stripped, appending them
        // to result in order. For example, "a, b ,c" yields "a", "b", "c".
        for (int index = 0, end = 0, length = value.length(); index < length; index = end + 1) {

            // Determine where the next token begins.  Skip over leading white space.
            while (value.charAt(index) == ' ' || value.charAt(index) == '\t')
                index++;

            // Determine the ending position of the current token.  Skip over trailing white space.
            end = value.indexOf(',', index + 1);
            if (end == -1)
                end = length;
            while (value.charAt(end - 1) == ' ' || value.charAt(end - 1) == '\t')
                end--;

            result.addElement(value.substring(index, end));
        }
    }

    /**
     * Mandatory permissions come first, then the optional ones, in attribute order with duplicates
     * kept. A missing or empty attribute contributes nothing.
     */
    String[] parseJadPermissions() {
        String property;

        // The permissions represented by the MIDlet-Permissions and MIDlet-Permissions-Opt attributes.
        Vector permissions = new Vector();

        // Add the mandatory permissions.
        property = (String) fProperties.get("MIDlet-Permissions"); //$NON-NLS-1$
        if (property != null && property.length() != 0)
            tokenizeProperty(property, permissions);

        // Add the optional permissions.
        property = (String) fProperties.get("MIDlet-Permissions-Opt"); //$NON-NLS-1$
        if (property != null && property.length() != 0)
            tokenizeProperty(property, permissions);

        // Convert that into a string array.
        String[] parsedPermissions = new String[permissions.size()];
        permissions.copyInto(parsedPermissions);

        return parsedPermissions;
    }
    
    /**
     * Get the security domain for the current midlet
     * 
     * @return the security domain (trusted or untrusted) for the current midlet
     */
    public String getSecurityDomain() {
    	return getSecurityDomain(fSuiteName);
    }

    /**
     * Get the security domain for the specified midlet
     * 
     * @return the security domain (trusted or untrusted) for the specified midlet 
     */
    public String getSecurityDomain(String suiteName) {
        // A provider class named by this property takes precedence. If it cannot be found,
        // accessed or instantiated, the stack trace is printed and the default lookup below runs.
        // Exceptions thrown by the provider itself propagate.
        String className = System.getProperty("com.ibm.ive.midp.ams.midlet.execution.SecurityDomainAccess");
         if (className!=null) {
            try {
                ISecurityDomainAccess access = (ISecurityDomainAccess)Class.forName(className).newInstance();
                return access.getSecurityDomain(fSuiteName, fVendorName);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    	// Default lookup: the "domain" entry in the AMS metadata wins. Otherwise the
    	// jad2prc.verify.protectiondomain property is written into the metadata and saved, so
    	// later calls read it from there. A failed save is only reported, and the domain is still
    	// returned. Everything else yields "untrusted".
    	MidletLoader.Metadata metadata = null;
    	if (suiteName != null) {
    		metadata = MidletLoader.getMetadataClass(null, "AMS"); //$NON-NLS-1$
    		if (metadata != null) {
    			// read the protection domain from the JXE data
				String domain = metadata.getEntry("domain"); //$NON-NLS-1$
				if (domain != null)
					return domain;
				// check for the environment variable and write it if it exists
				 domain = System.getProperty("jad2prc.verify.protectiondomain");
				if (domain != null) {
					metadata.setEntry("domain", domain); //$NON-NLS-1$
					try {
						metadata.save(MidletLoader.getMidletSuiteId());
					} catch (IOException e) {
						System.err.println("Save error: " + e.getMessage()); //$NON-NLS-1$
					}
					return domain;
				}
    		}
    	}
    	return "untrusted"; //$NON-NLS-1$
    }

    public void setSecurity(UserPermissionAgent dialogContext, String domain) {
        // The AMS suite returns here without installing a permission manager, and fUntrusted stays
        // as it was.
        String[] permissionsRequested = parseJadPermissions();
        if ("AMSMidlet".equals(fSuiteName)) //$NON-NLS-1$
            return;
        if (domain == null)
            domain = getSecurityDomain(fSuiteName);
        
        // determine if this suite is untrusted (when determining the domain
        // failed we will assume THIS suite is untrusted)
        fUntrusted = "untrusted".equals(domain);  //$NON-NLS-1$

        // A provider class is used only when overrides are allowed and PermissionManagerOverride
        // is set. Every other case installs a PermissionManager built from the suite name, the JAD
        // permissions and the domain.
        if (allowDefaultRuntimeBehaviorToBeOveridden()) {
            // If this property is set it indicates that developers have overriden the behavior of
            // the runtime through the use of using commandlines
            if (overridePermissionsRequested()) {
                overrideDefaultPermissionManager( dialogContext, permissionsRequested, domain );
            } else {
        		PermissionUtil.setPermissionManager(new PermissionManager(fSuiteName, permissionsRequested,
                    domain, dialogContext));        		
        	}
        } else {
    		PermissionUtil.setPermissionManager(new PermissionManager(fSuiteName, permissionsRequested,
                domain, dialogContext));  
        }
    }

    public static boolean overridePermissionsRequested() {
    	if (System.getProperty("PermissionManagerOverride")!=null) return true; //$NON-NLS-1$
    	return false;
	}

	public static boolean overridePermissionAgentRequested() {
    	if (System.getProperty("PermissionAgentOverride")!=null) return true; //$NON-NLS-1$
    	return false;
	}
	
	public static boolean allowDefaultRuntimeBehaviorToBeOveridden() {
		// In multi-MIDlet mode the launcher's setting decides. Otherwise overrides are allowed
		// unless the property equals "false" in any case.
		if (Device.isRunningInMultiMidletMode()) {
			// In the Framework, we require this behavior be turned off 
			if (MidletSuiteLauncher.getAllowLaunchBehaviorToBeOverriden())
				return true;
			else
				return false;			
		}
		else {
		    String property = (String) System.getProperty("AllowLaunchBehaviorToBeOveridden"); //$NON-NLS-1$
			if (property==null)
				return true;
			else if (property.equalsIgnoreCase("false")) //$NON-NLS-1$
				return false;
			else 
				return true;		
		}
	}

	/**
	 * Only called when PermissionManagerOverride is set. If the provider class fails to load or
	 * instantiate, the stack trace is printed and this call installs no permission manager.
	 */
	private void overrideDefaultPermissionManager( UserPermissionAgent dialogContext, String[] permissionsRequested, String domain )  {
        String className = System.getProperty("PermissionManagerOverride"); //$NON-NLS-1$
        try {
            IPermissionManagerProvider access = (IPermissionManagerProvider)Class.forName(className).newInstance();
            PermissionManager permManager = access.getPermissionManager(dialogContext, fSuiteName, permissionsRequested, domain);
    		PermissionUtil.setPermissionManager( permManager );        		
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
	} 
	
    public boolean isUntrusted() {
        return fUntrusted ;
    }

    /**
     * Returns "examples.jad" unless JXE.MF names a JXE whose "<jxeName>.jad" exists as a resource.
     * For example, jxeName "game" gives "game.jad". Any exception keeps the default.
     */
    String getJadFileName() {
        String fileName = "examples.jad"; //$NON-NLS-1$

        try {
            InputStream manifest = fileName.getClass().getResourceAsStream("/META-INF/JXE.MF"); //$NON-NLS-1$
            if (manifest != null) {

                // extract the JXE name
                StringBuffer buffer = getJxeName(manifest);
                if (buffer != null) {

                    // does a properties file exist with the same name?
                    String propertiesFileName = buffer.append(".jad").toString(); //$NON-NLS-1$
                    InputStream properties =
                        propertiesFileName.getClass().getResourceAsStream("/" + propertiesFileName); //$NON-NLS-1$
                    if (properties != null)
                        fileName = propertiesFileName;
                }
            }
        } catch (Exception e) {
            // ignore this exception here. presumably we can't open a MF or JAD
        }

        return fileName;
    }

    /**
     * Reads the rest of the line after "jxeName ", up to CR, LF or end of stream, and drops one
     * trailing control or space character. The stream is left positioned after that line.
     */
    StringBuffer getJxeName(InputStream manifest) throws IOException {

        if (lookFor("jxeName ", manifest)) { //$NON-NLS-1$
            StringBuffer jxeName = new StringBuffer();
            for (int c = manifest.read(); c != -1 && c != '\r' && c != '\n';
                c = manifest.read()) {
                jxeName.append((char) c);
            }
            int length = jxeName.length();
            if (jxeName.charAt(length - 1) <= ' ') {
                jxeName.deleteCharAt(length - 1);
            }
            return jxeName;
        }
        return null;
    }

    boolean lookFor(String pattern, InputStream in) throws IOException {

        boolean found = false;
        while (!found) {

            int count = 0, length = pattern.length();
            while (count < length) {
                int c = in.read();
                if (c == -1)
                    return found;
                if (c != pattern.charAt(count))
                    break;
                count++;
            }
            found = (count == length);
        }
        return found;
    }

	public boolean isMidp10() {
		if (getMidpVersion() == 1)
		    return true;
		else
			return false;
	}
	
	public boolean isRunningESWT() {
		// Only "eSWT" (trimmed, any case) selects eSWT. isRunningLCDUI is its exact negation, so a
		// missing attribute means LCDUI.
		String bus = (String)fProperties.get("Runtime-Execution-UI-Environment");
		if (bus !=null  && bus.trim().equalsIgnoreCase("eSWT")) 
		  return true;
                else
	          return false;
	}
	
	public boolean isRunningLCDUI() {
		String bus = (String)fProperties.get("Runtime-Execution-UI-Environment");
		if (bus !=null  && bus.trim().equalsIgnoreCase("eSWT")) 
		  return false;
                else
	          return true;
	}
	
	public int getMidpVersion() {
		// Computed once and cached. The profile is split on single spaces, and any value without a
		// "MIDP-2.0" token gives 1. For example, "MIDP-1.0 MIDP-2.0" gives 2.
		if (fMidpVersion == 0) {
			String microEdition = (String)fProperties.get("MicroEdition-Profile");
			// at least we'll start with the default
			fMidpVersion = 1;
			if (microEdition != null) {
				microEdition = microEdition.trim();
				int end = 0;
				int begin = 0;
				while (end != -1) {
					begin = end;
					end = microEdition.indexOf(' ', begin + 1);
					String piece = microEdition.substring(begin, end == -1 ? microEdition.length() : end).trim();
					if (piece.equals("MIDP-2.0")) { //$NON-NLS-1$
						fMidpVersion = 2;
						break;
					}
				}
			}
		}
		return fMidpVersion;
	}
	 
    /**
    * 
    * @param index The index of the Midlet - one based
    * @return The class name of the MIDlet.
    */
    public String getClassName(int index) {
        String property = (String) fProperties.get("MIDlet-" + index); //$NON-NLS-1$
        if (property == null)
            return null;
        // Returns the trimmed text after the last comma; a value without a comma is returned
        // whole.
        int begin = property.lastIndexOf(',') + 1;
        return property.substring(begin).trim();
    }

	/**
	 * A null display is rejected; an unregistered display yields null.
	 */
	public MIDlet getMidlet(Display display) {
		if (display == null) {
			throw new IllegalArgumentException();			
		}
	
		return (MIDlet) fMidletsByDisplay.get(display);
	}

	/**
	 * @return current midlet's name
	 */
	public String getCurrentDisplayMidletName() {
		// Precondition: registerDisplay has run, and the current display's MIDlet is still mapped.
		// The current MIDlet's class is matched against MIDlet-1 to MIDlet-<count>, and the text
		// before the first comma is returned.
		MIDlet midlet = null;
		// cycle through possible midlets.  
		// my name is that index's name			
		for(int i=1; i<=fRegisteredMidletCount; i++) {
			if (getClassName(i).equals(getMidlet(fCurrentDisplay).getClass().getName()))
				return(getProperties().get("MIDlet-"+i).toString().substring(0, getProperties().get("MIDlet-"+i).toString().indexOf(',')));
		}
		return null;
	}

	/** 
	 * @return current midlet's class name
	 */
	public String getCurrentDisplayMidletClassName() {
		// cycle through possible midlets.  
		// my name is that index's name			
		for(int i=1; i<=fRegisteredMidletCount; i++) {
			if (getClassName(i).equals(getMidlet(fCurrentDisplay).getClass().getName()))
				return(getClassName(i));
		}
		return null;
	}

    public Display getDisplay(MIDlet midlet) {
        if (midlet == null) {
            throw new IllegalArgumentException();
        }

        return (Display) fDisplaysByMidlet.get(midlet);
    }

    /**
     * Get this manager's display listener.
     *
     * @return The registered display listener.
     */
    public IDisplayListener getDisplayListener() {
        return fDisplayListener;
    }

    /**
     * Set this manager's display listener.
     *
     * @param listener The listener to set.
     */
    public void setDisplayListener(IDisplayListener listener) {
        fDisplayListener = listener;
    }

    /**
     * Registers the given display with the given midlet. This adds the display to the set of displays
     * associated with this midlet, and marks it as the current display for the midlet.
     *
     * @param midlet The midlet for the registered display.
     * @param display The display.
     * @throws IllegalArgumentException If either parameter is <code>null</code>.
     */
    public void registerDisplay(MIDlet midlet, Display display) {

        if (midlet == null) {
            throw new IllegalArgumentException();
        }
        if (display == null) {
            throw new IllegalArgumentException();
        }

        // Both directions are written together, and the latest registration becomes the current
        // display.
        fDisplaysByMidlet.put(midlet, display);
        fMidletsByDisplay.put(display, midlet);
        fCurrentDisplay = display;
    }

	public Display getCurrentDisplay() {
		return fCurrentDisplay;
	}
	
    int countVisibleMidlets() {
        int index = 1;
        // Counting stops at the first gap. For example, MIDlet-1, MIDlet-2 and MIDlet-4 give a
        // count of 2.
        while (fProperties.get("MIDlet-" + index) != null) //$NON-NLS-1$
            index++;
        int count = index - 1;

        return count;
    }

    public int getActiveMIDletCount() {
        return fMidlets.size();
    }

	/**
	 * Read only once; later changes to SMSPushIndex are ignored. The flag is set before parsing,
	 * so a missing or non-numeric value stays cached as -1.
	 */
	public int getSMSPushedIndex() {
		// Get the property only once and cache the result;
		if (!fIsPushLaunchedSet) {
			// Indicate that the property has been checked even if an error occurs
			fIsPushLaunchedSet = true;
			fPushLaunchedIndex = -1;
			String pushIndexString = System.getProperty("SMSPushIndex"); //$NON-NLS-1$
			if (pushIndexString != null) {
				try {
					fPushLaunchedIndex = Integer.parseInt(pushIndexString);
				} catch (NumberFormatException e) {
					// Just use default
				}
			}
		}
		return fPushLaunchedIndex;
	}

    public boolean isAMS() {
        return "AMSMidlet".equals(fSuiteName);
    }
	
	/**
	 * Returns a fresh array, so changing it does not affect the managed list.
	 */
	public MIDlet[] getRunningMidlets() {
		MIDlet[] midlets = new MIDlet[fMidlets.size()];
		fMidlets.copyInto(midlets);
		return midlets;
	}

	public String getAuthority() {
		// Blocks on a synchronous request to the server. Returns an empty string when there is no
		// suite info or no certificate subject.
		MidletSuiteRequest request = new GetMidletSuiteInfoRequest(fSuiteName, fVendorName );
		RequestDispatcherAccess.getDispatcher().sendSyncRequest(request);
		MidletSuiteInfo info = request.getInfo();
		if (info == null)
			return ""; //$NON-NLS-1$
		if (info.getCertificateSubject() == null)
			return ""; //$NON-NLS-1$
		return info.getCertificateSubject();
	}

	
public boolean isClassNameRegisteredApplication(String className) {
	// check the built-in
	if (getMidletByClassName(className)  != null) {
		return true;
	}
	
	// check the properties
	int index = 1;
	// Declared entries are checked from MIDlet-1 up to the first missing number.
	for (String classIndex = getClassName(index++); 
    classIndex != null; classIndex = getClassName(index++))	 {
    if (classIndex.equals(className))	 {
     return true;
    }
   }
	
	return false;
}


	public String getExitURI() {
		return fExitURI;
	}

	
	public void setExitURI(String exitURI) {
		fExitURI = exitURI;
	}
}
