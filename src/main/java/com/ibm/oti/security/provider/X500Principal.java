/*
 * Wraps a name string so it can be compared and hashed by value. The comparison is exact and
 * case-sensitive, so "CN=Root;O=Example" and "O=Example;CN=Root" are different principals.
 */
package com.ibm.oti.security.provider;

/**
 * A distinguished name in the form certificates give it, e.g. "C=US;O=Example;CN=Root". Two
 * principals are equal when their names are.
 */
public class X500Principal {

	private String fName;

	public X500Principal(String name) {
		fName = name;
	}

	public String getName() {
		return fName;
	}

	public boolean equals(Object other) {
		return other instanceof X500Principal && fName.equals(((X500Principal) other).fName);
	}

	public int hashCode() {
		return fName.hashCode();
	}

	public String toString() {
		return fName;
	}
}
