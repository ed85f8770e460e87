package com.ibm.ive.midp.ams.server;

import com.ibm.ive.midp.ManifestUtil;
import com.ibm.ive.midp.MidpMsg;
import com.ibm.ive.midp.PropertiesParser;
import com.ibm.ive.midp.ams.AmsException;
import com.ibm.ive.midp.ams.core.IInstallAdviser;
import com.ibm.ive.midp.ams.core.IMidletSuiteVerifier;
import com.ibm.ive.midp.ams.data.MidletSuiteInfo;
import com.ibm.oti.connection.file.FileInputStream;
import com.ibm.oti.security.midp.ProtectionDomain;
import com.ibm.oti.security.midp.SecurityPolicy;
import com.ibm.oti.security.provider.X500Principal;
import com.ibm.oti.security.provider.X509Certificate;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.pki.CertificateException;

public class MidletSuiteVerifier implements IMidletSuiteVerifier {
	
	/**
	 * Read once at class load. The configuration and profile properties must be defined before
	 * this class loads, because equals is called on their values; the JTWI and Sprint flags also
	 * work when their property is absent.
	 */
	private static final boolean IMPLEMENTATION_IS_CLDC_10 = System.getProperty("microedition.configuration").equals("CLDC-1.0");
	private static final boolean IMPLEMENTATION_IS_MIDP_10 = System.getProperty("microedition.profiles").equals("MIDP-1.0");
	private static final boolean IMPLEMENTATION_IS_JTWI_10 = "1.0".equals(System.getProperty("microedition.jtwi.version"));
	private static final boolean IMPLEMENTATION_IS_SPRINT_PLATFORM = System.getProperty("sprint.extensions.version") != null;

	
	private static MidletSuiteVerifier gDefault;
	
	/**
	 * Only one instance may exist, and getDefault creates it on first use. A second construction
	 * throws IllegalStateException.
	 */
	private MidletSuiteVerifier() {
		if (gDefault != null)
			throw new IllegalStateException();
	}
	
	public static MidletSuiteVerifier getDefault() {
		if (gDefault == null)
			gDefault = new MidletSuiteVerifier();
		return gDefault;
	}
	
	
	/**
	 * Order matters: checkSignature (or the untrusted check) runs first because it sets the key
	 * principal name and security domain. Both the update check and checkJadAndManifest read those
	 * values.
	 */
	public void verifyMidletSuite(IInstallAdviser installAdviser, MidletSuiteInfo midletSuiteInfo) throws AmsException {
		Hashtable jadPropsTable = null;
		String jadFile = midletSuiteInfo.getJadFile();
		String suiteName = midletSuiteInfo.getSuiteName();
		
		if (jadFile == null) {
			// No JAD: the suite is treated as untrusted.
			checkUntrustedMidletSuite(installAdviser, midletSuiteInfo, null);
		} else {
			// Parse the JAD properties.
			try {
				jadPropsTable = PropertiesParser.parse(jadFile);
			} catch (IOException e) {
				// A parse IOException is reported as code 12, and a null table as code 4.
				throw new AmsException(12, e.getMessage());
			}
			if (jadPropsTable == null)
				throw new AmsException(4);
	
			// The presence of the signature attribute decides whether the
			// suite is checked as trusted or untrusted.
			checkSignature(installAdviser, midletSuiteInfo, jadPropsTable);
		}
	
		// For an update, the signer must be checked against the suite already installed.
		MidletSuiteInfo existingMidletSuiteInfo = MidletStorage.get(suiteName,
				midletSuiteInfo.getVendor());
		// The signer check applies only when a suite with the same name and vendor is installed
		// and that suite was signed.
		if (existingMidletSuiteInfo != null) {
			String existingSigner = existingMidletSuiteInfo.getKeyPrincipalName();
			if (existingSigner != null) {
				String curSigner = midletSuiteInfo.getKeyPrincipalName();
				// Without a JAD there is no notify URL to report the failure to.
				String installNotifyUrl = jadPropsTable == null ? null : 
					(String)jadPropsTable.get("MIDlet-Install-Notify");
	
				// The installed MIDlet is signed; it can only be overwritten by a signed
				// update, and by a different signer only if the adviser allows it.
				if (curSigner == null) {
					throw new AmsException(20, 
							MidpMsg.getString("InstallProcess.checkForUpdate.error.notallowed"), //$NON-NLS-1$
							installNotifyUrl);
				} else if (!curSigner.equals(existingSigner)) {
					if (!installAdviser.isOkToUpdateDifferentPrincipal(midletSuiteInfo)) {
						throw new AmsException(15,
								MidpMsg.getString("InstallProcess.checkTrustedMidletSuite.trusted_midlet_not_allowed"),
								installNotifyUrl);
					}
				}
			}
		}
	
		// This runs last so it sees the key principal name set during the signature check.
		checkJadAndManifest(midletSuiteInfo, jadPropsTable);
	}
	
	/**
	 * A manifest is required even without a JAD. The JAD/manifest comparison and the override
	 * check run only when a JAD was parsed. The notify URL is taken from the JAD first, then the
	 * manifest, then the application properties.
	 */
	private static void checkJadAndManifest(MidletSuiteInfo info, Hashtable jadTbl) throws AmsException {
		String installNotifyUrl = null;
		if (jadTbl != null) {
			installNotifyUrl = (String)jadTbl.get("MIDlet-Install-Notify");
		}
	
		byte[] buffer = ManifestUtil.manifestFromZip(info.getJarFile());
	
		if (buffer == null) {
			throw new AmsException(18,
					MidpMsg.getString("InstallProcess.checkJadAndManifest.error.missing_manifest")); //$NON-NLS-1$
		}
		else if (jadTbl != null) {
			
			Hashtable manifestTbl;
			try {
				ByteArrayInputStream inputStream = new ByteArrayInputStream(buffer);
				manifestTbl = PropertiesParser.parse(inputStream);
			} catch (IOException e) {
				throw new AmsException(12, e.getMessage());
			}
	
			// Fall back to the manifest's install notify URL.
			if (installNotifyUrl == null) {
				installNotifyUrl = (String)manifestTbl.get("MIDlet-Install-Notify");
			}
	
			// Check Mandatory JAD and Manifest Attributes
			checkPresentAndEqual("MIDlet-Name", 
					               jadTbl, 
					               manifestTbl, installNotifyUrl);
			checkPresentAndEqual("MIDlet-Vendor", 
					               jadTbl,
                         manifestTbl, installNotifyUrl);
			checkPresentAndEqual("MIDlet-Version", 
					               jadTbl, 
					               manifestTbl, installNotifyUrl);
	
			// Check for overriding of attributes only if the suite is signed.
			if (info.getKeyPrincipalName() != null) {
				checkNoOverride(jadTbl, manifestTbl, installNotifyUrl);
			}
		}
		
		Hashtable appPropsTbl = info.getAppProperties();
		
		// MIDlet-Push- attributes are rejected unless the platform is JTWI 1.0, has the Sprint
		// extensions, or defines a SIP version.
		if (!IMPLEMENTATION_IS_JTWI_10 && !IMPLEMENTATION_IS_SPRINT_PLATFORM && System.getProperty("microedition.sip.version") == null) { //$NON-NLS-1$
			for (Enumeration e = appPropsTbl.keys(); e.hasMoreElements(); ) {
				String key = (String)e.nextElement();
				if (key.startsWith("MIDlet-Push-")) { //$NON-NLS-1$
					throw new AmsException(1,
							MidpMsg.getString("InstallProcess.checkJadAndManifest.error.push_tag"), //$NON-NLS-1$
							installNotifyUrl);
				}
			}
		}
	
		// Check the OPTIONAL JAD attributes
		if (installNotifyUrl == null)
			installNotifyUrl = (String)appPropsTbl.get("MIDlet-Install-Notify");
		String deleteNotifyUrl = (String)appPropsTbl.get("MIDlet-Delete-Notify");
	
		// && binds tighter than ||, so each URL is measured only when it is present. The limit is
		// 256 characters, so 257 fails.
		if (installNotifyUrl != null && installNotifyUrl.length() > 256 || 
				deleteNotifyUrl != null && deleteNotifyUrl.length() > 256) {
			throw new AmsException(8,
					MidpMsg.getString("InstallProcess.fetchJarFile.error.url_length_too_long"), //$NON-NLS-1$
					installNotifyUrl);
		}
	
		// Profile and configuration come from the combined application properties, not from the
		// JAD alone.
		checkProfileAndConfiguration(appPropsTbl, installNotifyUrl);
	
		// Only the MIDP.CLDC runtime execution environment is supported.
		String jadRuntimeVersion = (String)appPropsTbl.get("Runtime-Execution-Environment");
		if (jadRuntimeVersion != null && !jadRuntimeVersion.equals("MIDP.CLDC")) {
			throw new AmsException(19,
					MidpMsg.getString("InstallProcess.checkJadAndManifest.error.invalid_runtime_execution_environment_value"), //$NON-NLS-1$
					installNotifyUrl);
		}
	
		// Checks needed only for signed MIDlets
		if (info.getKeyPrincipalName() != null) {
			// Check requested permissions against the suite's protection domain
			String permStr = (String)appPropsTbl.get("MIDlet-Permissions");
			// Requested permissions are checked only for signed suites, against the domain chosen
			// from the issuer.
			if (permStr != null) {
				checkPermissions(permStr, info.getSecurityDomain(), installNotifyUrl);
			}
		}
	}
	
	/**
	 * MicroEdition-Profile is a space-separated list, and every entry must be MIDP-1.0 or
	 * MIDP-2.0. MicroEdition-Configuration is a single value and must be CLDC-1.0 or CLDC-1.1. A
	 * missing or blank value gives code 18, and an unknown or unsupported value gives code 17.
	 */
	private static void checkProfileAndConfiguration(Hashtable props, String installNotifyUrl) throws AmsException {
		String profile = (String)props.get("MicroEdition-Profile");
		if (profile == null) {
			throw new AmsException(18,
					MidpMsg.getString("InstallProcess.checkJadAndManifest.error.missing_profile"), //$NON-NLS-1$
					installNotifyUrl);
		}
		profile = profile.trim();
		if (profile.length() == 0) {
			throw new AmsException(18,
					MidpMsg.getString("InstallProcess.checkJadAndManifest.error.missing_profile"), //$NON-NLS-1$
					installNotifyUrl);
		}
		// Support MIDP-1.0 and MIDP-2.0 profiles
		boolean midp1Found = false;
		// Example with "MIDP-2.0 MIDP-1.0": end=8 gives "MIDP-2.0"; then start=8 and end=-1 give
		// substring(8).trim(), which is "MIDP-1.0", and the loop stops.
		for (int start = 0, end = 0; end != -1; start = end) {
			end = profile.indexOf(' ', end + 1);
			String cfg = end == -1 ?
				profile.substring(start, profile.length()).trim() : 
					profile.substring(start, end).trim();
				if (cfg.equals("MIDP-1.0")) { //$NON-NLS-1$
					midp1Found = true;
				} else if (!cfg.equals("MIDP-2.0")) { //$NON-NLS-1$
					throw new AmsException(17,
							MidpMsg.getString("InstallProcess.checkJadAndManifest.error.invalid_config_profile"), //$NON-NLS-1$
							installNotifyUrl);
				}
		} 
	
		// If this implementation is MIDP-1.0, the listed profiles MUST 
		// include MIDP-1.0.
		if (IMPLEMENTATION_IS_MIDP_10 && !midp1Found) {
			throw new AmsException(17,
					MidpMsg.getString("InstallProcess.checkJadAndManifest.error.unsupported_config_profile"), //$NON-NLS-1$
					installNotifyUrl);
		}
		
		String configuration = (String)props.get("MicroEdition-Configuration");
		if (configuration == null) {
			throw new AmsException(18,
					MidpMsg.getString("InstallProcess.checkJadAndManifest.error.missing_configuration"), //$NON-NLS-1$
					installNotifyUrl);
		}
		configuration = configuration.trim();
		if (configuration.length() == 0) {
			throw new AmsException(18,
					MidpMsg.getString("InstallProcess.checkJadAndManifest.error.missing_configuration"), //$NON-NLS-1$
					installNotifyUrl);
		}
		// A suite that needs CLDC-1.1 is refused on a CLDC-1.0 implementation.
		if (configuration.equals("CLDC-1.1")) { //$NON-NLS-1$
			if (IMPLEMENTATION_IS_CLDC_10) {
				throw new AmsException(17,
						MidpMsg.getString("InstallProcess.checkJadAndManifest.error.unsupported_config_profile"), //$NON-NLS-1$
						installNotifyUrl);
			}
		} else if (!configuration.equals("CLDC-1.0")) { //$NON-NLS-1$
			throw new AmsException(17,
					MidpMsg.getString("InstallProcess.checkJadAndManifest.error.invalid_config_profile"), //$NON-NLS-1$
					installNotifyUrl);
		}
	}
	
	/**
	 * perm is a comma-separated list, and blank entries are skipped. For example, "a,b," yields
	 * "a", then "b", then "", which is skipped. An unknown domain fails with code 20 without a
	 * notify URL.
	 */
	private static void checkPermissions(String perm, String domainName, String installNotifyUrl) throws AmsException {
		ProtectionDomain domain = SecurityPolicy.getInstance().getProtectionDomain(domainName);
		
		if (domain == null) {
			throw new AmsException(20,
					MidpMsg.getString("InstallProcess.checkPermissions.error.unknown_domain"));
		}
		
		boolean done = false;
		for (int start = 0; !done;) {
			// Locate next comma separated permission.
			int end = perm.indexOf(',', start);
			if (end == -1) {
				end = perm.length();
				done = true; /* this is the last permission in the list */
			}
			String ask = perm.substring(start, end).trim();
			if (ask.length() != 0) {
				// Level 1 means the permission is denied in this domain.
				if (domain.getHighestPermissionLevel(ask) == 1) {
					throw new AmsException(20,
							MidpMsg.getString("InstallProcess.checkPermissions.error.permission_not_granted", ask), installNotifyUrl); //$NON-NLS-1$
				} 
			}
			start = end + 1; /* next permission in the list */
		}
	}
	
	/**
	 * Codes differ by cause: 8 for missing from the JAD, 18 for missing from the manifest, and 19
	 * for values that differ. Values are compared exactly, without trimming.
	 */
	private static void checkPresentAndEqual(String keyName, 
			Hashtable jadTbl, 
			Hashtable manifestTbl, String installNotifyUrl) 
	throws AmsException 
	{
		String jadStr = (String)jadTbl.get(keyName);
		if (jadStr == null) {
			throw new AmsException(8, MidpMsg.getString("InstallProcess.checkPresentAndEqual.missing_jad_attribute", keyName), installNotifyUrl); //$NON-NLS-1$
		}
		String manifestStr = (String)manifestTbl.get(keyName);
		if (manifestStr == null) {
			throw new AmsException(18, MidpMsg.getString("InstallProcess.checkPresentAndEqual.missing_manifest_attribute", keyName), installNotifyUrl); //$NON-NLS-1$
		}
		if (!jadStr.equals(manifestStr)) {
			throw new AmsException(19, MidpMsg.getString("InstallProcess.checkPresentAndEqual.mismatching_attribute", keyName), installNotifyUrl); //$NON-NLS-1$
		}
	}
	
	/**
	 * Only keys present in both tables are compared, so keys that appear only in the manifest are
	 * allowed.
	 */
	private static void checkNoOverride(Hashtable jadTbl, 
			Hashtable manifestTbl, String installNotifyUrl)
	throws AmsException 
	{
		// Ensure that values in the Manifest do not override
		// values in the JAD.
		String key;
		String manifestStr;
		String jadStr;
		Enumeration en = manifestTbl.keys();
		while (en.hasMoreElements()) {
			key = (String)en.nextElement();
			manifestStr = (String)manifestTbl.get(key);
			jadStr = (String)jadTbl.get(key);
			if (jadStr != null) {
				if (!jadStr.equals(manifestStr)) {
					throw new AmsException(19, MidpMsg.getString("InstallProcess.checkNoOverride.overriding_not_allowed", key), installNotifyUrl); //$NON-NLS-1$
				}
			}
		}
	}
	
	/**
	 * Only the presence of MIDlet-Jar-RSA-SHA1 is tested here; its value is checked by the
	 * verifier.
	 */
	private static boolean checkSignature(IInstallAdviser installAdviser, MidletSuiteInfo info, Hashtable props) throws AmsException {
		boolean trusted;
	
		Object v = props.get("MIDlet-Jar-RSA-SHA1");
		if (v != null) {
			trusted = checkTrustedMidletSuite(info, props);
		} else {
			trusted = checkUntrustedMidletSuite(installAdviser, info, props);
		}
	
		return trusted;
	}
	
	/**
	 * Is the certificate in the JAD valid for installing the given MIDlet.
	 * @param props The JAD attribute properties
	 * @return the certificate is now verified
	 * @throws AmsException the JAR could not be opened or its signature could not be verified
	 */
	
	private static boolean checkTrustedMidletSuite(MidletSuiteInfo info,
			Hashtable props) throws AmsException {
		// The outer try catches a failure to open the JAR. The inner finally closes the stream
		// after a successful open. Every failure maps to code 15.
		try {
			FileInputStream is = new FileInputStream(info.getJarFile());
			try {
			        X509Certificate cert = AmsMidletSecurityOfficer.verify(props, is);

				
				// The key principal name and the security domain both come from the issuer, while
				// the subject is stored separately.
				info.setCertificateSubject(cert.getSubject());
				X500Principal p = new X500Principal( cert.getIssuer() );
				info.setKeyPrincipalName( p.getName() );
				info.setSecurityDomain( AmsMidletSecurityOfficer.getSecurityDomain(p) );
			} catch (SecurityException e) {
				throw new AmsException(15, 
						MidpMsg.getString("InstallProcess.checkTrustedMidletSuite.error.SecurityException", e.getMessage())); //$NON-NLS-1$
			} catch (CertificateException e) {
				throw new AmsException(15, 
						MidpMsg.getString("InstallProcess.checkTrustedMidletSuite.error.CertificateException", e.getMessage())); //$NON-NLS-1$
			} catch (IOException e) {
				throw new AmsException(15, 
						MidpMsg.getString("InstallProcess.checkTrustedMidletSuite.error.IOException")); //$NON-NLS-1$
			} finally {
				try {
					is.close();
				} catch (IOException e) {
					// Do nothing.
				}
			}
		} catch (ConnectionNotFoundException e) {
			throw new AmsException(15,
					MidpMsg.getString("InstallProcess.checkTrustedMidletSuite.error.ConnectionNotFoundException"));
		} 		

		return true;		
	}
	
	/**
	 * Ask the installation adviser whether the suite may be
	 * installed as an untrusted MIDlet suite.
	 * @param props The JAD attribute properties, or null
	 * @return if the MIDlet suite was able to be installed as an untrusted MIDlet
	 */
	private static boolean checkUntrustedMidletSuite(IInstallAdviser installAdviser, MidletSuiteInfo info, Hashtable props) throws AmsException {
	
		String installNotifyUrl = null;
		if (props != null) {
			installNotifyUrl = (String)props.get("MIDlet-Install-Notify");
		}
	
		// A refusal throws code 13; otherwise the method returns true.
		if (!installAdviser.isOkToInstallFromUntrustedSource(info)) {
			throw new AmsException(13, 
					MidpMsg.getString("InstallProcess.checkUntrustedMidletSuite.untrusted_midlet_not_allowed"), installNotifyUrl); //$NON-NLS-1$
		}
		
		return true;
	}
}
