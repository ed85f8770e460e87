/* Stand-in for the device VM's com.ibm.oti.error.StackOverflowError. */
package com.ibm.oti.error;

public class StackOverflowError extends java.lang.StackOverflowError {
}
