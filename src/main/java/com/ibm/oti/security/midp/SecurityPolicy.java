package com.ibm.oti.security.midp;

import com.ibm.oti.connection.file.FileInputStream;
import com.ibm.oti.lang.MemoryController;
import com.ibm.oti.util.Msg;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The SecurityPolicy class contains methods which allow access to
 * protection domains.
 * 
 * A SecurityPolicy can either be loaded through <code>getInstance()</code>,
 * which by default reads $java.home/lib/security.policy, or from a byte
 * array passed into the constructor.
 * 
 * SecurityPolicy also maintains a list of permission groups defined
 * in the policy file, and allows access to them per group or permission.
 * 
 * Note that a file or resource name may be specified via system properties
 * to override the default
 * security.policy file.  Note also that when a security policy cannot be
 * found a fall back default policy will be loaded, which contains a single
 * "untrusted" domain.
 */
public class SecurityPolicy {

	/** The one and only SecurityPolicy.
	 */
	private static SecurityPolicy instance = null;

	/* Maps Aliases to Vectors, where the Vector contains a list
	 * of Strings which are the matching permission names.
	 */
	private Hashtable aliases = new Hashtable();

	private ProtectionDomain[] protectionDomains;

	/**
	 * Returns a valid SecurityPolicy.
	 * The security policy contains all ProtectionDomain defined in the policy
	 * and the permission groups defined in the policy.
	 * 
	 * Note that a property key <code>com.ibm.securitypolicy.path</code>
	 * may be specified to change the file path which will be read as the
	 * security.policy path.  By default $java.home/lib/security.policy
	 * will be read.
	 * 
	 * Note that a property key <code>com.ibm.securitypolicy.resourcename</code>
	 * may be specified to change the resource name which will be read as the
	 * security.policy path.  By default this property is not set, and
	 * the default path is used.
	 * 
	 * If no policy can be read or parsed, the default policy is returned.
	 * 
	 * By default, the path is used.  However if no path is specified, or the
	 * path cannot be opened, the resource name will be read.
	 */
	public static SecurityPolicy getInstance() {
		// Built lazily once. Every later call returns the same instance, whether it came from a
		// file, a resource or the built-in default.
		if (instance == null) {
			// Handle (security) class loading in root context.
			MemoryController oldController = MemoryController.switchToBase();
			// The finally block restores the memory controller even when reading throws an
			// unchecked exception.
			try {
				InputStream is = null;
				String fileProperty;
				String resourceProperty;
				// An explicit path is tried first. The resource name is read only when no path was
				// set or the path could not be opened.
				if ((fileProperty = System.getProperty("com.ibm.securitypolicy.path")) != null) //$NON-NLS-1$
					is = getStreamForPath(fileProperty, false);
				// Needs a definite value because the assignment below sits behind a short-circuit
				// and may not run.
				resourceProperty = null;
				if (is == null
					&& (resourceProperty =
						System.getProperty("com.ibm.securitypolicy.resourcename"))
						!= null)
					is = getStreamForResourceName(resourceProperty);

				// The java.home file is read only when neither property is set. A set property
				// that fails to open goes straight to the built-in default policy, not to this
				// file.
				if (fileProperty == null && resourceProperty == null)
					is = SecurityPolicy.getStreamForPath("lib/security.policy", true); //$NON-NLS-1$

				if (is != null) {
					try {
						// The stream is read in chunks until its end is reached.
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						byte[] buf = new byte[512];
						int n;
						while ((n = is.read(buf)) != -1)
							bos.write(buf, 0, n);
						is.close();
						byte[] raw = bos.toByteArray();
						instance = new SecurityPolicy(raw);
					} catch (IOException e) {
						System.err.println(Msg.getString("K01f5", //$NON-NLS-1$
							e.getMessage())); //$NON-NLS-1$
						e.printStackTrace();
					} catch (ParserException e) {
						System.err.println(Msg.getString("K01f5", //$NON-NLS-1$
							e.getMessage())); //$NON-NLS-1$
						e.printStackTrace();
					}
				}
				// Reached with instance still null when nothing could be opened or reading or
				// parsing failed; that error has already been printed.
				if (instance == null) {
					System.err.println(Msg.getString("K01f3")); //$NON-NLS-1$
					instance = getDefaultPolicy();
				}
			} finally {
				// Puts the caller's memory controller back on the current thread; skipped when
				// switchToBase returned none.
				if (oldController != null)
					oldController.setMemoryController(Thread.currentThread());
			}
		}
		return instance;
	}

	/*
	 * Returns a valid InputStream from a specific path.
	 * Exceptions are caught and a message written to the default error
	 * stream when a file cannot be located.
	 */
	static InputStream getStreamForPath(String path, boolean fromJavaHome) {
		try {
			StringBuffer fileName = new StringBuffer();
			// Example: java.home "/opt/jre" and path "lib/security.policy" give
			// "/opt/jre/lib/security.policy". A java.home already ending in '/' or '\' gets no
			// extra separator.
			if (fromJavaHome) {
				String javaHome = System.getProperty("java.home");
				fileName.append(javaHome);
				if (!strBufEndsWithSeperator(javaHome))
					fileName.append("/");
			}
			fileName.append(path);
			// Open failures are reported and turned into null so the caller can try the next
			// source.
			return new FileInputStream(fileName.toString());
		} catch (IOException e) {
			System.err.println(Msg.getString("K01f2", path)); //$NON-NLS-1$
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * Both separators are accepted so that a java.home written either way is not given a second
	 * one.
	 */
	private static boolean strBufEndsWithSeperator(String str) {
		if (str.endsWith("/") || str.endsWith("\\"))
			return true;
		return false;
	}
	/*
   * Returns a valid InputStream from a specific resourcename.
   * Exceptions are caught and a message written to the default error
   * stream when a file cannot be located.
   */
	static InputStream getStreamForResourceName(String resourceName) {
		InputStream is = null;
		try {
			is =
				Class.forName("com.ibm.oti.security.midp.SecurityPolicy") //$NON-NLS-1$
					.getResourceAsStream("/" + resourceName);
		} catch (ClassNotFoundException e) {
			//Ignore.
		}
		// A missing resource is reported here; callers only see null.
		if (is == null) {
			System.err.println(Msg.getString("K01f4", resourceName)); //$NON-NLS-1$
			return null;
		}
		return is;
	}

	/**
	 * Returns a <code>SecurityPolicy</code> using a default policy.  The
	 * default policy has a single <code>untrusted</code> domain which allows
	 * the rms, midlet, lcdui, lcdui.game, media and media.control APIs and
	 * grants http and https connections on a oneshot basis.
	 */
	static SecurityPolicy getDefaultPolicy() {
		Hashtable defaultDieHardLifeCycle = new Hashtable(7);

		// {highest, default} pairs in the form the parser stores. {5, 5} is what "allow" yields,
		// and {2, 2} is "oneshot" with a oneshot default.
		int[] filter = {5, 5};
		int[] reduce = {2, 2};

		// The same two arrays are shared by all entries, so changing one entry's array changes
		// every entry using it.
		defaultDieHardLifeCycle.put("javax.microedition.rms", filter); //$NON-NLS-1$
		defaultDieHardLifeCycle.put("javax.microedition.midlet", filter); //$NON-NLS-1$
		defaultDieHardLifeCycle.put("javax.microedition.lcdui", filter); //$NON-NLS-1$
		defaultDieHardLifeCycle.put("javax.microedition.lcdui.game", filter); //$NON-NLS-1$
		defaultDieHardLifeCycle.put("javax.microedition.media", filter); //$NON-NLS-1$
		defaultDieHardLifeCycle.put("javax.microedition.media.control", filter); //$NON-NLS-1$
		defaultDieHardLifeCycle.put("javax.microedition.io.Connector.http", //$NON-NLS-1$
		 reduce);
		defaultDieHardLifeCycle.put("javax.microedition.io.Connector.https", //$NON-NLS-1$
		reduce);

		// This is the only domain. No alias groups are defined, so the group lookups find nothing
		// for this policy.
		ProtectionDomain[] _protectionDomains = new ProtectionDomain[1];
		_protectionDomains[0] =
			new ProtectionDomain("untrusted", defaultDieHardLifeCycle); //$NON-NLS-1$

		return new SecurityPolicy(_protectionDomains);
	}

	/**
	 * Constructor SecurityPolicy with the protectionDomains set to the
	 * domains specified by the passed parameter array.
	 * No permission groups are initialised.
	 * 
	 * @param _protectionDomains The array of ProtectionDomains which this
	 * SecurityPolicy should represent.
	 */
	private SecurityPolicy(ProtectionDomain[] _protectionDomains) {
		// Keeps the given array itself; aliases stays empty.
		protectionDomains = _protectionDomains;
	}

	/**
	 * Constructs a SecurityPolicy from a raw byte array.
	 * 
	 * Protection domains are initialized in compliance with what is defined
	 * in the raw parameter.  No other domains are parsed or initialized.
	 *  
	 * @param raw The byte array which defines the SecurityPolicy.
	 * 			  It must comply with the security.policy format.
	 */
	public SecurityPolicy(byte[] raw) throws ParserException {
		super();
		// The outer aliases table is already set by its field initialiser here, which the parser
		// needs because it stores and expands groups there.
		Parser parser = new Parser(raw);
		// The Parser constructor has already parsed all data and left pos at the end, so this call
		// returns without reading anything.
		parser.parse();
		// Domain order follows the parser's Hashtable enumeration, not the order in the file.
		protectionDomains = parser.getDomains();
	}

	/* Returns the number of domains defined in this security policy.
	 */
	public int getProtectionDomainCount() {
		return protectionDomains.length;
	}

	/**
	 * index must lie in 0 to getProtectionDomainCount() - 1. For a parsed policy that order is
	 * Hashtable order, not file order.
	 */
	public ProtectionDomain getProtectionDomain(int index) {
		return protectionDomains[index];
	}

	/* Gets a ProtectionDomain by the given id.
	 * When no domain is associated with the given id, <code>null</code> is
	 * returned.
	 */
	public ProtectionDomain getProtectionDomain(String domainId) {
		// Returns the first domain whose id equals domainId. Parsed names are unique because a
		// repeated domain name replaces the earlier one.
		for (int i = 0; i < protectionDomains.length; i ++) {
		   if (protectionDomains[i].getId().equals(domainId)) {
		      return protectionDomains[i];
		   }
		}
		return null;
	}

	/**
	 * Returns the permission groups defined in the policy file.
	 * @return An Enumeration of permission group names.
	 */
	public Enumeration getPermissionGroups() {
		// Empty for the default policy, which defines no groups.
		return aliases.keys();
	}

	/**
	 * Returns a permissionGroup for a given permission string.
	 * 
	 * @param permission the permission string
	 * @return the correspondant permission group
	 */
	public String getPermissionGroup(String permission) {
		// Walks keys() and elements() side by side, relying on an unchanged Hashtable enumerating
		// both in the same order. A permission listed in several groups yields whichever group
		// comes first in that order.
		Enumeration groups = aliases.keys();
		Enumeration permissions = aliases.elements();
		String group = null;
		Vector perm = null;
		while (groups.hasMoreElements()) {
			group = (String) groups.nextElement();
			perm = (Vector) permissions.nextElement();
			if (perm.contains(permission)) {
				return group;
			}
		}
		return null;
	}

	/**
	 * Returns the permission names which are contained in a permission group.
	 * If no group is defined, <code>null</code> is returned.
	 * 
	 * @param permissionGroup The name of a permission group.
	 * @return An Enumeration of permission names.
	 */
	public Enumeration getPermissionsByGroup(String permissionGroup) {
		Vector perm = (Vector) aliases.get(permissionGroup);
		if (perm != null) {
			// The enumeration runs over the stored Vector, not a copy.
			return perm.elements();
		} else {
			return null;
		}
	}

	/* Returns the permissions in the same permission group as the
	 * named permission.  If none are found, null is returned.
	 */
	public Enumeration getPermissionsByPermission(String permissionName) {
		Vector perm;
		Enumeration e = aliases.elements();
		// Returns every member of the first group found that contains the name, including the name
		// itself.
		while (e.hasMoreElements()) {
			perm = (Vector) e.nextElement();
			if (perm.contains(permissionName))
				return perm.elements();
		}

		return null;
	}

	/**
	 * Parses the raw data of a security.policy into protection domains
	 * and permission groups.
	 */
	private class Parser {

		/* The String identifiers used during parsing.
		 * These constants (as byte arrays) are used to identify and
		 * correctly parse through the given security.policy file.
		 */
		private final byte[] DOMAIN_IDENTIFIER
			= {'d', 'o', 'm', 'a', 'i', 'n', ':'};
		/**
		 * Keywords are matched byte for byte, case-sensitively and only at the current position.
		 * No leading spaces are skipped before a directive or a permission line.
		 */
		private final byte[] ALIAS_IDENTIFIER = {'a', 'l', 'i', 'a', 's', ':'};

		private final byte[] ALLOW_IDENTIFIER = {'a', 'l', 'l', 'o', 'w'};
		private final byte[] BLANKET_IDENTIFIER
			= {'b', 'l', 'a', 'n', 'k', 'e', 't'};
		private final byte[] SESSION_IDENTIFIER
			= {'s', 'e', 's', 's', 'i', 'o', 'n'};
		private final byte[] ONESHOT_IDENTIFIER
			= {'o', 'n', 'e', 's', 'h', 'o', 't'};

		/* The raw data to be parsed as a security.policy. */
		private byte[] data;
		/* The current position in the data where the read is taking place. */
		private int pos;

		/* The current line number. */
		private int line = 1;
		/* The position of the beginning of the current line */
		/* used to extract the position on the line. */
		private int posLineStart = 0;

		/* The current name token. */
		private String nameToken = null;

		/* The current higher permission level to assign, -1 when not set. */
		private int highestPermission = -1;

		/* The current default permission level to assign, -1 when not set. */
		private int defaultPermission = -1;

		/* The current list of permission names. */
		private Vector apiNames = new Vector();

		/* The current list of permissions, keyed on permission name and
		 * containing {highest, default} permission level arrays as value. */
		private Hashtable permissions = new Hashtable();

		/* The result of parsing, keyed on the domain name and containing
		 * the domain's permissions table as value. */
		private Hashtable domains = new Hashtable();

		/**
		 * Filled once in the constructor from domains.
		 */
		private ProtectionDomain[] domainArray;

		/**
		 * This is the only constructor for <code>Parser</code>. To create
		 * a <code>Parser</code> for a given <code>data</code> byte array
		 * which holds the raw data from a policy file, this constructor
		 * must be used.
		 * 
		 * @param data The data which will be parsed.
		 * @throws ParserException If an exception occurs during parsing.
		 */
		public Parser(byte[] data) throws ParserException {
			// Inner-class field initialisers have run before this body, so apiNames, permissions
			// and domains exist when parse() starts.
			this.data = data;
			pos = 0;
			parse();
			domainArray = new ProtectionDomain[domains.size()];
			Enumeration e = domains.keys();
			int i = 0;
			while (e.hasMoreElements()) {
				String name = (String) e.nextElement();
				Hashtable p = (Hashtable) domains.get(name);
				domainArray[i++] = new ProtectionDomain(name, p);
			}
		}

		/**
		 * The domains of a parsed <code>Parser</code>.
		 * 
		 * @return A <code> ProtectionDomain[]</code> which contains the domains
		 * contained in the parsed data file.
		 */
		public ProtectionDomain[] getDomains() {
			return domainArray;
		}

		/**
		 * Parses a raw data byte array into a policy format.
		 * 
		 * @throws ParserException If an exception occurs during parsing.
		 */
		private void parse() throws ParserException {
			// Each parseDirective call either consumes at least one keyword or throws, so this
			// loop always ends. The data must begin with a directive; a leading blank line or
			// space fails.
			while (pos < data.length) {
				parseDirective();
			}
		}

		/**
		 * Parses a directive.
		 * 
		 * @return <code>true</code> if a directive could be read.
		 * @throws ParserException if an exception occurs during parsing.
		 */
		private boolean parseDirective() throws ParserException {
			int stash = pos;

			if (parseDomainDef() || parseAliasDef() ) {
				// ok
			} else {
				// Failed directives restore pos, so this reports where the directive began. Line
				// and column are 1-based: column = pos - posLineStart + 1, e.g. 3 for the third
				// byte of a line.
				throw new ParserException(
					SecurityPolicy.this,
					Msg.getString(
						"K01df",
						Integer.toString(line),
						Integer.toString(pos - posLineStart + 1))); //$NON-NLS-1$
			}

			// Eat up trailing newlines
			while (parseNewline());

			return true;
		}

		/**
		 * Parses a domain definition.
		 * 
		 * @return <code>true</code> if a domain definition could be read.
		 * @throws ParserException if an exception occurs during parsing.
		 */
		private boolean parseDomainDef() throws ParserException {
			int stash = pos;
			if (hasBytesAtPos(DOMAIN_IDENTIFIER)) {
				pos += DOMAIN_IDENTIFIER.length;
			} else {
				return false;
			}
			// A name needs a newline after it, so a directive on the last line without one is
			// rejected.
			if (!parseNameToken()) {
				pos = stash;
				return false;
			}
			// Ignore everything up until the next newline.
			while (parseNewline());
			// Prepare the permissions field.
			permissions = new Hashtable();
			// Read-ahead to see if we can parse a permission.
			if (!parsePermission()) {
				// A domain with no permission line fails as a whole, which makes parseDirective
				// throw.
				pos = stash;
				return false;
			}
			while (parsePermission());
			// nameToken still holds this domain's name, since parsePermission never reads a name
			// token. A repeated domain name replaces the earlier domain's table.
			domains.put(nameToken, permissions);
			return true;
		}

		/**
		 * Parses a permission alias definition.
		 * 
		 * @return <code>true</code> if an alias definition could be read.
		 * @throws ParserException if an exception occurs during parsing.
		 */
		private boolean parseAliasDef() throws ParserException {
			int stash = pos;
			if (hasBytesAtPos(ALIAS_IDENTIFIER)) {
				pos += ALIAS_IDENTIFIER.length;
			} else {
				return false;
			}
			if (!parseNameToken()) {
				pos = stash;
				return false;
			}
			// Disregard anything up until the next newline.
			if (!parseNewline()) {
				pos = stash;
				return false;
			}
			while (parseNewline());
			// Read the api names.
			if (!parseApiNames(true)) {
				pos = stash;
				return false;
			}

			/* Replace any entry which names an already defined alias
			 * with the permission names of that alias.
			 */
			for (int i = 0; i < apiNames.size(); i++) {
				String apiName = (String) apiNames.elementAt(i);
				Vector expanded = (Vector) aliases.get(apiName);
				if (expanded != null) {
					apiNames.removeElementAt(i);
					i--;
					Enumeration e = expanded.elements();
					while (e.hasMoreElements()) {
						apiNames.addElement(e.nextElement());
					}
				}
			}
			// The Vector itself is stored, so apiNames must be replaced by a new one. Otherwise
			// the next parseApiNames(true) would clear this group's names. A repeated alias name
			// replaces the earlier group.
			aliases.put(nameToken, apiNames);
			apiNames = new Vector();
			return true;
		}

		/**
		 * Returns the name token, a <code>String</code> of arbitrary characters,
		 * up to the next newline, which is trimmed from spaces
		 * at the beginning and the end of the token. After 
		 * parsing the name token is saved within the member 
		 * <code>nameToken</code>.
		 * 
		 * @return <code>true</code> if a name token could be read.
		 */
		private boolean parseNameToken() throws ParserException {
			int i;
			// Scans to the end of the line without moving pos.
			for (i = pos; i < data.length && !isNewline(i); i++);
			if (i == data.length)
				return false;
			// i points at the newline which ends the name token.
			int nameTokenStart = pos;
			for (; nameTokenStart < i && isWhitespace(nameTokenStart); nameTokenStart++);
			// A line holding only spaces has no name; an empty line gives an empty name.
			if (nameTokenStart == i && i != pos)
				return false;
			int nameTokenEnd = i;
			// Trailing spaces are trimmed the same way, e.g. "  trusted  \n" yields "trusted".
			for (; nameTokenEnd > nameTokenStart && isWhitespace(nameTokenEnd - 1); nameTokenEnd--);
			try {
				// ISO8859_1 maps each byte to one char, so the name has as many chars as bytes.
				nameToken =
					new String(
						data,
						nameTokenStart,
						nameTokenEnd - nameTokenStart,
						"ISO8859_1"); //$NON-NLS-1$
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e.getMessage());
			}
			// pos is left on the newline, not past it; callers consume it.
			pos = i;
			return true;
		}

		/**
		 * Parses a permission definition: a permission level followed by
		 * <code>':'</code> and a list of api names.
		 * 
		 * Names are delimired through <code>','</code>s and can contain an
		 * arbitrary amount of whitespaces. Therefore either a valid name String
		 * or no String at all is read until an eventually appearing
		 * <code>','</code> ist found.
		 * 
		 * The parsed permission levels are stored for every api name in
		 * <code>permissions</code>.
		 * 
		 * @return <code>true</code> if a permission definition could be read.
		 * @throws ParserException if an exception occurs during parsing.
		 */
		private boolean parsePermission() throws ParserException {
			int stash = pos;
			// Attempt to parse the permission level.
			if (!parsePermissionLevel()) {
				return false;
			}
			// Expecting a colon.
			if (pos == data.length || data[pos] != 58) {
				pos = stash;
				return false;
			}
			pos++;
			// Attempt to parse a list of one or many names.
			if (!parseApiNames(true)) {
				pos = stash;
				return false;
			}

			// Disregard anything following a definition, up to a newline.
			while (parseNewline());

			// One array is shared by every name on this line. A later line naming the same
			// permission replaces its entry.
			int[] permission = {highestPermission, defaultPermission };
			Enumeration e = apiNames.elements();
			while (e.hasMoreElements()) {
				String apiName = (String) e.nextElement();
				// An alias name grants the level to each permission of that group instead of to
				// the alias name itself.
				Vector expanded = (Vector) aliases.get(apiName);
				if (expanded != null) {
					for (int i = 0; i < expanded.size(); i++)
						permissions.put(expanded.elementAt(i), permission);
				} else {
					permissions.put(apiName, permission);
				}
			}

			return true;
		}

		/**
		 * Parses a permission level (higher permission and default permission)
		 * and stores the integer values in the 
		 * <code>highestPermission</code> and 
		 * <code>defaultPermission</code> fields. 
		 * 
		 * If only a higher permission is specified, the default permission
		 * will be set to that same higher permission.
		 * 
		 * Syntax:
		 * UserLevelPermission ::= "blanket" | "oneshot" | "session"
		 * PermissionLevel ::= "allow" | UserLevelPermission [ '(' UserLevelPermission ')' ]
		 * 
		 * @return <code>true</code> if a permission level could be read.
		 */
		private boolean parsePermissionLevel() throws ParserException {
			if (hasBytesAtPos(ALLOW_IDENTIFIER)) {
				pos += ALLOW_IDENTIFIER.length;
				// "allow" sets both levels to 5 and takes no parenthesised default.
				highestPermission = 5;
				defaultPermission = 5;
				return true;
			}
			int stash = pos;
			if (!parseUserPermissionLevel(false)) {
				return false;
			}
			// 40 and 41 are '(' and ')'. Example: "blanket(oneshot)" gives highest 4 and default
			// 2, while "session" alone gives 3 and 3.
			if (pos < data.length && data[pos] == 40) { // parenthesis
				pos++;
				if (!parseUserPermissionLevel(true)) {
					pos = stash;
					return false;
				}
				// Once a valid default level has been read, a missing ')' aborts the whole parse
				// instead of backtracking. The message gets the byte offset where the level began.
				if (pos >= data.length || data[pos] != 41)
					throw new ParserException(
						SecurityPolicy.this,
						Msg.getString("K01de", stash)); //$NON-NLS-1$
				pos++; // right parent
			} else {
				defaultPermission = highestPermission;
			}
			return true;
		}

		/**
		 * Parses a list of api names, separated by <code>','</code>s.
		 * For syntax, see <code>parsePermission()</code>.
		 *  
		 * @return <code>true</code> if at least one api name could be ready.
		 * @throws ParserException If an unexpected event occurs during
		 * parsing.
		 */
		private boolean parseApiNames(boolean first) throws ParserException {
			int stash = pos;
			if (first) {
				// Only the outermost call clears the list; recursive calls after each ',' append
				// to it.
				apiNames.removeAllElements();
			}

			// Start to parse for whitespace.
			while (parseWhitespace());
			int start = pos;
			// We are now in a position to parse for a name until any of the following is reached:
			// Whitespace, newline, ','.
			int end = start;
			// A name stops at a space, newline or ',', so names cannot contain spaces.
			for (end = start;
				end < data.length
					&& !isWhitespace(end)
					&& !isNewline(end)
					&& data[end] != ',';
				end++);

			if (end == start) {
				pos = stash;
				return false;
			}
			try {
				String name = new String(data, start, end - start, "ISO8859_1"); //$NON-NLS-1$
				// A valid name was read.
				apiNames.addElement(name);
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e.getMessage());
			}
			pos = end;
			// Eat up trailing whitespace.
			while (parseWhitespace());
			// We can only read another name if the ',' was reached.
			if (pos != data.length && data[pos] == ',') {
				pos++;
				// Recursion depth grows by one for each ',' in the list.
				while (parseApiNames(false)) {
				}
			}
			return true;
		}

		/**
		 * Parses a user permission level, which can be either
		 * 
		 * <ul>
		 * 	<li><code>oneshot</code></li>
		 * 	<li><code>session</code></li>
		 *  <li><code>blanket</code></li>
		 * </ul>
		 * 
		 * @param defaultMode A <code>boolean</code> which should be
		 * <code>true</code> if <code>parseUserPermissionLevel(boolean)</code>
		 * is called for a default level specification, and
		 * <code>false</code> otherwise, to specify the higher level.
		 * 
		 * The level read is stored in <code>defaultPermission</code> or
		 * <code>highestPermission</code> accordingly.
		 * 
		 * @return <code>true</code> if a user permission level could be read.
		 * @throws ParserException If an unexpected event occurs during parsing.
		 */
		private boolean parseUserPermissionLevel(boolean defaultMode) throws ParserException {
			int level = -1;
			if (hasBytesAtPos(BLANKET_IDENTIFIER)) {
				pos += BLANKET_IDENTIFIER.length;
				level = 4;
			} else if (hasBytesAtPos(SESSION_IDENTIFIER)) {
				pos += SESSION_IDENTIFIER.length;
				level = 3;
			} else if (hasBytesAtPos(ONESHOT_IDENTIFIER)) {
				pos += ONESHOT_IDENTIFIER.length;
				level = 2;
			}

			if (level == -1)
				return false;

			if (defaultMode)
				defaultPermission = level;
			else
				highestPermission = level;

			return true;
		}

		/**
		 * Returns <code>true</code> if at the given position a newline
		 * character can be read.
		 */
		private boolean isNewline(int _pos) {
			if (newlineLength(_pos) > 0)
				return true;
			return false;
		}

		/**
		 * Helper method to detect a newline character. Newline characters
		 * are either of the byte characters <code>'\n'</code> or
		 * <code>'\r\n'</code> or <code>'\r'</code>.
		 *  
		 * If the current position is not pointing at a valid newline character,
		 * nothing will happen, <code>false</code> is returned and
		 * no newline is read.
		 * 
		 * If the current position is pointing at a valid newline character,
		 * <code>true</code> is returned and the found newline character is
		 * read; the position (<code>pos</code>) is incremented accordingly
		 * accordingly and <code>line</code> is incremented too.
		 * 
		 * Note: Newlines must not be extended to the next line as whitespace is,
		 * that's why they have to be detected in an extra method.
		 */
		private boolean parseNewline() {
			int nll = newlineLength(pos);
			if (nll > 0) {
				pos += nll;
				line++;
				posLineStart = pos;
				return true;
			} else {
				return false;
			}
		}

		private int newlineLength(int _pos) {
			if (_pos >= data.length)
				return 0;
			// "\r\n" is one two-byte newline, so line advances once for it. A lone '\r' also ends
			// a line.
			if (data[_pos] == '\r') {
				if (_pos + 1 < data.length && data[_pos + 1] == '\n')
					return 2;
				return 1;
			} else if (data[_pos] == '\n') {
				return 1;
			} else {
				return 0;
			}
		}

		/**
		 * Returns <code>true</code> if at the given position a whitespace
		 * character can be read.
		 */
		private boolean isWhitespace(int _pos) {
			if (whitespaceLength(_pos) > 0 || continuationLength(_pos) > 0)
				return true;
			return false;
		}

		/**
		 * Helper method to detect white space. White space can either
		 * be a <code>' '</code> or a continuation sequence which
		 * is a newline followed by a space.
		 * 
		 * If the current position is not pointing at a valid whitespace 
		 * character, nothing will happen, <code>false</code> is returned and no
		 * newline is read.
		 * 
		 * If the current position is pointing at a valid whitespace 
		 * character, <code>true</code> is returned and the found whitespace 
		 * character is read; the position (<code>pos</code>) is incremented 
		 * accordingly.
		 * 
		 * Note: Whitespace must not contain newlines unless they are extended
		 * to the next line too.
		 */
		private boolean parseWhitespace() {
			int wsl = whitespaceLength(pos);
			if (wsl > 0) {
				pos += wsl;
				return true;
			}
			int cl = continuationLength(pos);
			if (cl > 0) {
				pos += cl;
				line++;
				// posLineStart is set on the continuation space, so that space is column 1 and the
				// byte after it column 2.
				posLineStart = pos - 1;
				return true;
			}
			return false;
		}

		private int whitespaceLength(int _pos) {
			if (_pos >= data.length)
				return 0;
			if (data[_pos] == ' ')
				return 1;
			return 0;
		}

		private int continuationLength(int _pos) {
			int l = newlineLength(_pos);
			// The length covers the newline and the space, e.g. 3 for "\r\n ".
			if (l > 0 && _pos + l < data.length && data[_pos + l] == ' ') {
				return l + 1;
			}
			return 0;
		}

		/**
		 * Returns <code>true</code> if the current byte array has an exact match
		 * for the passed <code>byteBlock</code> at the current position.
		 */
		private boolean hasBytesAtPos(byte[] byteBlock) {
			// The length check comes first so the loop never indexes past the end of data.
			if (data.length - pos < byteBlock.length)
				return false;
			for (int i = 0; i < byteBlock.length; i++) {
				if (data[pos+i] != byteBlock[i]) {
					return false;
				} 
			}
			return true;
		}
	}

	/**
	 * Thrown when <code>SecurityPolicy</code>-data cannot be parsed;
	 * the message describes what went wrong so that this can be
	 * saved e.g. in a log file.
	 * 
	 */
	public static class ParserException extends Exception {

		/**
		 * When thrown by the parser this is the policy still being constructed, whose
		 * protectionDomains is not yet set.
		 */
		final SecurityPolicy policy;

		/**
		 * Creates a new <code>ParserException</code> for a 
		 * given <code>SecurityPolicy</code> and a
		 * <code>String</code> which describes what happened
		 * during the parsing process.
		 * 
		 * @param policy The policy being parsed.
		 * @param s A <code>String</code> which describes what happened 
		 *          during the parsing process.
		 */
		public ParserException(SecurityPolicy policy, String s) {
			super(s);
			this.policy = policy;
		}
	}
}
