/*
 * Answers permission queries for one named domain from a table of two-element level arrays, where
 * index 0 holds the highest level and index 1 the default. Both level getters return 1 for a name
 * the table lacks. getAllowedUserPermissionModes picks a fixed mode list based on the highest
 * level.
 */
package com.ibm.oti.security.midp;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A protection domain of the security policy: for each permission it grants, the {highest,
 * default} permission levels (1 deny, 2 oneshot, 3 session, 4 blanket, 5 allow). A permission
 * it doesn't name is denied.
 */
public class ProtectionDomain {

	private String fId;
	private Hashtable fPermissions;

	/**
	 * @param permissions maps permission names to {highest, default} level arrays
	 */
	public ProtectionDomain(String id, Hashtable permissions) {
		fId = id;
		fPermissions = permissions;
	}

	public String getId() {
		return fId;
	}

	public Enumeration getPermissionNames() {
		return fPermissions.keys();
	}

	public int getHighestPermissionLevel(String permission) {
		int[] levels = (int[]) fPermissions.get(permission);
		return levels == null ? 1 : levels[0];
	}

	public int getDefaultPermissionLevel(String permission) {
		int[] levels = (int[]) fPermissions.get(permission);
		return levels == null ? 1 : levels[1];
	}

	/**
	 * The UserPermissionAgent modes a user may choose for the permission, granting ones first:
	 * up to the domain's highest level, and the denials.
	 */
	public int[] getAllowedUserPermissionModes(String permission) {
		// Only levels 2 to 4 offer a choice. Level 1, level 5 and an unnamed permission fall
		// through to an empty array; level 3, for example, yields five modes.
		switch (getHighestPermissionLevel(permission)) {
			case 4:
				return new int[] {5, 4, 3, 6, 2, 1};
			case 3:
				return new int[] {4, 3, 6, 2, 1};
			case 2:
				return new int[] {3, 2, 1};
		}
		return new int[0];
	}
}
