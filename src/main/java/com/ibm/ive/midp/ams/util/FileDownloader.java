package com.ibm.ive.midp.ams.util;

import com.ibm.ive.midp.MidpMsg;
import com.ibm.ive.midp.ams.AmsException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;

/**
 * Helper class to download, authenticate a file
 */
public class FileDownloader {

    /** Local path where midlet suites are saved. */
    public static final String MIDLET_SUITES_LOCATION = 
            (System.getProperty("user.home") + FileAccess.FILE_SEPARATOR + "midlets") //$NON-NLS-1$ //$NON-NLS-2$
            .replace(FileAccess.FILE_SEPARATOR, '/'); 

    /** Current download listener */
    IFileDownloadListener fListener;

    /** Buffer to read data into. */
    static final int BUFFER_SIZE = 16 * 1024;
    
    /**
     * Creates a file downloader with the given listener.
     * @param listener download listener
     */
    public FileDownloader(IFileDownloadListener listener) {
        // Every download step reports to the listener without a null check, so a null listener is
        // rejected here.
        if (listener == null) {
            throw new IllegalArgumentException();
        }
        fListener = listener;
    }

    /**
     * Download a file.
     * @param url url of download file.
     * @param filename local filename for downloaded file.
     * @param extension file extension for downloaded file.
     * @return full path of downloaded file in the filesystem.
     * @throws AmsException
     */
    public String downloadFile(String url, String filename, String extension) throws AmsException {
        // The one-element array starts at 0, so no expected size is passed to the save, and the
        // saved size it receives is dropped.
        return downloadFile(url, filename, extension, new int[1]);
    }

    /**
     * Download a file.
     * @param url url of download file.
     * @param filename local filename for downloaded file.
     * @param extension file extension for downloaded file.
     * @param len expected size of the file; updated with the saved size.
     * @return full path of downloaded file in the filesystem.
     * @throws AmsException
     */
    public String downloadFile(String url, String filename, String extension, int[] len) throws AmsException {
        Connection connection;
        InputStream inputStream = null;
        int length = 0;

        connection = openConnection(url);
        // Only an InputConnection can be read from; any other connection type ends the download
        // with code 255.
        if (!(connection instanceof InputConnection)) {
            throw new AmsException(255);
        }
        try {
            try {
                IFileAccess access = FileAccess.getDefault();
                // A local file has no content length, so the length comes from available(), which
                // may report fewer bytes than the file holds.
                if (access.isFileConnection(connection)) {
                    inputStream = access.openInputStream(connection);
                    length = inputStream.available();
                } else {
                    if (connection instanceof ContentConnection) {
                        if (connection instanceof HttpConnection) {
                            // Redirects, authentication and busy-server retries may return a
                            // different connection, so the stream must be opened on the returned
                            // one.
                            connection = handleHttpResponseCode((HttpConnection)connection);
                        }
                        inputStream = ((InputConnection)connection).openInputStream();
                        // ContentConnection reports -1 when the length is unknown, so the listener
                        // may be told -1.
                        length = (int)((ContentConnection)connection).getLength();
                    }
                }
                fListener.notifyDownloadStarting(length);
            } catch (IOException e) {
                // A cancellation surfaces as an IOException; checking the listener first reports
                // code 13 instead of an I/O failure.
                if (fListener.isCanceled()) throw new AmsException(13);
                throw new AmsException(10, MidpMsg.getString("FileDownloader.downloadFile.error.IOException", new String[] { url, e.getMessage() })); //$NON-NLS-1$
            } catch (IllegalArgumentException e) {
                if (!fListener.isCanceled()) e.printStackTrace();
                throw new AmsException(1, MidpMsg.getString("FileDownloader.downloadFile.error.IllegalArgumentException", url)); //$NON-NLS-1$
            }
            
            String fullpath = null;
            try {
                // len carries the expected size into the save and holds the written size
                // afterwards.
                fullpath = FileAccess.getDefault().save(inputStream, MIDLET_SUITES_LOCATION, filename, extension, len, fListener);
            } catch (IOException e) {
                if (fListener.isCanceled()) throw new AmsException(13);
                throw new AmsException(3);
            }
            // Only reached after a successful save; any exception skips the finished notification.
            fListener.notifyDownloadFinished();
            
            return fullpath;
        } finally {
            // The stream is closed on every exit path; a failing close is only printed, so it
            // never replaces the result or the pending exception.
            if (inputStream != null) try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /*
     * Open a connection to a URL that could either be a http, https or file-based URL.
     * @param url URL to connect to.
     * @return connection instance.
     * @throws AmsException
     */
    private Connection openConnection(String url) throws AmsException {
        Connection connection;

        // A null URL is reported with code 9 and an empty detail message.
        if (url != null) {
            try {
                if (url.startsWith("file:")) //$NON-NLS-1$
                    connection = FileAccess.getDefault().openConnection(url, Connector.READ);
                else {
                    try {
                        // Any URL that is not a "file:" URL and that Connector rejects is retried
                        // as a local path; if that also fails, the outer catch reports code 9 with
                        // the second failure's message.
                        connection = Connector.open(url, Connector.READ, true);
                    } catch (Exception e) {
                        // assume it's a local path and hope that it's valid.
                        connection = FileAccess.getDefault().openConnection(url, Connector.READ);
                    }
                }
            } catch (Exception e) {
                throw new AmsException(9, MidpMsg.getString("FileDownloader.openConnection.error.IOException", new String[] { url, e.getMessage() })); //$NON-NLS-1$
            }
        } else {
            throw new AmsException(9, MidpMsg.getString("FileDownloader.openConnection.error.IOException", new String[] { url, "" } ) );  //$NON-NLS-1$//$NON-NLS-2$
        }

        return connection;
    }

    /**
     * Handle a 503 (busy server) condition. Open new connections to the same URL,
     * waiting a little longer before each retry, until the server stops answering 503.
     * @param connection connection instance designating HTTP URL.
     * @return HttpConnection that should be used instead of the connection param.
     * @throws AmsException
     */
    public HttpConnection handleBusyServer(HttpConnection connection) throws AmsException {
        // Each retry waits 100 ms longer than the previous one: 0, 100, ... 900 ms, about 4.5 s of
        // sleeping over ten tries. An interrupt only shortens a wait.
        final int MAX_RETRIES = 10;
        
        try {
            for (int i = 0; i < MAX_RETRIES; i++) {
                try {
                    Thread.sleep(i * 100);
                } catch (InterruptedException e) {}
                
                // A fresh connection to the original URL is opened on every try.
                HttpConnection tempConn = (HttpConnection)Connector.open(connection.getURL(), Connector.READ, true);
                int code = tempConn.getResponseCode();
                if (code == HttpConnection.HTTP_UNAVAILABLE)
                    continue;
                if (code == HttpConnection.HTTP_OK)
                    return tempConn;
                // Any other code, including redirects and authentication challenges, goes through
                // the general handler.
                return handleHttpResponseCode(tempConn);
            }
        } catch (Exception e) {
            throw new AmsException(9, MidpMsg.getString("FileDownloader.openConnection.error.IOException", new String[] { connection.getURL(), e.getMessage() } )); //$NON-NLS-1$
        }
        // Reached only when all ten tries answered 503.
        throw new AmsException(11, MidpMsg.getString("FileDownloader.handleHttpResponseCode.error.busy_server" ));  //$NON-NLS-1$
    }
    
    /**
     * Handle different HTTP response codes. Acts recursively.
     * @param connection the HTTP connection.
     * @return an HTTP connection from which input can be read from.
     * @throws AmsException
     */
    public HttpConnection handleHttpResponseCode(HttpConnection connection) throws AmsException {
        try {
            // Redirects and authentication call back into this method with the new connection, so
            // a returned connection always answered with one of the four codes accepted below.
            int code = connection.getResponseCode();
            switch (code) {
                case HttpConnection.HTTP_OK: // 200 Ok
                case HttpConnection.HTTP_CREATED: // 201 Created
                case HttpConnection.HTTP_NOT_AUTHORITATIVE: // 203 Non-authoritative
                case HttpConnection.HTTP_RESET: // 205 Reset Content
                  // Only these four codes give a connection that is read from.
                  return connection;
                  
                case HttpConnection.HTTP_NOT_IMPLEMENTED: // 501 Not implemented
                case HttpConnection.HTTP_BAD_REQUEST:     // 400 Invalid request syntax
                case HttpConnection.HTTP_BAD_GATEWAY:     // 502 Bad gateway
                case HttpConnection.HTTP_ACCEPTED:        // 202 Accepted but will be processed at a later time 
                case HttpConnection.HTTP_CONFLICT:        // 409 Conflict
                case HttpConnection.HTTP_GONE:            // 410 Gone
                case HttpConnection.HTTP_INTERNAL_ERROR:  // 500 Internal server error
                case HttpConnection.HTTP_LENGTH_REQUIRED: // 411 Content-Length header required 
                case HttpConnection.HTTP_PARTIAL:         // 206 Partial Content (implies that a user-request specified a range of bytes that could not be satisfied 
                case HttpConnection.HTTP_PAYMENT_REQUIRED:// 402 Reserved for future use
                case HttpConnection.HTTP_PRECON_FAILED:   // 412 Precondition failed 
                case HttpConnection.HTTP_REQ_TOO_LONG:   // 414 Request-URI too long
                case HttpConnection.HTTP_SEE_OTHER:       // 303 See Other - user should get the resource using a GET to a different URI
                case HttpConnection.HTTP_UNSUPPORTED_RANGE: // 416 Unsupported range in request
                case HttpConnection.HTTP_UNSUPPORTED_TYPE:  // 415 Server not supporting the media type of the request-entity
                case HttpConnection.HTTP_VERSION:         // 505 HTTP version not supported
                case HttpConnection.HTTP_GATEWAY_TIMEOUT: // 504 Gateway timeout
                case HttpConnection.HTTP_EXPECT_FAILED:   // 417 Expectation failed
                case HttpConnection.HTTP_NOT_ACCEPTABLE:  // 406 Not acceptable
                case HttpConnection.HTTP_NOT_MODIFIED:    // 304 Not modified
                case HttpConnection.HTTP_FORBIDDEN:       // 403 Forbidden
                case HttpConnection.HTTP_NO_CONTENT:      // 204 No Content
                case HttpConnection.HTTP_MULT_CHOICE:     // 300 Multiple choices
                case HttpConnection.HTTP_BAD_METHOD:      // 405 Method not allowed
                case HttpConnection.HTTP_CLIENT_TIMEOUT:  // 408 Request timeout
                case HttpConnection.HTTP_ENTITY_TOO_LARGE:// 413 Request entity too large
                    // All of these end the download with code 9, with the numeric code in the
                    // message.
                    throw new AmsException(9, MidpMsg.getString("FileDownloader.handleHttpResponseCode.error.connection_failed", code)); //$NON-NLS-1$
                    
                case HttpConnection.HTTP_MOVED_PERM:      // 301 Moved Permanently
                case HttpConnection.HTTP_MOVED_TEMP:      // 302 Temp redirect
                case HttpConnection.HTTP_USE_PROXY:       // 305 Use Proxy
                case HttpConnection.HTTP_TEMP_REDIRECT:   // 307 Temp redirect
                    // redirects are only followed automatically for GET requests
                    if (!"GET".equals(connection.getRequestMethod())) { //$NON-NLS-1$
                        throw new AmsException(9, MidpMsg.getString("FileDownloader.handleHttpResponseCode.error.content_has_moved")); //$NON-NLS-1$
                    }
                    
                    // A missing Location header, or one that does not lead to an HTTP connection,
                    // ends with the content-moved error.
                    String location = connection.getHeaderField("Location"); //$NON-NLS-1$
                    Connection secondConn = null;
                    if (location != null) {
                        secondConn = openConnection(location);
                        if (secondConn instanceof HttpConnection)
                            return handleHttpResponseCode((HttpConnection)secondConn);
                    }

                    throw new AmsException(9, MidpMsg.getString("FileDownloader.handleHttpResponseCode.error.content_has_moved")); //$NON-NLS-1$

                case HttpConnection.HTTP_NOT_FOUND:       // 404 Not Found
                    throw new AmsException(9, MidpMsg.getString("FileDownloader.handleHttpResponseCode.error.url_not_found")); //$NON-NLS-1$

                case HttpConnection.HTTP_UNAUTHORIZED:    // 401 Unauthorized
                case HttpConnection.HTTP_PROXY_AUTH:      // 407 Proxy authetication required
                    HttpConnection tmpConn = handleAuthentication(connection); // will throw Exception if it can't be successfully handled
                    // The retried connection is checked again, so a second 401 or 407 prompts the
                    // user again.
                    return handleHttpResponseCode(tmpConn);

                case HttpConnection.HTTP_UNAVAILABLE:
                    // A 503 is handed to the retry loop, which returns a replacement connection.
                    return handleBusyServer(connection);

                default:
                    // Codes not listed above end with code 255.
                    throw new AmsException(255, MidpMsg.getString("FileDownloader.handleHttpResponseCode.error.unknown_HTTP_response_code", code)); //$NON-NLS-1$
            }

        } catch (IOException e) {
            // An IOException while reading the code or the headers is reported as code 9 with the
            // URL.
            throw new AmsException(9, MidpMsg.getString("FileDownloader.handleHttpResponseCode.error.IOException", new String[] {connection.getURL(), e.getMessage() } )); //$NON-NLS-1$
        }
    }

    /*
     * Check the authentication request made upon the current URL. Create a second connection to
     * the url and set the correct HTTP headers.
     * Right now only handle basic authentication.
     * 
     * @param connection request that returned with an authntication request
     * @return authenticated HTTP Connection to the next destination
     * @throw AmsException
     */
    private HttpConnection handleAuthentication(HttpConnection connection) throws AmsException {
        try {
            // The header must read "<scheme> <params>", e.g. `Basic realm="x"` gives scheme
            // "Basic" and params `realm="x"`. A missing header or one without a space is reported
            // as code 10.
            String authenticate = connection.getHeaderField("WWW-Authenticate"); //$NON-NLS-1$
            if (authenticate == null) {
                throw new IOException();
            }
            authenticate = authenticate.trim();
            int index = authenticate.indexOf(' ');
            if (index == -1) {
                throw new IOException();
            }
            String authenticationMode = authenticate.substring(0, index).trim();
            // The scheme is compared case-insensitively; any scheme other than basic ends with
            // code 14.
            if (!authenticationMode.equalsIgnoreCase("basic")) { //$NON-NLS-1$
                throw new AmsException(14, MidpMsg.getString("FileDownloader.handleAuthentication.error.unknown_authentication_mode", authenticationMode )); //$NON-NLS-1$
            }
            Hashtable parameters = parseAuthenticationParameters(authenticate.substring(index).trim());
            return handleBasicAuthentication(connection, parameters);
            
        } catch (IOException e) {
            throw new AmsException (10, MidpMsg.getString("FileDownloader.handleAuthentication.error.IOException", e.getMessage() ));  //$NON-NLS-1$
        }
    }

    /*
     * Caller of this method has found out the correct authentication method is "basic"
     * Prompt user to inpu username and password, then create a second connection to the connection.URL
     * and set the right HTTP headers. Throw an exception if canceled or if password input is invalid.
     * Right now only handle basic authentication.
     * @param connection request that returned with an authntication request
     * @param parameters authentication parameter as part of the 401 Unauthorized reply.
     * @return HttpConnection that is now authenticated.
     */
    private HttpConnection handleBasicAuthentication(HttpConnection connection, Hashtable parameters) throws AmsException {
        HttpConnection secondConn;
        
        // Without a realm, the challenge ends with code 255.
        String realm = findAuthenicationRealm(parameters);
        if (realm != null) {
            String[] credentials = fListener.getUserNameAndPassword(realm);
            // A null result, a wrong number of entries or a null entry all count as a cancel, with
            // code 13.
            if (credentials == null || credentials.length != 2 || credentials[0] == null || credentials[1] == null) {
                // request cancelled by user, or invalid credentials
                throw new AmsException(13, MidpMsg.getString("FileDownloader.handleBasicAuthentication.invalid_username_password")); //$NON-NLS-1$
            }
            // Request headers can only be set before a request is sent, and the challenged
            // connection already has its response, so a new connection to the same URL is opened.
            Connection tempConn = openConnection(connection.getURL());
            
            if (!(tempConn instanceof HttpConnection)) {
                throw new AmsException(255, MidpMsg.getString("FileDownloader.handleBasicAuthentication.error.HTTP_connection_expected") ); //$NON-NLS-1$
            }
            secondConn = (HttpConnection)tempConn;
            String username = credentials[0];
            String password = credentials[1];

            // Basic credentials are "user:password"; getBytes uses the platform default encoding.
            String authorization = username + ':' + password;
            try {
                StringBuffer headerBuffer = new StringBuffer("Basic ");//$NON-NLS-1$
                headerBuffer.append(encodeBase64(authorization.getBytes()));
                // If the header cannot be set, the new connection is closed before code 10 is
                // thrown.
                secondConn.setRequestProperty("Authorization", headerBuffer.toString()); //$NON-NLS-1$

            } catch (IOException e) {
                try {
                    secondConn.close();
                } catch (IOException ex) {}
                throw new AmsException(10, MidpMsg.getString("FileDownloader.handleBasicAuthentication.error.failed_to_send_username_password")); //$NON-NLS-1$
            }
        } else {
            // no realm found in the authentication parameters
            throw new AmsException(255, MidpMsg.getString("FileDownloader.handleBasicAuthentication.error.HTTP_connection_expected") ); //$NON-NLS-1$
        }
        return secondConn;
    } 

    /*
     * Base64 encoding.
     * @param data the data to be encoded.
     * @return the base64 encoded string.
     */
    private String encodeBase64(byte[] data) {
        final int BITS_6_MASK = 63;

        // The number of 3-byte groups is rounded up; 5 bytes give 2 groups and 8 output
        // characters.
        int evenBlocks = data.length / 3;
        int n = evenBlocks * 3;
        if (n < data.length) evenBlocks++;
    
        StringBuffer result = new StringBuffer();

        for (int i = 0; i < evenBlocks; i++) {
            int srcIndex = i * 3;
            // The masks after each shift also discard sign-extended bits from negative bytes, so
            // each value stays within 0..63.
            byte temp = (byte)((data[srcIndex] >> 2) & BITS_6_MASK);
            result.append(encodeByte(temp));
            // The low 2 bits of the first byte become the high bits of the second character.
            temp = (byte)((data[srcIndex] << 4) & 0x30);

            if (++srcIndex < data.length) {
                temp = (byte)(temp | (((data[srcIndex]) >> 4) & 0xF));
                result.append(encodeByte(temp));
                temp = (byte)((data[srcIndex] << 2) & 0x3C);

                if (++srcIndex < data.length) {
                    temp = (byte)(temp | (((data[srcIndex]) >> 6) & 0x3));
                    result.append(encodeByte(temp));
                    temp = (byte)(data[srcIndex] & BITS_6_MASK);
                    result.append(encodeByte(temp));

                } else { // single byte padding with = and no CF/LF
                    // Two bytes in the last group give three characters and one '=', e.g. "Ma"
                    // becomes "TWE=".
                    result.append(encodeByte(temp));
                    result.append('=');                
                }
            } else {
                // double byte padding with = ==, no CR/LF
                result.append(encodeByte(temp));
                // One byte in the last group gives two characters and "==", e.g. "M" becomes
                // "TQ==".
                result.append('=');
                result.append('=');                
            }
        }

        // No line breaks are inserted, as an HTTP header value must stay on one line. "Man"
        // encodes to "TWFu".
        return result.toString();
    }
    
    /*
     * Encode a 6-bit value into its base64 char.
     * @param b the byte to be encoded.
     * @return the char value of the encoded byte.
     */
    private char encodeByte(byte b) {
        char c;
        
        // Alphabet: 0..25 map to 'A'..'Z', 26..51 to 'a'..'z', 52..61 to '0'..'9', 62 to '+', 63
        // to '/'. Callers mask to 6 bits, so the default case is not reached from encodeBase64.
        if (b <= 25 && b >= 0) {
            c = (char)(b + 65); // start at ASCII 65
        } else if (b <= 51 && b >= 26) {
            c = (char)(b - 26 + 97); // start at ASCII 97 = 'a'
        } else if (b <= 61 && b >= 52) {
            c = (char)(b - 52 + 48);
        } else {
            switch (b) {
                case 62: c ='+'; break;
                case 63: c ='/'; break;
                default: throw new IllegalArgumentException();
            }
        }

        return c;
    }

    /*
     * Parse the authentication parameters
     * @return Hashtable of keys (parameter names) to value strings. If the parameter strings are quoted, the quotation marks
     *         are stripped before putting it in the Hashtable
     */
    private Hashtable parseAuthenticationParameters(String paramString) {
        Hashtable result = new Hashtable();
        int startIndex = 0;
        int commaIndex;

        // Splits on commas outside quotes. For `realm="a,b", x="y"`, the comma at 8 lies in the
        // quotes spanning 6..10, so the search resumes at 10 and `realm="a,b"` is taken at the
        // comma at 11.
        while ((commaIndex = paramString.indexOf(',', startIndex)) != -1) {
            int quoteIndex = paramString.indexOf('"');
            if (quoteIndex != -1 && quoteIndex < commaIndex) {
                int endQuoteIndex = paramString.indexOf('"', quoteIndex + 1);
                if (endQuoteIndex > commaIndex) {
                    startIndex = endQuoteIndex;
                    continue;
                }
            }
            addAuthParam(paramString.substring(0, commaIndex), result);
            paramString = paramString.substring(commaIndex + 1);
            startIndex = 0;
        }
        // The last segment, or the whole string when it has no comma, is added after the loop.
        addAuthParam(paramString, result);
        return result;
    }

    /*
     * Add "key=value" to the Hashtable 'result'. Remove any quotation marks that enclose the 'value'
     * Ignore illegal authentication parameters data
     */
    private void addAuthParam(String paramString, Hashtable result) {
        int equalsIndex = paramString.indexOf('=');
        if (equalsIndex == -1) {
            return; // ignore illegal authentication parameters data
        }
        String key = paramString.substring(0, equalsIndex).trim();
        String value = paramString.substring(equalsIndex + 1, paramString.length()).trim();
        // Only quoted values are kept; a pair like algorithm=MD5 is dropped. A later duplicate key
        // replaces an earlier one.
        if (value.length() < 2 || value.charAt(0) != '"' || value.charAt(value.length() - 1) != '"') {
            return; // ignore illegal authentication parameters data
        }
        value = value.substring(1, value.length() - 1);
        result.put(key, value);
    }

    /**
     * Return the relm
     * @param parameters HashTable of keys to values of authentication parameters given to the server
     * @returns String representing the relm or null if no realm is found
     */
    private String findAuthenicationRealm(Hashtable parameters) {
        for (Enumeration en = parameters.keys(); en.hasMoreElements();) {
            String key = (String)en.nextElement();
            // The key is matched case-insensitively; if several keys match, the one returned
            // depends on Hashtable enumeration order.
            if (key.equalsIgnoreCase("realm")) { //$NON-NLS-1$
                String realm = (String)parameters.get(key);
                return realm;
            }
        }
        return null;
    }

}
