/* Stand-in for the device VM's com.ibm.oti.error.LinkageError. */
package com.ibm.oti.error;

public class LinkageError extends java.lang.LinkageError {
}
