/*
 * Checks that a plain Thread started from inside an Entity's thread inherits that Entity, its
 * thread group and its MemoryController, and that Entity.terminate stops such inherited threads.
 * newEntity initializes an Entity with a fresh ThreadGroup and MemoryController of the given name,
 * and createThread gives the thread that runs inside it.
 */
package com.ibm.oti.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import org.junit.BeforeClass;
import org.junit.Test;

public class EntityTest {

	@BeforeClass
	public static void boot() {
		device.Launcher.boot();
	}

	static Entity newEntity(String name) {
		Entity entity = new Entity(null);
		entity.initialize(new ThreadGroup(name), new MemoryController(name, 0));
		return entity;
	}

	@Test
	public void aThreadCreatedByAnEntitysThreadBelongsToTheSameEntity() throws Exception {
		final Entity entity = newEntity("suite");
		// Filled in by the child thread; joining both threads before the asserts makes these
		// writes visible here.
		final Object[] seen = new Object[3];
		Thread entityThread = entity.createThread(new Runnable() {
			public void run() {
				Thread child = new Thread(new Runnable() {
					public void run() {
						seen[0] = Entity.getCurrentEntity();
						seen[1] = ThreadGroup.getCurrentThreadGroup();
						seen[2] = MemoryController.getCurrentMemoryController();
					}
				});
				child.start();
				try {
					child.join();
				} catch (InterruptedException e) {
				}
			}
		});
		entityThread.start();
		entityThread.join();
		assertSame(entity, seen[0]);
		assertSame(entity.getMemoryController(), seen[2]);
		assertEquals(entity.getThreadGroupName(), ((ThreadGroup) seen[1]).getName());
	}

	@Test
	public void terminatingAnEntityEndsTheThreadsItsThreadsStarted() throws Exception {
		Entity entity = newEntity("stopped");
		final Thread[] child = new Thread[1];
		Thread entityThread = entity.createThread(new Runnable() {
			public void run() {
				child[0] = new Thread(new Runnable() {
					public void run() {
						// Spins forever, so only the entity's termination can end it; as a daemon
						// it cannot keep the JVM alive if the test fails.
						while (true)
							Thread.yield();
					}
				});
				child[0].setDaemon(true);
				child[0].start();
			}
		});
		entityThread.start();
		entityThread.join();
		entity.terminate();
		child[0].join(2000);
		assertFalse(child[0].isAlive());
	}
}
