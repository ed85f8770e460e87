package com.ibm.ive.midp.ams.communications;

import java.io.IOException;

/*_______________________________________________________
 * 
 *interface for a connection source. 
 *used in ipc and socket communication
*/
public interface IConnectionSource {
	/***
	 * blocks until an IConnection to the source can be opened
	 * and then provides a good reference to it
	 * @throws IOException
	 */
	IConnection acceptAndOpen() throws IOException;
	/***
	 * allows a connection source to be cleaned up
	 */
	void close() throws IOException;	
}
