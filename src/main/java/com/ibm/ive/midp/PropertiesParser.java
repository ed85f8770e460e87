package com.ibm.ive.midp;

import com.ibm.ive.midp.ams.AmsException;
import com.ibm.oti.connection.file.FileInputStream;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A simple class for parsing RFC822 properties declarations, and especially useful
 * for JAD files and JAR manifests. 
 */
public class PropertiesParser {
	
	/**
	 * Scan state shared between readProperties and readLine. It belongs to one parse at a time.
	 */
	static byte[] gBuffer;
	static int gOffset;
	static int gBufferLength;

	final static private boolean FLEXIBLE_PARSING = true;
	final static private String ENCODING = "UTF8";
	
	/**
	 * Parse the properties from the stream and store in provided hashtable.
	 * @param in Read the properties from this stream (e.g. the contents of a JAD file).
	 */
	private static void parse(InputStream in, Hashtable properties) throws IOException {
		// A null stream contributes nothing, so a missing JAD or manifest is allowed.
		if (in == null)
			return;
		
        try {
        	readProperties(in, properties);
        } catch (IOException e) {
    		// The localized message wraps the cause. The stream is closed in every case.
    		throw new IOException(MidpMsg.getString("JadParser.parse.InvalidJadFile", e.getMessage()));		//$NON-NLS-1$

        } finally {
        	try {
        		in.close();
        	} catch (Exception e) {
        		/* ignore any exception */
        	}
        }
	}
	
	/**
	 * Parse the properties from the stream.
	 * @param in Read the properties from this stream (e.g. the contents of a JAD file).
	 */
	public static Hashtable parse(InputStream in) throws IOException {
		if (in == null) {
			return null;
		}
		Hashtable properties = new Hashtable(10);
        parse(in, properties);
		return properties;
	}


	/**
	 * Parse the properties from the file.
	 * @param jadPath Read the properties from the explicitly named file.
	 */
	public static Hashtable parse(String jadPath) throws IOException {
		if (jadPath == null) {
			return null;
		}
        InputStream jadStream = null;
        try {
        	// A file that cannot be opened returns null rather than throwing.
        	jadStream = new com.ibm.oti.connection.file.FileInputStream(jadPath);
        } catch (IOException e) {
            return null;
        }
        return parse(jadStream);
	}

	/**
	 * Parse the properties from the JAD file and JAR specified. The JAD properties
	 * overrides values in the manifest.
	 * @param jadPath The location name for the JAD file (can be null).
	 * @param jarName The location name for the JAR file
	 * @return the MIDlet properties pulled from descriptors, or null.
	 */
	public static Hashtable parse(String jadPath, String jarName)
		throws AmsException {
		InputStream jarStream = null;
		if (jarName != null) {
			// read manifest
			byte[] manifest = ManifestUtil.manifestFromZip(jarName);
			if (manifest != null)
				jarStream = new ByteArrayInputStream(manifest);
			else
				throw new AmsException(18);
		} 
        // A JAR without a manifest fails with code 18.
        return parse(jadPath, jarStream);
	}
	


	/**
	 * Parse the properties from the JAD file and JAR specified. The JAD 
	 * properties overrides values in the manifest.
	 * @param jadPath The location name for the JAD file (can be null).
	 * @param jarStream The stream for the JAR manifest
	 * @return the MIDlet properties pulled from descriptors, or null if we cannot retrieve.
	 */
	public static Hashtable parse(String jadPath, InputStream jarStream)
		throws AmsException {
		if (jadPath == null) {
			if (jarStream == null) {
				return null;
			} else {
				try {
					return parse(jarStream);
				} catch (IOException e) {
					throw new AmsException(18);
				}
			}
		} 
        InputStream jadStream = null;
        try {
        	jadStream = new com.ibm.oti.connection.file.FileInputStream(jadPath);
        } catch (IOException e) {
        	// An unopenable JAD returns null even when a manifest stream was given.
        	e.printStackTrace();
            return null;
        }
        return parse(jadStream, jarStream);
	}

	/**
	 * Parse the properties from the JAD and JAR streams specified. The JAD 
	 * properties overrides values in the manifest.
	 * @param jadStream The stream for the JAD file (can be null).
	 * @param jarStream The stream for the JAR manifest
	 * @return the MIDlet properties pulled from descriptors, or null if we cannot retrieve.
	 */
	public static Hashtable parse(InputStream jadStream, InputStream jarStream)
		throws AmsException {
		if (jadStream == null && jarStream == null) {
			return null;
		}

		// setup hash table, and read in manifest
		Hashtable properties = new Hashtable(15);
		try {
			// The manifest is parsed first so that JAD entries overwrite duplicate keys. Manifest
			// errors report 18 and JAD errors report 8.
			parse(jarStream, properties);
		} catch (IOException e) {
			throw new AmsException(18);
		}
		// now parse JAD
		try {
			parse(jadStream, properties);
			return properties;
		} catch (IOException e) {
			throw new AmsException(8);
		}
	}	


	
	private static void readProperties(InputStream in,
			Hashtable properties) throws IOException {
        gOffset = 0;
		gBufferLength = 0;
		
        // set to initial default of 512
        gBuffer = new byte[512];

		String line = readLine(in);
		while (line != null) {
			String fullLine = line;
			line = readLine(in);
			// A line starting with one space continues the previous line, and that space is
			// dropped. For example, "A: x" then " y" gives value "xy".
			while (line != null && line.length() > 0 && line.charAt(0) == ' ') {
				fullLine += line.substring(1);
				line = readLine(in);
			}
			String attrib = fullLine;
			String value2 = ""; //$NON-NLS-1$

			int separatorIdx;
			if (FLEXIBLE_PARSING) {
				// ": " is preferred over a bare ':'. For example, "a:b: c" gives attribute "a:b"
				// and value "c". A line with no colon becomes a key with value "".
				if ((separatorIdx = fullLine.indexOf(": ")) > 0) { //$NON-NLS-1$
					attrib = fullLine.substring(0, separatorIdx);
					if (attrib.length() < fullLine.length()) {
						value2 = fullLine.substring(separatorIdx + 2).trim();
					}
				} else {
					separatorIdx = fullLine.indexOf(':');
					if (separatorIdx != -1) {
						attrib = fullLine.substring(0, separatorIdx);
						if (attrib.length() < fullLine.length()) {
							value2 = fullLine.substring(separatorIdx + 1).trim();
						}
					}
				}
			}
			properties.put(attrib, value2);
		}
		// free up buffer - we are done with it for maybe a while
		gBuffer = null;
	}	

	private static String readLine(InputStream jis) throws IOException {
		/*
		 * To read a JAD or manifest file, read ASCII bytes, parse into lines
		 * and UTF8 decode the line or JAD value.
		 */
		int r;
		int state = 0;
		StringBuffer buf = new StringBuffer(100);
		int beginReadIndex;
		
		//initialize scanner state
		state = 0;
		int value = 0;
		int digits = 0;
		
		beginReadIndex = gOffset;
		boolean endOfFile = false;
		while (!endOfFile) {
			// scan until end of buffer
			while (gOffset < gBufferLength) {
				r = gBuffer[gOffset++];
				if (state == 2) {
					int digit = Character.digit((char) r, 16); 
					if (digit >= 0) {
						value = (value << 4) + digit;
						digits++;
						if (digits == 4) {
							state = 0;
							r = value;
							if (r >= 32 && r != 127)
								buf.append((char) r);
							// Moves past the escape so its raw bytes are not copied.
							beginReadIndex = gOffset;
							continue;
						}
					}
				}
				if (state == 1) {
					if (r == 'u') { // unicode character
						state = 2;
						digits = 0;
						value = 0;
						continue;
					} else {
						buf.append('\\');
						state = 0;
					}
				}
				if (state == 0) {
					if (r == '\n' || r == '\r' || r == '\\') {
						// The length excludes the delimiter byte just read.
						int length = gOffset - 1 - beginReadIndex;
						if (length > 0) {
							String line = new String(gBuffer, beginReadIndex, length, ENCODING);
							buf.append(line);
						}
						if (r == '\n') {
							return buf.toString();
						} else if (r == '\\') {
							state = 1;							
						}
						beginReadIndex = gOffset;
					} else {
						if (((r & 0xFF) < 32 || (r & 0xFF) == 127) && (r & 0xFF) != '\t')
						{
							StringBuffer message = new StringBuffer(4);
							message.append("0x");
							if ((r & 0xFF) <= 0xF)
								message.append('0');
							message.append(Integer.toHexString(r & 0xFF));
							System.err.println(MidpMsg.getString("JadParser.parse.InvalidJadFile", message.toString()));	//$NON-NLS-1$
							throw new IOException(message.toString());
						}
					}
				}
			}

			//read more bytes
			int bytesToShift = gOffset - beginReadIndex;
			int bytesRead = 0;
			if (bytesToShift > 0) {
                // adjust current available byte count
                byte[] swap = new byte[gBuffer.length * 2];
                System.arraycopy(gBuffer, beginReadIndex, swap, 0, bytesToShift);
                bytesRead = jis.read(swap, bytesToShift, swap.length - bytesToShift);
                gBufferLength = bytesToShift + bytesRead;
                gBuffer = swap;
        		gOffset = bytesToShift;
            } else {
                bytesRead = jis.read(gBuffer);
            	gBufferLength = bytesRead;
        		gOffset = 0;
            }
            
            beginReadIndex = 0;
			if (bytesRead == -1) {
				endOfFile = true;
				break;
			}
		}
	
		int length = gOffset - beginReadIndex;
		String line = null;
		if (length > 0) {
			line = new String(gBuffer, beginReadIndex, length, ENCODING);
			buf.append(line);
			line = buf.toString();
		}
		return line;
	}	
	
	/*****************************************************************
	 * 			To write values back out
	 *****************************************************************/
	
	/**
	 * Writes out key-value pairs in JAD format
	 */
	public static void writeToStream(Hashtable props, DataOutputStream dos)
		throws IOException {
		// writeUTF puts a two-byte length before each entry, so the output is not plain JAD text.
		// Each encoded entry must fit in 65535 bytes.
		Enumeration keys = props.keys();
			
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			String value  = (String) props.get(key);
			dos.writeUTF(key + ": "+value +"\n");//$NON-NLS-1$ //$NON-NLS-2$
		}
	}

}
