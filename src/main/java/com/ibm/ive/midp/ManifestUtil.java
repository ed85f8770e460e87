/*
 * Passes manifest and jar-entry lookups straight to the VM class and returns its raw bytes or
 * stream.
 */
package com.ibm.ive.midp;

import com.ibm.oti.vm.VM;

import java.io.InputStream;

public class ManifestUtil
{
	public static byte [] manifestFromZip(String path)
	{
		return VM.manifestFromZip(path);
	}
	public static InputStream getManifest()
	{
		return VM.getManifest();
	}
	public static byte [] fileFromZip(String jar, String file)
	{
		return VM.fileFromZip(jar, file);
	}
}
