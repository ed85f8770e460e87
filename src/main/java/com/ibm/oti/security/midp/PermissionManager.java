package com.ibm.oti.security.midp;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * One instance per MIDlet suite. User answers are cached per permission name, and checks update
 * the cache while holding permCheckLock.
 */
public class PermissionManager {
	private String suiteName;
	private UserPermissionAgent userAgent;
	private ProtectionDomain protectionDomain;
	private String[] jadPermissions;
	private Hashtable cachedModes = new Hashtable(); 
	private com.ibm.oti.lang.ThreadLocal privilegedLocal = new com.ibm.oti.lang.ThreadLocal();
	private Object permCheckLock = new Object();


	/**
	 * Returns the <code>PermissionManager</code> instance attached to the Entity associated
	 * to the calling java thread. 
	 * 
	 * @return PermissionManager
	 */
	public static PermissionManager getManager() {
		// Returns null when no manager is attached to the current entity.
		return com.ibm.oti.multimidlet.BaseEntity.getCurrentBaseEntity().getPermissionManager();
	}

	/**
	 * Creates a new instance of <code>PermissionManager</code>, which is associated to 
	 * one MIDlet Suite.
	 * 
	 * @param suiteName A <code>String</code> specifying the name of the MIDlet suite.
	 * 
	 * @param jadPermissions A <code>String</code> array containing all permissions requested by 
	 * 					the MIDlet suite. Read from the JAD file
	 * 
	 * @param protectionDomainId A <code>String</code> specifying the protection domain of the 
	 * 					application.
	 * 
	 * @param userAgent <code>UserPermissionAgent</code> implementation which is used to ask the
	 * 					user for a permission mode; the default agent is used if null
	 * 
	 */
	public PermissionManager(String suiteName, String[] jadPermissions, String protectionDomainId, UserPermissionAgent userAgent) {
		this(suiteName, jadPermissions, protectionDomainId, userAgent, SecurityPolicy.getInstance()); 
	}

	/**
	 * Creates a new instance of PermissionManager, which is associated to a MIDlet Suite. 
	 * 
	 * @param suiteName A <code>String</code> specifying the name of the MIDlet suite.
	 * 
	 * @param jadPermissions A <code>String</code> array containing all permissions requested by 
	 * 					the MIDlet suite. Read from the JAD file.
	 * 
	 * @param protectionDomainId A <code>String</code> specifying the protection domain of the 
	 * 					application.
	 * 
	 * @param userAgent <code>UserPermissionAgent</code> implementation which is used to ask the
	 * 					user for a permission mode; the default agent is used if null.
	 * 
	 * @param policy used to obtain the 'ProtectionDomain' instance associated to the 
	 * 					'protectionDomainId' passed in. 
	 * 
	 */
	public PermissionManager(String suiteName, String[] jadPermissions, String protectionDomainId, UserPermissionAgent userAgent, SecurityPolicy policy) {
		this.suiteName = suiteName;
		// This sets only the constructing thread's value. Checks compare with Boolean.TRUE, so any
		// other value means not privileged.
		privilegedLocal.set(Boolean.FALSE);
		// A null list counts as empty: outside "untrusted", every check is then refused.
		this.jadPermissions = jadPermissions != null ? jadPermissions : new String[0];
		protectionDomain = policy.getProtectionDomain(protectionDomainId);

		// If the given policy lacks "untrusted", it comes from the default policy. Any other
		// unknown id throws IllegalArgumentException.
		if (protectionDomain == null && protectionDomainId.equals("untrusted")) { //$NON-NLS-1$
			protectionDomain = SecurityPolicy.getDefaultPolicy().getProtectionDomain("untrusted"); //$NON-NLS-1$
		}
		if (protectionDomain == null) {
			throw new IllegalArgumentException();
		}
		
		this.userAgent = userAgent != null ? userAgent : UserPermissionAgent.DEFAULT_AGENT;		
	}

	/**
	 * Calls the method run() of the Runnable instance passed in with elevated 
	 * privileges, that is the internal check for the status of this permission 
	 * manager indicating that the caller privileges should be elevated to
	 * prevent a permission check from occurring will be satisfied.
	 * 
	 * @param runnable A <code>Runnable</code> instance whose method run() will be called.
	 */
	public void runPrivileged(Runnable runnable){
		if (!com.ibm.oti.vm.VM.callerIsBootstrap()) {
			throw new SecurityException();
		}
		// The flag is per thread, and finally clears it even if run() throws.
		privilegedLocal.set(Boolean.TRUE);
		try {
			runnable.run();
		} finally {
			privilegedLocal.set(Boolean.FALSE);
		}
	}


	/**
	 * Checks if the MIDlet suite associated to this PermissionManager and running in the current 
	 * thread is granted permission to access the requested resource.
	 * If the permission is not granted, SecurityException is thrown, otherwise 
	 * this method returns silently.
	 * 
	 * A permission is denied at once if the domain is not "untrusted" and the
	 * permission is not listed in the MIDlet suite attribute MIDlet-Permissions.
	 * 
	 * @param permission A <code>String</code> specifying the requested permission 
	 */
	public void checkPermission(String permission) throws SecurityException {
		// Privileged threads skip every check, including user prompts.
		if (privilegedLocal.get() == Boolean.TRUE) {
			return;
		}
		
		// Outside "untrusted", a permission missing from the JAD list is refused before the domain
		// is asked.
		if(!protectionDomain.getId().equals("untrusted") && //$NON-NLS-1$
			!isJadPermission(permission)) {
			throw new SecurityException(com.ibm.oti.util.Msg.getString("K01e1", permission)); //$NON-NLS-1$
		} else {
			int domainPermission = protectionDomain.getHighestPermissionLevel(permission);
			
			// Highest level 5 grants and level 1 refuses, both without asking the user.
			if (domainPermission == 5) {
				return;
			}
			
			if (domainPermission == 1) {
				throw new SecurityException(com.ibm.oti.util.Msg.getString("K01e2", permission)); //$NON-NLS-1$
			}
			
			int[] allowedUserModes = protectionDomain.getAllowedUserPermissionModes(permission);

			int userMode = 0;
			synchronized (permCheckLock) {
				int cachedUserMode = 0;
				// reuse the value if already retrieved
				Integer cachedMode = (Integer) cachedModes.get(permission);
				if (cachedMode == null) {
					// A stored mode is read only when this manager belongs to the current entity.
					// Otherwise the search starts from 0 and the user is asked.
					if (this == PermissionManager.getManager()) {
						cachedUserMode = com.ibm.oti.midlet.help.MidletLoader.getPermissionMode(com.ibm.oti.multimidlet.BaseEntity.getCurrentBaseEntity().getMidletSuiteId(), permission);
					}
				} else {
					cachedUserMode = cachedMode.intValue();
				}
				// a stored mode only counts if the domain allows it
				if (cachedUserMode != 0) {
					// With no match, the index ends at length, userMode stays 0 and the user is
					// asked again.
					int allowedModesIndx;
					for (allowedModesIndx=0; allowedModesIndx < allowedUserModes.length; allowedModesIndx++) {
						if (allowedUserModes[allowedModesIndx] == cachedUserMode) {
							break;
						}
					}
					if(allowedModesIndx != allowedUserModes.length) {
						userMode = cachedUserMode;
					}
				}

				// Modes 1 and 6 refuse and modes 5 and 4 grant, with no prompt.
				if (userMode == 1 || userMode == 6) {
					throw new SecurityException(com.ibm.oti.util.Msg.getString("K01e3", permission)); //$NON-NLS-1$
				}

				if (userMode == 5 || userMode == 4) {
					return;
				}

				if (userMode == 0) {
					
					// no permission has been established so we need to find out from the user
					int defaultMode;
					// The domain's default level picks the agent's preset answer: 2 gives 3, 3
					// gives 4, and anything else gives 5.
					switch(protectionDomain.getDefaultPermissionLevel(permission)) {
						case 2:
							defaultMode = 3;
							break;
						case 3:
							defaultMode = 4;
							break;
						default:
							defaultMode = 5;
							break;
					}
					userMode = userAgent.checkPermission(suiteName, permission, allowedUserModes, defaultMode);
				}

				// store the users answer
				if (userMode != cachedUserMode && 
					userMode != 3 &&
					userMode != 2) { 
						
					// Answers 2 and 3 are never cached, so the user is asked again next time. An
					// answer equal to the stored one is not rewritten.
					SecurityPolicy secp = SecurityPolicy.getInstance();
					Enumeration midletPerms = secp.getPermissionsByPermission(permission);
					// cache the answer for every permission related to the requested one
					String midletPermission = null;
					while (midletPerms.hasMoreElements()) {
						midletPermission = (String)midletPerms.nextElement();
				
						// The answer is cached under every permission the policy lists for this
						// one. The requested name is cached only if that list includes it.
						cachedModes.put( midletPermission, new Integer(userMode));
					}
					// Modes 4 and 6 stay in memory until removeSessionPermissions. Other answers
					// are saved for the current suite.
					if (this == PermissionManager.getManager() && 
						userMode != 4 &&
						userMode != 6) {
						com.ibm.oti.midlet.help.MidletLoader.setPermissionMode(
								com.ibm.oti.multimidlet.BaseEntity.getCurrentBaseEntity().getMidletSuiteId(), 
								permission,
								userMode);
					}
				}
			}

			// deny if the user refused the permission
			if (userMode == 1 ||
				userMode == 2 ||
				userMode == 6) {
					
				// Mode 2 is not cached, so it refuses only this call.
				throw new SecurityException(com.ibm.oti.util.Msg.getString("K01e3", permission)); //$NON-NLS-1$
			}
		} 
	}

	/**
	 * Removes all session mode (obtained in checkPermission() since the last call to
	 * removeSessionPermissions) for Permissions held by this PermissionManager.
	 */
	public void removeSessionPermissions() {
		synchronized (cachedModes) {
			Enumeration permNames = cachedModes.keys();
			Enumeration permValues = cachedModes.elements();
			String permName;
			while (permValues.hasMoreElements()) {
				permName = (String) permNames.nextElement();
				Integer permValue = (Integer) permValues.nextElement();
				// Only modes 4 and 6 are dropped; saved answers stay cached.
				if (permValue.intValue() == 4 || permValue.intValue() == 6) {
					cachedModes.remove(permName);
				}
			}
		}
	}

	/**
	 * Exact, case-sensitive match; i reaches length only when the permission is absent.
	 */
	private boolean isJadPermission(String permission) {
		int i;
		for (i=0; i < jadPermissions.length; i++) {
			if (jadPermissions[i].equals(permission)) {
				break;
			}
		}
		return (i != jadPermissions.length);
	}

	public boolean isNetworkAccessRestricted() {
		// Only the "untrusted" domain counts as restricted.
		return this.protectionDomain.getId().equals("untrusted"); //$NON-NLS-1$
	}

	/**
	 * Checks if the MIDlet suite associated to this PermissionManager and running in the current 
	 * thread is granted permission to access the requested resource.
	 * If the permission is not granted, SecurityException is thrown, otherwise 
	 * this method returns silently.
	 * 
	 * A permission is denied at once if the domain is not "untrusted" and the
	 * permission is not listed in the MIDlet suite attribute MIDlet-Permissions.
	 * 
	 * @param permission A <code>String</code> specifying the requested permission
	 * @param permissionInfo A <code>String</code> array containing information details about the request. e.g. host/port 
	 */
	public void checkPermission(String permission, String[] permissionInfo) throws SecurityException {
		// This follows checkPermission(String) step for step, except that permissionInfo goes to
		// the agent. A change to one must be made to both.
		if (privilegedLocal.get() == Boolean.TRUE) {
			return;
		}
		
		if (!protectionDomain.getId().equals("untrusted") && //$NON-NLS-1$
			!isJadPermission(permission)) {
			
			throw new SecurityException(com.ibm.oti.util.Msg.getString("K01e1", permission)); //$NON-NLS-1$
		} else {
			int domainPermission = protectionDomain.getHighestPermissionLevel(permission);
			
			if (domainPermission == 5) {
				return;
			}
			
			if (domainPermission == 1) {
				throw new SecurityException(com.ibm.oti.util.Msg.getString("K01e2", permission)); //$NON-NLS-1$
			}
			
			int[] allowedUserModes = protectionDomain.getAllowedUserPermissionModes(permission);
			int userMode = 0;
			synchronized (permCheckLock) {
				int cachedUserMode = 0;
				// reuse the value if already retrieved
				Integer cachedMode = (Integer) cachedModes.get(permission);
				if (cachedMode == null) {
					if (this == PermissionManager.getManager()) {
						cachedUserMode = com.ibm.oti.midlet.help.MidletLoader.getPermissionMode(com.ibm.oti.multimidlet.BaseEntity.getCurrentBaseEntity().getMidletSuiteId(), permission);
					}
				} else {
					cachedUserMode = cachedMode.intValue();
				}
				// a stored mode only counts if the domain allows it
				if (cachedUserMode != 0) {
					int allowedModesIndx;
					for (allowedModesIndx=0; allowedModesIndx < allowedUserModes.length; allowedModesIndx++) {
						if (allowedUserModes[allowedModesIndx] == cachedUserMode) {
							break;
						}
					}
					if(allowedModesIndx != allowedUserModes.length) {
						userMode = cachedUserMode;
					}
				}

				if (userMode == 1 || userMode == 6) {
					throw new SecurityException(com.ibm.oti.util.Msg.getString("K01e3", permission)); //$NON-NLS-1$
				}
		 		
				if (userMode == 5 || userMode == 4) {
					return;
				}

				if (userMode == 0) {
					
					// no permission has been established so we need to find out from the user
					int defaultMode;
					switch(protectionDomain.getDefaultPermissionLevel(permission)) {
						case 2:
							defaultMode = 3;
							break;
						case 3:
							defaultMode = 4;
							break;
						default:
							defaultMode = 5;
							break;
					}
					// permissionInfo only reaches the prompt. The cache is keyed by permission
					// alone, so one answer covers any later details.
					userMode = userAgent.checkPermission(suiteName, permission, allowedUserModes, defaultMode, permissionInfo);
				}

				// store the users answer
				if (userMode != cachedUserMode && 
					userMode != 3 &&
					userMode != 2) { 
						
					SecurityPolicy secp = SecurityPolicy.getInstance();
					Enumeration midletPerms = secp.getPermissionsByPermission(permission);
					// cache the answer for every permission related to the requested one
					String midletPermission = null;
					while (midletPerms.hasMoreElements()) {
						midletPermission = (String)midletPerms.nextElement();
						cachedModes.put(midletPermission, new Integer(userMode));
					}
					if (this == PermissionManager.getManager() && 
						userMode != 4 &&
						userMode != 6) {
						com.ibm.oti.midlet.help.MidletLoader.setPermissionMode(
								com.ibm.oti.multimidlet.BaseEntity.getCurrentBaseEntity().getMidletSuiteId(), 
								permission,
								userMode);
					}
				}
			}
			// deny if the user refused the permission
			if (userMode == 1 ||
				userMode == 2 ||
				userMode == 6) {
					
				throw new SecurityException(com.ibm.oti.util.Msg.getString("K01e3", permission));//$NON-NLS-1$
			} 
		}
	}

}
