/*
 * Activation request for a MIDlet class, serialized only as its inherited class name.
 */
package com.ibm.ive.midp.ams.midlet.requests;

public class ActivateMidletRequest extends MidletRequest {

  public ActivateMidletRequest() {
    super();
  }
  
  public ActivateMidletRequest(String className) {
    super(className);
  }
}
