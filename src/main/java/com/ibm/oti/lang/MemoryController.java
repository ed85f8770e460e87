/*
 * Holds a named memory budget that native code associates with threads and with objects.
 * allocateInControllerFor and run switch the calling thread to another controller and restore the
 * old one in a finally block. switchToBase and switchToControllerFor instead return the previous
 * controller, or null when nothing changed, and leave restoring it to the caller. The shared
 * noLimitController stands in for objects with no controller and must be set before those methods
 * rely on it. Every actual switch requires a bootstrap caller.
 */
package com.ibm.oti.lang;

import com.ibm.oti.vm.VM;

public class MemoryController {

	static {
		initJNICacheImpl();
	}

	private static native void initJNICacheImpl();

	private int maxSize;
	private int currentSize;
	private String name;
	private static MemoryController noLimitController = null;

	/**
	 * A maxSize of 0 is accepted; allocateInControllerFor treats a current controller with maxSize
	 * 0 like the no-limit one.
	 */
	public MemoryController(String name, int maxSize) {
		super();
		if (name == null) {
			throw new IllegalArgumentException("Name cannot be null");
		} else if (maxSize < 0) {
			throw new IllegalArgumentException("Negative max size");
		}
		this.maxSize = maxSize;
		this.name = name;
	}

	public static void setNoLimitController(MemoryController memoryController) {
		MemoryController.noLimitController = memoryController;
	}

	public static MemoryController getMemoryController(Thread crntThread) {
		return getMemoryControllerImpl(crntThread);
	}

	public static MemoryController getCurrentMemoryController() {
		return getMemoryController(Thread.currentThread());
	}

	private static native MemoryController getMemoryControllerImpl(Thread t);

	public String getName() {
		return name;
	}

	public String toString() {
		return name;
	}

	/**
	 * Requires a running thread and a bootstrap caller. setMemoryControllerInternal has neither
	 * check and is what Entity.createThread uses on unstarted threads.
	 */
	public void setMemoryController(Thread th) {
		if (!th.isAlive()) {
			throw new IllegalArgumentException(
					"Cannot set MemoryController until Thread is running");
		} else if (!VM.callerIsBootstrap()) {
			throw new SecurityException();
		}
		setMemoryControllerImpl(th, this);
	}

	public static void setMemoryControllerInternal(Thread thread, MemoryController memController) {
		setMemoryControllerInternalImpl(thread, memController);
	}

	private native void setMemoryControllerImpl(Thread th, MemoryController mc);

	private static native void setMemoryControllerInternalImpl(Thread thread, MemoryController memController);

	public int getMaxSize() {
		return maxSize;
	}

	public void setMaxSize(int maxSize) {
		if (!VM.callerIsBootstrap()) {
			throw new SecurityException();
		}
		this.maxSize = maxSize;
	}

	public int getCurrentSize() {
		return currentSize;
	}

	/*
	 * Returns the MemoryController for obj. If none is found, the no-limit
	 * MemoryController is returned instead.
	 */
	private static MemoryController controllerFor(Object obj) {
		MemoryController mc = controllerForImpl(obj);
		// Objects with no controller of their own map to the shared noLimitController.
		return mc == null ? noLimitController : mc;
	}

	private static native MemoryController controllerForImpl(Object obj);

	/*
	 * Runs the Returnable instance under the MemoryController for obj and
	 * returns the result.
	 */
	public static Object allocateInControllerFor(Object obj, Returnable returnable) throws Exception {
		MemoryController targetMemController = controllerFor(obj);
		Thread curThread = Thread.currentThread();
		MemoryController originalMemController = getMemoryController(curThread);

		// The switch is skipped when the target is already current. It is also skipped when the
		// target is the no-limit fallback and the current controller has maxSize 0. For example,
		// if the current maxSize is 0 and obj has no controller, returnable runs directly without
		// a bootstrap check.
		if (targetMemController == originalMemController || (targetMemController == noLimitController && originalMemController.getMaxSize() == 0)) {
			return returnable.run();
		} else {
			// Only bootstrap callers may change the memory controller
			if (!VM.callerIsBootstrap()) {
				throw new SecurityException();
			}

			targetMemController.setMemoryControllerImpl(curThread, targetMemController);

			try {
				return returnable.run();
			} finally {
				// Restores the previous controller even when returnable throws, so the thread
				// never stays under the target.
				originalMemController.setMemoryControllerImpl(curThread, originalMemController);
			}
		}
	}

	public Object run(Returnable returnable) throws Exception {
		if (!VM.callerIsBootstrap()) {
			throw new SecurityException();
		}

		Thread thread = Thread.currentThread();
		MemoryController originalMemController = getMemoryController(thread);

		setMemoryControllerImpl(thread, this);
		try {
			return returnable.run();
		} finally {
			originalMemController.setMemoryControllerImpl(thread, originalMemController);
		}
	}

	public static MemoryController switchToBase() {
		Thread thread = Thread.currentThread();
		MemoryController originalMemController = getMemoryController(thread);
		// A null return means no switch happened, so callers should restore only a non-null
		// result.
		if (originalMemController == noLimitController) {
			return null;
		} else if (!VM.callerIsBootstrap()) {
			throw new SecurityException();
		} else {
			noLimitController.setMemoryControllerImpl(thread, noLimitController);
			return originalMemController;
		}
	}

	public static MemoryController switchToControllerFor(Object obj) {
		MemoryController targetMemController = controllerFor(obj);
		Thread thread = Thread.currentThread();
		MemoryController originalMemController = getMemoryController(thread);
		// As in switchToBase, null signals that the thread is already under the target.
		if (targetMemController == originalMemController) {
			return null;
		} else if (!VM.callerIsBootstrap()) {
			throw new SecurityException();
		} else {
			targetMemController.setMemoryControllerImpl(thread, targetMemController);
			return originalMemController;
		}
	}

	public int allObjects(Object[] objects) {
		if (!VM.callerIsBootstrap()) {
			throw new SecurityException();
		}

		// The returned count comes from native code, which fills the supplied array.
		return allObjectsInImpl(this, objects);
	}

	private static native int allObjectsInImpl(MemoryController memController, Object[] objects);
}
