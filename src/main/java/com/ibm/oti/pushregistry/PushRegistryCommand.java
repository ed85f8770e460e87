/*
 * Runs one client request on the registry side: the command character picks a PushRegistry call,
 * the client ID identifies the requesting suite, and results are written back into the same
 * request object. Failures set result 1, and some exception types also set a failure type that the
 * client can inspect.
 */
package com.ibm.oti.pushregistry;

import com.ibm.ive.midp.ams.AmsException;
import com.ibm.ive.midp.ams.core.ClientCommand;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;

public class PushRegistryCommand extends ClientCommand{
	public static final char GET_FILTER = '0';
	public static final char GET_MIDLET = '1';
	public static final char LIST_CONNECTIONS = '2';
	public static final char REGISTER_CONNECTION = '3';
	public static final char UNREGISTER_CONNECTION = '4';
	public static final char REGISTER_ALARM = '5';

	public void run(){		
		PushRegistryRequest registryRequest = (PushRegistryRequest)getRequest();
		PushRegistry registry = PushRegistry.getDefault();
		switch(registryRequest.fCommand){
			case GET_FILTER:
				registryRequest.fFilter = registry.getFilter(registryRequest.fConnection);
				break;
			case GET_MIDLET:
				registryRequest.fMidlet = registry.getMIDletClassName(registryRequest.fConnection);
				break;
			case LIST_CONNECTIONS:
				// The connection field carries the available flag as the text "true", and the
				// matching connections come back in fConnections.
				registryRequest.fConnections = registry.listConnections("true".equals(registryRequest.fConnection), registryRequest.getClientID());				
				break;
			case REGISTER_CONNECTION:
				try {
					// ClassNotFoundException and AmsException set result 1 only, leaving the
					// failure type at PUSH_NO_FAILURE.
					registry.registerConnection(registryRequest.fConnection, registryRequest.fMidlet, registryRequest.fFilter, registryRequest.getClientID());
				} catch (ConnectionNotFoundException e) {
					registryRequest.setResult(1);
					registryRequest.setFailureType(PushRegistryRequest.PUSH_NO_CONNECTION_FOUND_EXCEPTION);
					e.printStackTrace();
				} catch (IOException e) {
					registryRequest.setResult(1);
					registryRequest.setFailureType(PushRegistryRequest.PUSH_IO_EXCEPTION);
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					registryRequest.setResult(1);
					e.printStackTrace();
				} catch (AmsException e) {
					registryRequest.setResult(1);
					e.printStackTrace();
				}
				break;
			case UNREGISTER_CONNECTION:
				// Result 1 means no entry existed for the connection.
				if(!registry.unregisterConnection(registryRequest.fConnection))
					registryRequest.setResult(1);
				break;
			case REGISTER_ALARM:
				try {
					// The filter field carries the alarm time as decimal text on the way in and
					// the value returned by registerAlarm as text on the way out.
					registryRequest.fFilter = Long.toString(registry.registerAlarm(registryRequest.fMidlet, Long.parseLong(registryRequest.fFilter), registryRequest.getClientID()));
				} catch (AmsException e) {
					registryRequest.setResult(1);
					e.printStackTrace();
				} catch (ConnectionNotFoundException e) {
					registryRequest.setResult(1);
					registryRequest.setFailureType(PushRegistryRequest.PUSH_NO_CONNECTION_FOUND_EXCEPTION);
					e.printStackTrace();
				}
				break;
		}		
	}
}
