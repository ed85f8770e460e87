package com.ibm.ive.midp.ams.midlet.execution;

import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Lets the manager drive one MIDlet's lifecycle callbacks and read or write its state value.
 * MidletManager keeps one accessor per MIDlet and gives it the lifecycle manager when it is added.
 */
public interface IMidletAccessor {

   /**
    * Destroys this midlet by calling midlet.destroyApp().
    * 
    * @throws MIDletStateChangeException
    */
   void destroyApp(boolean unconditional) throws MIDletStateChangeException;

   /**
    * Pauses this midlet by calling midlet.pauseApp().
    */
   void pauseApp();

   /**
    * Starts this midlet by calling midlet.startApp();
    * 
    * @throws MIDletStateChangeException
    */
   void startApp() throws MIDletStateChangeException;

   /**
    * Gets the state of this midlet.
    */
   int getState();

   /**
    * Sets the state of this midlet. Used for package-private variables without making new methods in MIDlet class
    */
   void setState(int state);

   /**
	 * Sets the lifecycle manager for this midlet.
	 * @param lifecycleManager
	 */
	void setLifecycleManager(IMidletLifecycleManager lifecycleManager);
}
