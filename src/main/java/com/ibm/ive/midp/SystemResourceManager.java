package com.ibm.ive.midp;

import com.ibm.oti.lang.MemoryController;
import com.ibm.oti.multimidlet.Resource;
import com.ibm.oti.multimidlet.ResourceManager;

/**
 * This class is responsible for freeing the other types of resources.
 */
public class SystemResourceManager extends ResourceManager {
	/**
	 * The IDs are 21, 22 and 23. MAX_RESOURCE_ID equals the last ID, so adding a resource type
	 * means updating it as well.
	 */
	static final int BASE_ID = 20;

	/** Resource ID for image */
	public static final int RESOURCE_IMAGE = BASE_ID + 1;
	/** Resource ID for Graphics memory */
	public static final int RESOURCE_GRAPHICS = BASE_ID + 2;
	/** Resource ID for MediaPlayer */
	public static final int RESOURCE_MEDIA_PLAYER = BASE_ID + 3;
	/** Maximum Resource ID */
	public static final int MAX_RESOURCE_ID = BASE_ID + 3;	
/**
 * Default constructor
 */
public SystemResourceManager() {
}
/**
 * Register and associate the specified resource with resourceId
 * through the current memory controller.
 * 
 * @param resource The specfied resource to register
 * @param resourceId The ResourceId used to associate the specified resource
 */
public void registerResource(Resource resource, int resourceId) {
	// The current memory controller must be a MidletMemoryController, otherwise the cast throws
	// ClassCastException.
	MidletMemoryController mMgr = (MidletMemoryController) MemoryController.getCurrentMemoryController();
	mMgr.registerResource(resource, resourceId);
}
/**
 * Free the associated resource for the specified resourceId.
 *
 */
public void freeResource(Resource resource, int resourceId) {	
	// The controller is looked up at the time of the call, not remembered from registration.
	MidletMemoryController mMgr = (MidletMemoryController) MemoryController.getCurrentMemoryController();
	mMgr.freeResource(resource, resourceId);
}
}
