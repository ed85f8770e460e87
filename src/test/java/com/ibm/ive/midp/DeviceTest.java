/*
 * Starts the event loop on a thread of its own, runs a Runnable through syncExec, and checks that
 * it ran on that thread before the loop stops.
 */
package com.ibm.ive.midp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import org.junit.BeforeClass;
import org.junit.Test;

public class DeviceTest {

	@BeforeClass
	public static void boot() {
		device.Launcher.boot();
	}

	@Test(timeout = 10000)
	public void syncExecRunsItsRunnableOnTheEventLoopThread() throws Exception {
		Device.init("IBM-MIDP-Test"); //$NON-NLS-1$
		Thread loop = new Thread(new Runnable() {
			public void run() {
				Device.runEventLoop();
			}
		});
		loop.start();
		// Waits under gDisplayableLock until gRunning is set, so syncExec is not called before the
		// loop runs.
		synchronized (Device.gDisplayableLock) {
			while (!Device.gRunning)
				Device.gDisplayableLock.wait();
		}
		final Thread[] ranOn = new Thread[1];
		Device.syncExec(new Runnable() {
			public void run() {
				ranOn[0] = Thread.currentThread();
			}
		});
		Device.stopEventLoop();
		loop.join(2000);
		assertSame(loop, ranOn[0]);
		assertFalse(loop.isAlive());
	}
}
