package com.ibm.oti.security.midp;

/**
 * UserPermissionAgents are called whenever the requirement for user
 * interaction occurs.
 * The UserPermissionAgent must
 * return one of the permission constants to the caller, specifying the
 * permission to grant the request.
 */
public abstract class UserPermissionAgent {

	/**
	 * Grants are 3, 4 and 5 and denials 1, 2 and 6. A numeric range test therefore does not
	 * separate granting modes from denying ones.
	 */
	public static final int MODE_DENY_ALWAYS = 1;
	public static final int MODE_DENY_ONCE = 2;
	public static final int MODE_GRANT_ONCE = 3;
	public static final int MODE_GRANT_SESSION = 4;
	public static final int MODE_DENY_SESSION = 6;
	public static final int MODE_GRANT_ALWAYS = 5;

	// Denies every request once.
	static final UserPermissionAgent DEFAULT_AGENT =
		new UserPermissionAgent() {
			// Neither overload reads its arguments, so null or empty arrays are accepted and the
			// result never varies.
			public int checkPermission(
				String groupId,
				String permissionName,
				int[] domainIds,
				int minimumAccessLevel) {
				return MODE_DENY_ONCE;
			}
			public int checkPermission(
				String groupId,
				String permissionName,
				int[] domainIds,
				int minimumAccessLevel,
				String[] extraInformation) {
				return MODE_DENY_ONCE;
			}
		};

	/**
	 * Check for runtime permission from the user or the runtime
	 * system.  The suite is passed in along with it's recommended
	 * permission mode.
	 * 
	 * @param suiteId the suite which needs the permission
	 * @param permissionName the permission required to execute.
	 * @param allowedModePriorities an array of MODE_* integers allowed to
	 * 	be selected by the user, in order of decreasing priority. 
	 * @param minimumAccessLevel the MODE_* permission recommended
	 * 	by the Execution Environment.
	 * 
	 * @return The decision made by the user.
	 */
	public abstract int checkPermission(String suiteId, String permissionName, int[] allowedModePriorities, int minimumAccessLevel);

	/**
	 * Check for runtime permission from the user or the runtime
	 * system.  The suite is passed in along with it's recommended
	 * permission mode.
	 * 
	 * This method allows the caller to provide <code>String</code> arrays
	 * with additional information for the MIDlet to process.
	 * 
	 * @param suiteId the suite which needs the permission
	 * @param permissionName the permission required to execute.
	 * @param allowedModePriorities an array of MODE_* integers allowed to
	 * 	be selected by the user, in order of decreasing priority. 
	 * @param minimumAccessLevel the MODE_* permission recommended
	 * 	by the Execution Environment.
	 * @param info additional information.
	 * 
	 * @return The decision made by the user.
	 */
	public abstract int checkPermission(String suiteId, String permissionName, int[] allowedModePriorities, int minimumAccessLevel,
		String[] info);
}
