/*
 * Shutdown request for a MIDlet class, serialized only as its inherited class name.
 */
package com.ibm.ive.midp.ams.midlet.requests;

public class ShutdownMidletRequest extends MidletRequest {

  public ShutdownMidletRequest() {
    super();
  }
  
  public ShutdownMidletRequest(String className) {
    super(className);
  }
}
