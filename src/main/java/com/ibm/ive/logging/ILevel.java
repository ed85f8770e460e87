/*
 * Integer log levels rising from ALL at 0 to FATAL at 6, plus NONE at -1; DEFAULT aliases INFO.
 */
package com.ibm.ive.logging;

public interface ILevel {
	public static final int NONE= -1;
	public static final int ALL= 0;
	public static final int DEBUG= 1;
	public static final int INFO= 2;
	
	public static final int DEFAULT= INFO;
	
	public static final int CONFIGURATION_CHANGE= 3;
	
	public static final int WARNING= 4;
	public static final int ERROR= 5;
	public static final int FATAL= 6;
	
}
