/*
 * Stand-in for the device VM's com.ibm.oti.vm.Jxe, a class-library image in the VM's own format.
 * No such image exists on this machine, so no class path entry is ever of this type.
 */
package com.ibm.oti.vm;

import java.io.InputStream;

public final class Jxe {
	public InputStream getResourceAsStream(String name) {
		return null;
	}
}
