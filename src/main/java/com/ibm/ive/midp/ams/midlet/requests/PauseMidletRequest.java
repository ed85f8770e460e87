/*
 * Pause request for a MIDlet class that adds no fields to its inherited serialization.
 */
package com.ibm.ive.midp.ams.midlet.requests;

public class PauseMidletRequest extends MidletRequest {

  public PauseMidletRequest() {
    super();
  }
  
  public PauseMidletRequest(String className) {
    super(className);
  }
}
