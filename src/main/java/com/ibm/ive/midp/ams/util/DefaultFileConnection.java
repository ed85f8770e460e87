/*
 * Read-only file connection used by DefaultFileAccess. setParameters turns a URL part such as
 * "///dir/a%20b.jad;append=true" into a decoded local path and an access mode, and openInputStream
 * opens that path with a FileInputStream. close and forceFree forget the path, after which opening
 * a stream fails. Only bootstrap callers may construct it.
 */
package com.ibm.ive.midp.ams.util;

import com.ibm.oti.connection.ConnectionUtil;
import com.ibm.oti.connection.CreateConnection;
import com.ibm.oti.connection.file.FileInputStream;
import com.ibm.oti.util.Msg;
import com.ibm.oti.vm.VM;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;

/**
 * An implementation of a file connection for when JSR 75 is not present.
 */
class DefaultFileConnection implements InputConnection, CreateConnection {
	
	private String name;
	private int access;
	private boolean append = false;
	
	public DefaultFileConnection() {
		if (!VM.callerIsBootstrap()) {
			throw new SecurityException();
		}
	}

	public Connection setParameters2(
		String spec,
		int access,
		boolean timeouts)
		throws IOException {

		setParameters(spec, access, timeouts);
		return this;
	}

	public void setParameters(String spec, int access, boolean timeouts)
		throws IOException {

		// Anything after the first ';' is parsed as parameters and removed from the path.
		String[][] params = ConnectionUtil.NO_PARAMETERS;
		int semiIndex = spec.indexOf(';');
		if (semiIndex != -1) {
			params =
				ConnectionUtil.getParameters(spec.substring(semiIndex + 1));
			spec = spec.substring(0, semiIndex);
		}
		setParameters(spec, params, access, timeouts);
	}

	public void setParameters(
		String name,
		String[][] params,
		int access,
		boolean timeouts) throws IOException {

		int index = 0;
		// After "//" the scan stops at the first slash or backslash, or at ':' or a space; if no
		// slash comes first, the name is rejected. "//host/x" stops at index 6 and "///x" at index
		// 2, while names without "//" keep index 0 and stay unchanged.
		if (name.startsWith("//")) {
			boolean endsWithSlash = false;
			int length = name.length();
			for(index = 2; index < length; index++) {
				char ch = name.charAt(index);
				if (ch == '/' || ch == '\\') {
					endsWithSlash = true;
					break;
				} else if (ch == ':' || ch == ' ') {
					break;
				}
			}
			if (!endsWithSlash) {
				throw new IllegalArgumentException(name);
			}
		}
		// strip the leading "//" only when a separator directly follows it
		if (index == 2) {
			this.name = name.substring(2);
		} else {
			this.name = name;
		}

		this.access = access;
        
        // The only accepted parameter is append, with the value true or false in any letter case;
        // any other key, a missing value or any other value is rejected.
        for (int i = 0; i < params.length; i++) {
            if (!params[i][0].toLowerCase().equals("append") || params[i][1] == null) { //$NON-NLS-1$
                throw new IllegalArgumentException(Msg.getString("K00a5", //$NON-NLS-1$
                        params[i][0]));
            }
            String value = params[i][1].toLowerCase();
            if (value.equals("true")) { //$NON-NLS-1$
                append = true;
            } else if (!value.equals("false")) { //$NON-NLS-1$
                throw new IllegalArgumentException(Msg
                        .getString("K00b5")); //$NON-NLS-1$
            }
        }

        // Percent-decoding: each run of consecutive %XX escapes is collected as bytes and turned
        // into text together using the platform default encoding, so a multi-byte character split
        // over several escapes decodes whole. For example, "a%20b" becomes "a b".
        StringBuffer sb = new StringBuffer();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int count = 0;
        while (count < this.name.length()) {
            char ch = this.name.charAt(count);
            if (ch == '%') {
                bos.reset();
                while (true) {
                    // An escape needs two characters after the '%', so a trailing "%2" throws.
                    if (count + 2 >= this.name.length()) {
                        throw new IllegalArgumentException(
                                "Incomplete % sequence at: " + count);
                    }
                    int val1 = Character.digit(this.name.charAt(count + 1), 16);
                    int val2 = Character.digit(this.name.charAt(count + 2), 16);
                    if ((val1 == -1) || (val2 == -1)) {
                        throw new IllegalArgumentException(
                                "Invalid % sequence ("
                                        + this.name.substring(count, count + 3)
                                        + ") at: " + count);
                    }
                    bos.write((byte) ((val1 << 4) + val2));
                    count += 3;
                    if (count >= this.name.length()
                            || this.name.charAt(count) != '%') {
                        break;
                    }
                }
                sb.append(bos.toString());
            } else {
                sb.append(ch);
                count += 1;
            }
        }
        this.name = sb.toString();
	}
	
	public void close() throws IOException {
		name = null;
	}
	
	public DataInputStream openDataInputStream() throws IOException {
		return new DataInputStream(openInputStream());
	}

	public InputStream openInputStream() throws IOException {
  	    if (name == null) {
  	        throw new IOException(Msg.getString("K00ac")); //$NON-NLS-1$
  	    }
        // Both READ and READ_WRITE allow reading; WRITE alone cannot open a stream.
        if (access != Connector.READ && access != Connector.READ_WRITE) {
     		throw new IOException(Msg.getString("K00a9")); //$NON-NLS-1$	        
        }
      	return new FileInputStream(name);
	}

	/**
	 * Closes without reporting errors.
	 */
	public void forceFree() {
		try {
			close();
		} catch (IOException e) {
		}
	}
}
