package com.ibm.oti.multimidlet;

import com.ibm.oti.lang.Entity;

public class BaseEntity extends Entity {
	private com.ibm.oti.security.midp.PermissionManager permissionManager;	
	private com.ibm.oti.midlet.help.MidletSuiteId midletSuiteId;

	public BaseEntity(com.ibm.oti.lang.ClassLoader cl) {
		super(cl);
	}

	public static BaseEntity getCurrentBaseEntity() {
		// Throws ClassCastException if the current Entity is not a BaseEntity.
		return (BaseEntity)Entity.getCurrentEntity();
	}

	public static BaseEntity createDefaultEntity(com.ibm.oti.lang.ClassLoader cl) {
		BaseEntity entity = new BaseEntity(cl);
		// The default entity gets a fixed id, so getMidletSuiteId never returns null for it.
		entity.setMidletSuiteId(new com.ibm.oti.midlet.help.MidletSuiteId("Unknown","IBM")); //$NON-NLS-1$ //$NON-NLS-2$
		return entity;
	}

	/**
	* Set the MIDletSuiteId of this entity.
	* 
	* @param midletSuiteId the midletSuiteId to attach to this entity
	*/
	public void setMidletSuiteId(com.ibm.oti.midlet.help.MidletSuiteId midletSuiteId) {
		// Only bootstrap callers may attach an id. Any other caller gets SecurityException and the
		// current id stays.
		if (!com.ibm.oti.vm.VM.callerIsBootstrap()) {
			throw new SecurityException();
		}
		this.midletSuiteId = midletSuiteId;
	}

	/** 
	 * Get the 'MidletSuiteId' that is currently attached to this entity.
	 *
	 * @return the MidletSuiteId object 
	 */
	public com.ibm.oti.midlet.help.MidletSuiteId getMidletSuiteId() {
		return midletSuiteId;
	}

	/**
	* Set the PermissionManager of this entity.
	* 
	* @param pm the permissionManager to attach to this entity
	*/
	public void setPermissionManager(com.ibm.oti.security.midp.PermissionManager pm) {
		// Only bootstrap callers may attach a manager. Without one, PermissionManager.getManager
		// returns null for this entity.
		if (!com.ibm.oti.vm.VM.callerIsBootstrap()) {
			throw new SecurityException();
		}
		permissionManager = pm;
	}

	/** 
	 * Get the PermissionManager that is currently attached to this entity.
	 *
	 * @return the PermissionManager object 
	 */
	public com.ibm.oti.security.midp.PermissionManager getPermissionManager() {
		return permissionManager;
	}

}
