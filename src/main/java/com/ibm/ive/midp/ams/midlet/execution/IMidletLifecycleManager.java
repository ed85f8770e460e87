package com.ibm.ive.midp.ams.midlet.execution;

import javax.microedition.midlet.MIDlet;

/**
 * Queries and commands the execution layer uses to control MIDlets by name. In every method that
 * takes a name, a name equal to currentMidlet means the current MIDlet. pauseMidlet, resumeMidlet
 * and shutdownMidlet only post a request to the event queue, so the MIDlet's state may not have
 * changed when they return. For the same reason isMidletRunning stays true while a pause is still
 * pending. notifyDestroyed and notifyPaused are the callbacks that report the end of those
 * processes. resumeRequest lets the boot process continue. allowInstantiation and
 * instantiationAllowed control whether the next MIDlet constructor may run, and
 * incrementInstanceCount counts the MIDlets created under this manager.
 */
public interface IMidletLifecycleManager {

	/**
	 * Midlet Manager will return the current state of the specified midlet. Note : This will return true if a midlet is
	 * awaiting to be paused.
	 * 
	 * @param name
	 *            if equal to currentMidlet, current Midlet is used
	 * @return whether the midlet is running or not.
	 */
	boolean isMidletRunning(String name);

	/**
	 * Return the state of the midlet
	 * 
	 * @param name
	 *            if equal to currentMidlet, current Midlet is used
	 * @return - Constants.INTERNALID_REAL if the corresponding Midlet has been launched - Constants.INTERNALID_STARTING
	 *         if the corresponding Midlet is being launched - Constants.INTERNALID_RESTARTING if the corresponding
	 *         Midlet is being restarted
	 */
	int getMidletState(String name);

	/**
	 * Midlet Manager will return whether the midlet is in foreground.
	 * 
	 * @param name
	 *            if equal to currentMidlet, current Midlet is used
	 * @return whether the midlet is in foreground or not.
	 */
	boolean isMidletInForeground(String name);

	/**
	 * Midlet Manager will bring the specified midlet to the foreground.
	 * 
	 * @param name
	 *            if equal to currentMidlet, current Midlet is used
	 * @return void
	 */
	void bringMidletToFront(String name);

	/**
	 * Bring the midlet suite represented by this manager to foreground.
	 * 
	 * @return void
	 */
	void bringSuiteToFront();

	/**
	 * Midlet Manager will send the specified midlet to background.
	 * 
	 * @param if
	 *            equal to currentMidlet, current Midlet is used
	 * @return void
	 */
	void sendMidletToBackground(String name);

	/**
	 * Midlet Manager will launch the specified midlet.
	 * 
	 * @param if
	 *            equal to currentMidlet, current Midlet is used
	 * @return void
	 */
	void launchMidlet(String name);

	/**
	 * Midlet Manager will ask the named midlet to pause on the event queue.
	 * 
	 * @param if
	 *            equal to currentMidlet, current Midlet is used
	 * @return void
	 */
	void pauseMidlet(String name);

	/**
	 * Midlet Manager will ask the named midlet to resume on the event queue.
	 * 
	 * @param if
	 *            equal to currentMidlet, current Midlet is used
	 * @return void
	 */
	void resumeMidlet(String name);

	/**
	 * Midlet Manager will ask the named midlet to destroy itself on the event queue.
	 * 
	 * @param if
	 *            equal to currentMidlet, current Midlet is used
	 * @return void
	 */
	void shutdownMidlet(String name);

	/**
	 * Midlet Manager will launch the specified midlet.
	 * 
	 * @param if
	 *            name is equal to currentMidlet, current Midlet is used
	 * @return void
	 */
	void launch(String name);

	/**
	 * Midlet Manager will launch the midlet.
	 * 
	 * @param MIDlet
	 * @return void
	 */
	void launch(MIDlet midlet);

	/**
	 * Allow the next midlet's constructor to be executed
	 * 
	 * @param void
	 * @return void
	 */
	void allowInstantiation();

	/**
	 * Current midlet is allowed to call another midlet's constructor ?
	 * 
	 * @param void
	 * @return void
	 */
	boolean instantiationAllowed();

	/**
	 * increment the instance count of MIDlets belonging to this midletmanager
	 * 
	 * @param void
	 * @return void
	 */
	void incrementInstanceCount();

	/**
	 * Allows the framework to continue the boot process if necessary
	 * 
	 * @param void
	 * @return void
	 */
	void resumeRequest(MIDlet midlet);

	/**
	 * griffin runtime has finished the destroyApp process for this Midlet
	 * 
	 * @param void
	 * @return void
	 */
	void notifyDestroyed(MIDlet midlet);

	/**
	 * griffin runtime has finished the pause process for this Midlet
	 * 
	 * @param void
	 * @return void
	 */
	void notifyPaused(MIDlet midlet);
}
