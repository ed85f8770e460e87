/*
 * Keeps its own list of member threads in a growable array guarded by childrenThreadsLock. add,
 * remove and terminate demand a bootstrap caller, while activeCount and enumerate only read under
 * the same lock. terminate asks native code to stop each thread, waits one second, then hands the
 * whole array to native code for threads that are still stuck.
 */
package com.ibm.oti.lang;

import com.ibm.oti.vm.VM;

public class ThreadGroup {
	private String name;
	private int numThreads = 0;
	private static ThreadGroup mainGroup;
	private Thread[] childrenThreads = new Thread[5];
	private Object childrenThreadsLock = new Object();

	public static ThreadGroup getThreadGroup(Thread thr) {
		return getThreadGroupImpl(thr);
	}

	private static native ThreadGroup getThreadGroupImpl(Thread thr);

	public static ThreadGroup getCurrentThreadGroup() {
		return getThreadGroup(Thread.currentThread());
	}

	/**
	 * Only the first call succeeds; any later call throws IllegalStateException, so the first
	 * caller must keep the returned group.
	 */
	public static ThreadGroup mainThreadGroup() {
		if (mainGroup == null) {
			mainGroup = new ThreadGroup("main");
			return mainGroup;
		}

		throw new IllegalStateException();
	}

	public ThreadGroup(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void add(Thread thr) {
		if (!VM.callerIsBootstrap()) {
			throw new SecurityException();
		}
		synchronized (this.childrenThreadsLock) {
			// When the array is full it doubles: with 5 slots all used, a 10-slot array receives
			// the 5 threads, and the new one goes into index 5, making numThreads 6.
			if (childrenThreads.length == numThreads) {
				Thread[] newThreads = new Thread[childrenThreads.length * 2];
				System.arraycopy(childrenThreads, 0, newThreads, 0, numThreads);
				newThreads[numThreads++] = thr;
				childrenThreads = newThreads;
			} else {
				childrenThreads[numThreads++] = thr;
			}
		}
	}

	public void checkNewThread(Thread nthr) {
	}

	public void remove(Thread thr) {
		if (!VM.callerIsBootstrap()) {
			throw new SecurityException();
		}
		synchronized (this.childrenThreadsLock) {
			// Only the first matching slot is removed. The tail shifts left, for example removing
			// index 1 of 4 copies slots 2–3 into 1–2 and clears slot 3.
			for (int i = 0; i < numThreads; i++) {
				if (childrenThreads[i] == thr) {
					numThreads--;
					System.arraycopy(childrenThreads, i + 1, childrenThreads, i,
							numThreads - i);
					childrenThreads[numThreads] = null;
					break;
				}
			}
		}
	}

	public int activeCount() {
		int numActive = 0;
		synchronized (this.childrenThreadsLock) {
			// Slots below numThreads are always filled, so every entry checked is non-null.
			for (int i = numThreads; --i >= 0;) {
				if (childrenThreads[i].isAlive())
					numActive++;
			}
		}
		return numActive;
	}

	public int enumerate(Thread[] threads) {
		synchronized (this.childrenThreadsLock) {
			// Copies at most threads.length entries: a 3-slot array with 5 members receives the
			// first 3 and the method returns 3.
			int returnCount = threads.length;
			if (numThreads < returnCount)
				returnCount = numThreads;
			System.arraycopy(childrenThreads, 0, threads, 0, returnCount);
			return returnCount;
		}
	}

	/**
	 * The lock is held for the whole loop and the wait, so add and remove block until termination
	 * finishes.
	 */
	void terminate() {
		if (!VM.callerIsBootstrap()) {
			throw new SecurityException();
		}
		synchronized (this.childrenThreadsLock) {
			for (int i = 0; i < numThreads; i++) {
				terminateImpl(childrenThreads[i], null);
			}
			try {
				Thread.sleep(1000); // Wait a second for threads to die
			} catch (InterruptedException e) {
			}

			// kill deadlocked threads
			terminateDeadlockedThreadsImpl(childrenThreads, null);
		}
	}

	private native void terminateImpl(Thread threadToTerminate,
			Throwable throwable);

	private native void terminateDeadlockedThreadsImpl(Thread[] threads,
			Throwable throwable);

	public String toString() {
		return new StringBuffer(getClass().getName()).append("[name=")
				.append(getName()).append("]").toString();
	}
}
