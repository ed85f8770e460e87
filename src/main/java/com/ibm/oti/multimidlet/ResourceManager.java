/*
 * Holds one process-wide manager, created lazily by getDefault or installed through setDefault.
 * Its resource hooks are empty, so subclasses supply any behaviour.
 */
package com.ibm.oti.multimidlet;

public class ResourceManager {
	/**
	 * Type codes passed as the int type argument of the hooks below.
	 */
	public static final int RESOURCE_UNSPECIFIED = 0;
	public static final int RESOURCE_RMS = 1;
	public static final int RESOURCE_SOCKET = 2;
	public static final int RESOURCE_SERVERSOCKET = 3;
	public static final int RESOURCE_FILE = 4;
	public static final int RESOURCE_COMM = 5;

	private static ResourceManager resourceManager;

	/**
	 * Synchronized so that concurrent first calls create and share one instance.
	 */
	public static synchronized ResourceManager getDefault() {
		if (resourceManager == null) {
			resourceManager = new ResourceManager();
		}
		return resourceManager;
	}

	/**
	 * Replacement is allowed while no manager exists or the current one is exactly
	 * ResourceManager; once a subclass is installed, later calls throw.
	 */
	public static synchronized void setDefault(ResourceManager rm) {
		// only the default manager may be replaced
		if (resourceManager != null && 
			resourceManager.getClass() != ResourceManager.class) {
			throw new RuntimeException("ResourceManager already installed"); //$NON-NLS-1$
		}
		resourceManager = rm;
	}
	
	/**
	 * With the base manager, every check passes and nothing is recorded.
	 */
	public void checkCreation(int type) {
	}
	public void checkThreadCreation() {
	}
	public void registerResource(Resource rc, int type) {
	}
	public void failedCreation(int type) {
	}
	public void freeResource(Resource rc, int type) {
	}
	public void checkWrite(Resource rc,int count,long total) {
	}
}
