package java.lang;

import com.ibm.oti.connection.file.FileOutputStream;
import com.ibm.oti.lang.Entity;
import com.ibm.oti.lang.MemoryController;
import com.ibm.oti.multimidlet.BaseEntity;
import com.ibm.oti.util.Msg;
import com.ibm.oti.util.SystemPropertiesHook;
import com.ibm.oti.vm.MidletClassLoader;

import java.io.PrintStream;
import java.util.Hashtable;

/**
 * This class provides access to system-related information and resources 
 * including standard output and error.  Enhanced access to system resources is
 * provided by the <code>Runtime</code> class.
 * <p>
 * The <code>out</code> variable in this class provides the default system output 
 * stream.
 *
 * @see Runtime
 */
public final class System {
	/**
	 * The PrintStream that provides system standard output (in VMs which support
	 * the concept of standard output and input).  It is set when this class
	 * is initialized.
	 */
	public final static PrintStream out;
	/**
	 * The PrintStream that provides system standard error (in VMs which support
	 * the concept of standard output and input).  It is set when this class
	 * is initialized.
	 */
	public final static PrintStream err;

private final static Runtime RUNTIME = Runtime.getRuntime();

private static Hashtable systemProperties;

private final static int InitLocale = 0;
private final static int PlatformEncoding = 1;
private final static int FileEncoding = 2;
private final static int OSEncoding = 3;

static {
	// The property table is filled before the streams are created, and getProperty and
	// completeInitialization read it without a null check.
	ensureProperties();
	out = new String.ConsolePrintStream(FileOutputStream.out);
	err = new String.ConsolePrintStream(FileOutputStream.err);
}

static void completeInitialization() {

	String extraLibs = (String)systemProperties.get("com.ibm.util.extralibs.properties");
		if (extraLibs != null) {
			int lastIndex = 0;
			// extralibs is a colon-separated list of names that are trimmed, and empty entries are
			// skipped. For example, "a::b:" yields "a" and "b". A trailing colon ends the loop,
			// because lastIndex passes the length.
			while (lastIndex < extraLibs.length()) {
				int index = extraLibs.indexOf((int)':', lastIndex);
				if (index == -1) {
					index = extraLibs.length();
				}
				String libName = extraLibs.substring(lastIndex, index).trim();
				lastIndex = index + 1;
				if (libName.length() == 0) { continue; }
				try {
					String extensionName = new StringBuffer("com.ibm.oti.")
						.append(libName)
						.append(".SystemPropertyExtension").toString();
					// A library whose extension class cannot be loaded or created is skipped
					// silently.
					Class extensionCls = Class.forName(extensionName);
					SystemPropertiesHook extension = (SystemPropertiesHook)extensionCls.newInstance();
					try {
						// The hook's return value replaces the whole table. If the hook throws,
						// the previous table is kept and the next library is tried.
						systemProperties = extension.extendSystemProperties(systemProperties);
					} catch (Throwable t) {
						t.printStackTrace();
					}
				} catch (Throwable e) {
				}
			}
		}
		// This builds java.version from the configuration and profiles, for example "WECE
		// CLDC-1.1/MIDP-2.0".
		if (!J9VMInternals.isDerived) {
			String orgProp = (String)systemProperties.get("microedition.configuration");
			String profileProp = (String)systemProperties.get("microedition.profiles");
			if (profileProp != null)
				orgProp = new StringBuffer(String.valueOf(orgProp)).append('/').append(profileProp).toString();
			systemProperties.put("java.version", new StringBuffer("WECE ").append(orgProp).toString());
		}

		// The entity is bound to the thread before the controller is made. The controller is
		// attached and registered before entity.initialize receives it.
		Thread thread = Thread.currentThread();
		Entity entity = BaseEntity.createDefaultEntity(new MidletClassLoader());
		Entity.setThreadsEntity(thread, entity);
		MemoryController controller = new MemoryController(com.ibm.oti.lang.ThreadGroup.getCurrentThreadGroup().getName(), 0);
		controller.setMemoryController(thread);
		MemoryController.setNoLimitController(controller);
		entity.initialize(com.ibm.oti.lang.ThreadGroup.getCurrentThreadGroup(), controller);

}
private System() {
	// Prevent this class from being instantiated.
}
/**
 * Copies the contents of the array <code>src</code> starting at offset position 
 * <code>srcStart</code> to the array <code>dst</code> starting at offset position 
 * <code>dstStart</code>.  The number of values to be copied is indicated by 
 * <code>count</code>.  The source and destination arrays must be of the same type.
 *
 * @param src source array
 * @param srcStart starting position in the source array
 * @param dst destination array
 * @param dstStart starting position in the destination array
 * @param count number of array elements to be copied
 * 
 * @exception ArrayIndexOutOfBoundsException if copying causes access to data outside array bounds
 * @exception ArrayStoreException if an element in the <code>src</code> array could not be stored into the <code>dest</code> array because of a type mismatch
 * @exception NullPointerException if either <code>src</code> or <code>dst</code> is <code>null</code>
 * @see System#identityHashCode
 */
public native static void arraycopy(Object src, int srcStart, Object dst, int dstStart, int count);
/**
 * Copies the contents of the array <code>src</code> starting at offset position 
 * <code>srcStart</code> to the array <code>dst</code> starting at offset position 
 * <code>dstStart</code>.  The number of values to be copied is indicated by 
 * <code>count</code>.  The source and destination arrays must be of the same type.
 *
 * @param src source array
 * @param srcStart starting position in the source array
 * @param dst destination array
 * @param dstStart starting position in the destination array
 * @param count number of array elements to be copied
 * 
 * @exception ArrayIndexOutOfBoundsException if copying causes access to data outside array bounds
 * @exception ArrayStoreException if an element in the <code>src</code> array could not be stored into the <code>dest</code> array because of a type mismatch
 * @exception NullPointerException if either <code>src</code> or <code>dst</code> is <code>null</code>
 * @see System#identityHashCode
 */
private static void arraycopy(Object[] src, int srcStart, Object[] dst, int dstStart, int count) {
	// Null arrays are rejected first, so a null reference is reported even when count is 0.
	if (src == null || dst == null)
		throw new NullPointerException();

	// Bounds are checked as count <= length - start rather than start + count <= length, so large
	// values cannot overflow int. Both starts are already known to be non-negative, so the
	// subtraction stays in range.
	if (srcStart >= 0 && dstStart >= 0 && count >= 0 && count <= src.length - srcStart && count <= dst.length - dstStart) {
		// When copying within one array and the destination overlaps after the source, the copy
		// runs backwards. For example, with srcStart 0, dstStart 2 and count 5, a forward copy
		// would overwrite src[2] before reading it.
		if (src == dst && srcStart <= dstStart && srcStart + count > dstStart) {
			for (int index = count - 1; index >= 0; index--)
				dst[dstStart + index] = src[srcStart + index];
		} else {
			for (int index = 0; index < count; index++)
				dst[dstStart + index] = src[srcStart + index];
		}
	} else
		throw new ArrayIndexOutOfBoundsException();
}
/**
 * Gets the number of milliseconds which have elapsed since January 1, 1970 UTC.
 *
 * @return number of milliseconds
 */
public native static long currentTimeMillis();

private native static String getHostnameImpl() throws java.io.IOException;

private static void ensureProperties() {
	// Compute default encoding based on what VM might define.
	systemProperties = new Hashtable(101);
	String platformEncoding = null;
	String osEncoding = null;
	// If both the file and OS encodings are defined, platformEncoding stays null and is only
	// fetched later if console.encoding needs it. If no file encoding is defined, the platform
	// encoding is used for it.
	String definedFileEncoding = getEncoding(FileEncoding);
	String definedOSEncoding = getEncoding(OSEncoding);
	String fileEncoding;
	if (definedFileEncoding != null) {
		fileEncoding = definedFileEncoding;
		if (definedOSEncoding == null) {
			osEncoding = platformEncoding = getEncoding(PlatformEncoding);
		} else {
			getEncoding(InitLocale);
		}
	} else {
		fileEncoding = platformEncoding = getEncoding(PlatformEncoding);
	}
	if (osEncoding == null) osEncoding = definedOSEncoding;
	// os.encoding is only set when some encoding was found.
	if (osEncoding != null) systemProperties.put("os.encoding", osEncoding);
	systemProperties.put("microedition.encoding", fileEncoding);
	systemProperties.put("microedition.configuration", "CLDC-1.1");
	systemProperties.put("microedition.profiles", "");
	systemProperties.put("microedition.profiles", "MIDP-2.0");
	systemProperties.put("com.ibm.oti.configuration.type", J9VMInternals.isDerived ? "J2ME" : "WECE");
	systemProperties.put("com.ibm.oti.configuration", "midp20");
	systemProperties.put("com.ibm.oti.configuration.dir", "jclMidp20");

	// The native list holds key/value pairs in alternate slots. A null key ends the list early,
	// and these entries override the defaults set above.
	String[] list = getPropertyList();
	for (int i = 0; i < list.length; i += 2) {
		String key = list[i];
		if (key == null) {
			break;
		}
		systemProperties.put(key, list[i + 1]);
	}

	// console.encoding defaults to the platform encoding unless it was supplied by the property
	// list.
	String consoleEncoding = (String)systemProperties.get("console.encoding");
	if (consoleEncoding == null) {
		if (platformEncoding == null) platformEncoding = getEncoding(PlatformEncoding);
		consoleEncoding = platformEncoding;
		systemProperties.put("console.encoding", consoleEncoding);
	}

	// microedition.platform falls back to os.name.
	if (systemProperties.get("microedition.platform") == null)
		systemProperties.put("microedition.platform", systemProperties.get("os.name"));

	// The locale defaults to "en-US". A non-empty variant is appended, so "v" gives "en-US-v".
	String lang = (String)systemProperties.get("user.language");
	if (null == lang) lang = "en";
	String reg = (String)systemProperties.get("user.region");
	if (null == reg) reg = "US";
	String locale = new StringBuffer(lang).append('-').append(reg).toString();
	String var = (String)systemProperties.get("user.variant");
	if (null != var && 0 != var.length()) locale = new StringBuffer(locale).append('-').append(var).toString();
	systemProperties.put("microedition.locale", locale);
	systemProperties.put("com.ibm.oti.jcl.build", "20080409_1632");
}
/**
 * Terminates the Virtual Machine. This method never returns normally.
 *
 * @param code the return code
 *
 * @exception SecurityException if the running thread is not allowed to halt the VM
 * 
 * @see Runtime#exit
 */
public static void exit(int code) {
	RUNTIME.exit(code);
}
/**
 * Indicates to the VM that it would be a good time to collect 
 * available memory.  Note that, this is a hint only.  
 * 
 * @see Runtime#gc
 */
public static void gc() {
	RUNTIME.gc();
}
/**
 * Answers the int encoded hexedecimal value of the supplied Object.
 * This will be the same int value as an equivalent to Object.hashCode,
 * except where the Object's class has overridden the hashCode method,
 * in which case this method will answer the value that the non-overridden
 * hashCode would return.
 * 
 * @param anObject the object to extract the hex code from
 *
 * @return the int hash code
 * 
 * @see Object#hashCode
 */
public native static int identityHashCode(Object anObject);
/**
 * Returns the value of the system property indicated by the 
 * property name, or <code>null</code> if no value exists.
 *
 * @param key the key portion whose value is to be extracted
 * 
 * @return the value of the property, or <code>null</code>
 *
 * @exception IllegalArgumentException if <code>key</code> is empty
 */
public static String getProperty(String key) {
	// An empty key is rejected here, and a null key throws NullPointerException.
	if (key.equals(""))
		throw new IllegalArgumentException(Msg.getString("K00de")); //$NON-NLS-1$
	// The class path is answered by the class loader found at stack depth 1 when it is a
	// MidletClassLoader. Otherwise it comes from the table.
	if (key.equals("java.class.path")) { //$NON-NLS-1$
		com.ibm.oti.lang.ClassLoader cl =
		Class.getStackClassLoader(1);
		if (cl != null && cl instanceof MidletClassLoader) {
			return ((MidletClassLoader)cl).getClassPath();
		}
	}
	String result = (String)systemProperties.get(key);
	// The hostname is resolved on first request and cached. If resolution throws IOException, this
	// call returns null and later calls return the cached exception text.
	if (result == null && key.equals("microedition.hostname")) { //$NON-NLS-1$
		try {
			result = getHostnameImpl();
			systemProperties.put("microedition.hostname", result); //$NON-NLS-1$
		} catch (java.io.IOException e) {
			systemProperties.put("microedition.hostname", e.toString()); //$NON-NLS-1$
		}
	}
	// The comm port list is computed on first request and cached.
	if (result == null && key.equals("microedition.commports")) { //$NON-NLS-1$
		result = getCommPortList(true);
		systemProperties.put("microedition.commports", result); //$NON-NLS-1$
	}
	return result;
}
/**
 * Returns the previous value for name, or null if there was none.
 */
static String setProperty(String name, String value) {
	return (String)systemProperties.put(name, value);
}
private native static String[] getPropertyList();
private native static String getCommPortList(boolean okForOnly);
private native static String getEncoding(int format);
}
