/*
 * Supplies IPushHandler instances to callers through its one getHandler method.
 */
package com.ibm.oti.pushregistry;

public interface IPushHandlerFactory {

	public IPushHandler getHandler();

}
