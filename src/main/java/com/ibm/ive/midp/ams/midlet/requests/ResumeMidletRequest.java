/*
 * Resume request for a MIDlet class, serialized only as its inherited class name.
 */
package com.ibm.ive.midp.ams.midlet.requests;

public class ResumeMidletRequest extends MidletRequest {

  public ResumeMidletRequest() {
    super();
  }
  
  public ResumeMidletRequest(String className) {
    super(className);
  }
}
