/*
 * Request to background a MIDlet class, serialized only as its inherited class name.
 */
package com.ibm.ive.midp.ams.midlet.requests;

public class ToBackgroundRequest extends MidletRequest {

  public ToBackgroundRequest() {
    super();
  }
  
  public ToBackgroundRequest(String className) {
    super(className);
  }

}
