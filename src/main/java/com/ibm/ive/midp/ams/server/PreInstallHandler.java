/*
 * Installs MIDlet suites listed in a properties descriptor under the runtime's home directory,
 * once per device. preInstall records the run in a record store before installing anything, then
 * walks the numbered MIDlet- keys of the descriptor, which getPreInstallDescriptor parses at most
 * once and caches.
 */
package com.ibm.ive.midp.ams.server;

import com.ibm.ive.logging.Logger;
import com.ibm.ive.midp.PropertiesParser;
import com.ibm.ive.midp.ams.AmsException;
import com.ibm.ive.midp.ams.core.IInstallAdviser;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

public class PreInstallHandler {

	final static String 	RMS_NAME				= "ams.midlet.preinstall";
	final static String 	SEPARATOR 				= System.getProperty("file.separator");
	final static String 	IVE_HOME 				= System.getProperty("java.home");
	final static String 	PREINSTALL_DESCRIPTOR  	= IVE_HOME+SEPARATOR+"lib"+SEPARATOR+"jclMidp20"+
													  SEPARATOR+"preinstall.properties";

	final static String MIDLET_KEY 		=	"MIDlet-";
	final static String GROUP_KEY 		=	"-Group";
	final static String PRIVILEGE_KEY 	=	"-Privilege";

	static Hashtable	gPreInstallDescriptor;
	static boolean		gPreInstallDescriptroLoadAttempted;

	static Hashtable getPreInstallDescriptor(){
		// The flag is set before parsing, so a failed read is never retried and later calls return
		// null.
		if (!gPreInstallDescriptroLoadAttempted){
			gPreInstallDescriptroLoadAttempted = true;
			try{
				gPreInstallDescriptor = PropertiesParser.parse(PREINSTALL_DESCRIPTOR);
			} catch (IOException ioe){
			}
		}
		return gPreInstallDescriptor;
	}

	public static void preInstall() throws AmsException {
		RecordStore rs = null;
		try {

			rs = RecordStore.openRecordStore(RMS_NAME, true);
			// A record in the store means pre-installation already ran.
			if (rs.getNumRecords() > 0)
				return;
			
			// Written before any install, so a run that fails partway still counts as done and is
			// not repeated.
			rs.addRecord("Done".getBytes(), 0, 4);
			
			Hashtable preInstallDescriptor = getPreInstallDescriptor();
			
			if (preInstallDescriptor != null && !preInstallDescriptor.isEmpty()) {
				// Any exception here stops the remaining installs without a log, while a null
				// install result only logs and moves on.
				try {
					int size = preInstallDescriptor.size();
					// size counts every key, including -Group and -Privilege entries, so it only
					// bounds the loop; e.g. MIDlet-1, MIDlet-1-Privilege and MIDlet-2 give size 3,
					// and at i=3 no MIDlet-3 exists, so the loop breaks.
					for (int i =1; i<=size;i++) {

						String midletkey = MIDLET_KEY+i;
						String groupKeyName = MIDLET_KEY+i+GROUP_KEY;
						String privilegeKeyName = MIDLET_KEY+i+PRIVILEGE_KEY;
						String midletName = null;

						String jadUrl = (String)preInstallDescriptor.get(midletkey);
						String privilege = (String)preInstallDescriptor.get(privilegeKeyName);
						int priv = 0;
						try {
							// A missing privilege makes parseInt throw, which leaves priv at 0.
							priv = Integer.parseInt(privilege);
						} catch (NumberFormatException ne ){
						}

						if (jadUrl == null)
							break;

						String groupName = (String)preInstallDescriptor.get(groupKeyName);
						if (groupName != null) {
							// The group value names another descriptor key, and that key's value
							// becomes the suite name.
							midletName = (String)preInstallDescriptor.get(groupName);
						}

						IInstallAdviser adviser = AmsApplication.getDefault().getUI().getInstallAdviser(false, jadUrl);
						if (MidletSuiteInstaller.getDefault().installMidletSuite(jadUrl, adviser, false, null, midletName, priv) == null) {
							Logger.log("Pre-installation failed for the URL - "+jadUrl);
						}

					}
				
				} catch (Exception e) {
				}
			} else {
				Logger.log("Pre-install descriptor not available");
			}

			
		} catch (Exception a) {
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
