/*
 * Binds a class loader, a thread group, a memory controller and cancel callbacks into one unit,
 * and native code records which Entity each thread belongs to. initialize must run before
 * createThread, getThreadGroupName or activeCount, because group stays null until then. terminate
 * and stopEntity share one path: mark the entity terminated, run and drop every registered
 * Cancelable, then terminate the group's threads.
 */
package com.ibm.oti.lang;

import com.ibm.oti.util.Msg;
import com.ibm.oti.vm.VM;

import java.util.Vector;

public class Entity {

	static {
		initJNICacheImpl();
	}

	private static native void initJNICacheImpl();

	/**
	 * Volatile so that addCancelable on another thread sees the flag as soon as termination sets
	 * it.
	 */
	private volatile boolean terminated = false;
	private ThreadGroup group;
	private MemoryController memoryController;

	public interface Cancelable {
		public void cancel();
	}

	private Vector cancels = new Vector();

	private ClassLoader classLoader;

	public Entity(ClassLoader loader) {
		this.classLoader = loader;
	}

	public static Entity getCurrentEntity() {
		return getCurrentEntityImpl(Thread.currentThread());
	}

	private static native Entity getCurrentEntityImpl(Thread thr);

	public ClassLoader getClassLoader() {
		return classLoader;
	}

	public void setClassLoader(ClassLoader cl) {
		classLoader = cl;
	}

	public String getThreadGroupName() {
		return group.getName();
	}

	public void initialize(ThreadGroup group, MemoryController memoryController) {
		this.memoryController = memoryController;
		this.group = group;
	}

	public MemoryController getMemoryController() {
		return this.memoryController;
	}

	/**
	 * Needs to be used in special cases where the thread is not created via
	 * createThread().
	 */
	public static void setThreadsEntity(Thread thread, Entity entity) {
		setThreadsEntityImpl(thread, entity);
	}

	private static native void setThreadsEntityImpl(Thread t, Entity crntEntity);

	private static native void setThreadsGroupImpl(Thread t, ThreadGroup nGp);
	
	public Thread createThread(Runnable runnable) {
		Thread t = new Thread(runnable);
		// The new thread is not yet started; it is given this entity's group, entity and memory
		// controller first, so it runs under all three from its first instruction.
		setThreadsGroupImpl(t, this.group);
		setThreadsEntity(t, this);
		com.ibm.oti.lang.MemoryController.setMemoryControllerInternal(t,
				this.memoryController);
		return t;
	}

	public boolean isTerminated() {
		return terminated;
	}

	public int activeCount() {
		return group.activeCount();
	}

	public void addCancelable(Cancelable cancel) {
		if (terminated) {
			throw new IllegalThreadStateException();
		} else if (!VM.callerIsBootstrap()) {
			throw new SecurityException();
		}
		cancels.addElement(cancel);
	}

	public void removeCancelable(Cancelable cancel) {
		if (!VM.callerIsBootstrap()) {
			throw new SecurityException();
		}
		cancels.removeElement(cancel);
	}

	private void terminateCancels() {
		// Each callback is removed before its cancel() runs, so it is run once here. The catch
		// covers another thread emptying the vector between the size check and elementAt(0).
		while (cancels.size() > 0) {
			try {
				Cancelable cancel = (Cancelable) cancels.elementAt(0);
				cancels.removeElement(cancel);
				cancel.cancel();
			} catch (IndexOutOfBoundsException e) {
			}
		}
	}

	private void terminateThreadGroup() {
		// The flag is set before draining, so addCancelable rejects new callbacks while
		// termination is running.
		terminated = true;
		terminateCancels();
		group.terminate();
	}

	public void terminate() {
		if (!VM.callerIsBootstrap()) {
			throw new SecurityException();
		} else {
			terminateThreadGroup();
		}
	}

	public void uncaughtException(Thread t, Throwable e) {
		System.err.print(Msg.getString("K0319", t.getName()));
		e.printStackTrace();
		// Only these two error types end the entity; any other uncaught exception is printed and
		// the entity keeps running.
		if (shouldStopEntity(e)) {
			stopEntity();
		}
	}

	public boolean shouldStopEntity(Throwable e) {
		if (e instanceof com.ibm.oti.error.LinkageError
				|| e instanceof com.ibm.oti.error.StackOverflowError) {
			return true;
		}
		return false;
	}

	public void stopEntity() {
		if (!VM.callerIsBootstrap()) {
			throw new SecurityException();
		} else {
			terminateThreadGroup();
		}
	}

}
