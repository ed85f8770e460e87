/*
 * Runs CLDC tests in an endless cycle, and only a bootstrap-loaded caller may create one. Each
 * pass downloads a JAD from a fixed URL and parses its properties. It then downloads the JAR named
 * by the JAR-File-URL property and launches it with its Main-Class through the CLDC program
 * launcher. Both downloaded files are deleted after every pass. Failures are printed, and the loop
 * goes on until the VM ends.
 */
package com.ibm.ive.midp.ams.uei;

import com.ibm.ive.midp.PropertiesParser;
import com.ibm.ive.midp.ams.AmsException;
import com.ibm.ive.midp.ams.util.FileAccess;
import com.ibm.ive.midp.ams.util.FileDownloader;
import com.ibm.ive.midp.ams.util.IFileAccess;
import com.ibm.ive.midp.ams.util.LaunchConfiguration;
import com.ibm.ive.midp.ams.util.ProgramLauncher;
import com.ibm.oti.vm.VM;

import java.io.IOException;
import java.util.Hashtable;

public class CldcTester {
	
	static final String MAIN_CLASS = "Main-Class";
	static final String JAR_URL = "JAR-File-URL";
		
	public CldcTester() {
		// Creation is refused with a SecurityException unless the caller was loaded by the
		// bootstrap class loader.
		if (!VM.callerIsBootstrap()) {
			throw new SecurityException();
		}	    
	}
	
	public void runTests(String jadUrl, String vmArguments) {
		FileDownloader downloader = new FileDownloader(new TesterFileDownloadListener());
		String jadFile = null;
		String jarFile = null;
		// Keep fetching and running tests from the same URL until the VM is terminated
		while (true) {
			try {
			    // Each download goes to a local file built from the "test" prefix and the given
			    // suffix, and its path is returned.
			    jadFile = downloader.downloadFile(jadUrl, "test", "jad");
			    Hashtable appProperties = PropertiesParser.parse(jadFile);
			    jarFile = downloader.downloadFile((String)appProperties.get(JAR_URL), "test", "jar");
			    String mainClass = (String) appProperties.get(MAIN_CLASS);
			    LaunchConfiguration config = new LaunchConfiguration();
	            String progArgs = config.getCldcArguments(jarFile, mainClass, vmArguments);
		        ProgramLauncher.launchProgram(config.getProgramName(), progArgs, null, true);	
			} catch (IOException e) {
				e.printStackTrace();
			} catch (AmsException e) {
				e.printStackTrace(); 
			} finally{
				// The cleanup runs after every pass, failed ones included, and errors while
				// deleting are ignored so the loop keeps going.
				try {
					IFileAccess fileAccess = FileAccess.getDefault();
					if (jadFile != null) {
						fileAccess.delete(jadFile);
					}
					if (jarFile != null) {
						fileAccess.delete(jarFile);
					}
				} catch (IOException e1) {
				}
			}
		}
	}

}
