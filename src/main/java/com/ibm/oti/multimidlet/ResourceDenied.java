/*
 * Unchecked exception that adds nothing beyond its two constructors.
 */
package com.ibm.oti.multimidlet;

public class ResourceDenied extends RuntimeException {
	public ResourceDenied() {
		super();
	}
	public ResourceDenied(String s) {
		super(s);
	}
}
