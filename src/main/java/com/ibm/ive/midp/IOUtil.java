/*
 * Reads an InputStream to its end and returns the bytes in an exactly sized array.
 */
package com.ibm.ive.midp;

import java.io.IOException;
import java.io.InputStream;

public class IOUtil
{
	/*
	 * Reads from a stream until EOF and returns a byte array with the data
	 */
	public static byte [] getByteArray(InputStream is) throws IOException
	{
		// The first buffer is sized from available(), falling back to 1024 when the stream reports
		// nothing ready.
		int nextSize = is.available();
		if (nextSize == 0)
		{
			nextSize = 1024;
		}
        
		byte [] ret = new byte[nextSize];
		int bytesRead = 0;
		int length = -1;
		while ((length = is.read(ret, bytesRead, ret.length - bytesRead)) != -1)
		{
            // read returns 0 only when asked for 0 bytes, meaning the buffer is full, so this is
            // where the buffer doubles.
            if (length == 0)
            {
            	if (ret.length == Integer.MAX_VALUE) throw new IOException();
            	nextSize = ret.length * 2;
            	// Doubling past the int range wraps negative, so the size is capped instead: a
            	// 1073741824-byte buffer becomes Integer.MAX_VALUE rather than a negative size.
            	if (nextSize <= ret.length) nextSize = Integer.MAX_VALUE;
            	byte [] newret = new byte[nextSize];
    			System.arraycopy(ret, 0, newret, 0, bytesRead);
    			ret = newret;	
            }
            else
            {
                bytesRead += length;
            }
		}
		// A buffer filled exactly is returned as it is; otherwise it is trimmed to bytesRead.
		if (bytesRead == ret.length)
		{
			return ret;
		}
		byte [] newRet = new byte[bytesRead];
		System.arraycopy(ret, 0, newRet, 0, bytesRead);
		return newRet;
	}
}
