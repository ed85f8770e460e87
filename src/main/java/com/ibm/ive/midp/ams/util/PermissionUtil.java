package com.ibm.ive.midp.ams.util;

import com.ibm.oti.multimidlet.BaseEntity;
import com.ibm.oti.security.midp.PermissionManager;

public class PermissionUtil {
	/**
	 * Install the given permission manager on the current base entity.
	 */
	static public void setPermissionManager (PermissionManager permissionManager) {
		// The manager goes on whichever base entity is current at the time of the call.
		BaseEntity baseEntity = BaseEntity.getCurrentBaseEntity ();
		baseEntity.setPermissionManager (permissionManager);
	}
}
