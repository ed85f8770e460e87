package com.ibm.ive.midp.ams.server;

import com.ibm.ive.logging.Logger;
import com.ibm.ive.midp.ManifestUtil;
import com.ibm.ive.midp.MidpMsg;
import com.ibm.ive.midp.PropertiesParser;
import com.ibm.ive.midp.ams.AmsException;
import com.ibm.ive.midp.ams.Version;
import com.ibm.ive.midp.ams.core.IInstallAdviser;
import com.ibm.ive.midp.ams.core.IMidletSuiteInstallerListener;
import com.ibm.ive.midp.ams.core.IMidletSuiteVerifier;
import com.ibm.ive.midp.ams.data.MidletSuiteInfo;
import com.ibm.ive.midp.ams.util.FileAccess;
import com.ibm.ive.midp.ams.util.FileDownloader;
import com.ibm.ive.midp.ams.util.LaunchConfiguration;
import com.ibm.oti.midlet.help.MidletLoader;
import com.ibm.oti.midlet.help.MidletSuiteId;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;

/**
 * This class is responsible for installing and uninstalling MIDlet suites.
 */			  	
public class MidletSuiteInstaller {
	/**
	 * Single shared instance. The constructor refuses a second one, so getDefault() is the only
	 * way to create it.
	 */
	private static MidletSuiteInstaller gDefault;
	
	private Vector fListeners = new Vector();
	private Vector fVerifiers = new Vector(); 
	private IInstallAdviser fAdviser;

	/**
	 * Only a single instance may be created; use getDefault().
	 */
	MidletSuiteInstaller() {
		// Guards against a second instance. The package-private constructor could otherwise be
		// called directly.
		if(gDefault != null) {
			throw new IllegalStateException();
		}
	}
	
	public static MidletSuiteInstaller getDefault() {
		if (gDefault == null) {
			gDefault = new MidletSuiteInstaller();
		}
		return gDefault;
	}

	public synchronized void addListener(IMidletSuiteInstallerListener midletSuiteInstallerListener) {
		fListeners.addElement(midletSuiteInstallerListener);
	}
	
	/**
	 * Removes from a copy, so that a notification going on (an unresponsive listener removes
	 * itself while it is notified) still reaches the listeners after it.
	 */
	public synchronized void removeListener(IMidletSuiteInstallerListener midletSuiteInstallerListener) {
		Vector listeners = (Vector) fListeners.clone();
		listeners.removeElement(midletSuiteInstallerListener);
		fListeners = listeners;
	}

	public void addVerifier(IMidletSuiteVerifier verifier) {
		fVerifiers.addElement(verifier);
	}
	
	public void removeVerifier(IMidletSuiteVerifier verifier) {
		fVerifiers.removeElement(verifier);
	}
	
	/**
	 * Updates a midlet using install advisor.
	 * @param midletSuiteInfo an instance of <code>MidletSuiteInfo</code>.
	 * @param installAdviser an instance of the implemented <code>IInstallAdviser</code>.
	 *
	 * @return a MidletSuiteInfo instance is returned if the install
	 *   succeeds; otherwise, null is returned.
	 */
	public MidletSuiteInfo updateMidletSuite(MidletSuiteInfo midletSuiteInfo, IInstallAdviser installAdviser) 
		 throws AmsException 
	{
		return installMidletSuite(midletSuiteInfo.getSourceURL(), installAdviser, false, null);
	}
	
	public MidletSuiteInfo updateMidletSuite(MidletSuiteInfo midletSuiteInfo, IInstallAdviser installAdviser, String category, int privilege) 
		 throws AmsException 
	{
		return installMidletSuite(midletSuiteInfo.getSourceURL(), installAdviser, false, null, category, privilege);
	}

	/**
	 * Uninstalls a MIDlet suite.
	 */
	public void uninstallMidletSuite(MidletSuiteInfo midletSuiteInfo) 
		 			throws AmsException
	{
		// Make sure MIDlet suite is not currently running
		if (MidletSuiteLauncher.getDefault().isMidletSuiteRunning(midletSuiteInfo.getSuiteName(), midletSuiteInfo.getVendor())) {
			throw new AmsException(255, 
				"Attempt to delete running MIDlet");
		}

		// Delete MIDlet suite from storage
		if(!MidletStorage.delete(midletSuiteInfo)) {
			Logger.getDefault().log("Failed to delete midlet from MidletStorage.");
			throw new AmsException(255, "Failed to delete midlet.");
		}

		// Send suite uninstalled notification to listeners		
		for (Enumeration e = fListeners.elements(); e.hasMoreElements();) {
			// A failing listener is logged and does not stop the others or fail the uninstall.
			try {
				((IMidletSuiteInstallerListener)e.nextElement()).midletSuiteUninstalled(midletSuiteInfo);
			} catch (Exception ex) {
				Logger.getDefault().log("Exception in install listener: ");
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Uninstallss all the MIDlet suites
	 */
	public void uninstallAllMidletSuites() 
		throws AmsException
	{
		synchronized(MidletStorage.gLock) {
			// Walks from the end so that entries removed by an uninstall do not shift the indices
			// still to visit. The first failing uninstall stops the loop.
			for(int i = MidletStorage.size()-1; i >=0 ; i--) {
				MidletSuiteInfo midletSuiteInfo = MidletStorage.get(i);
				if(midletSuiteInfo != null) {
					uninstallMidletSuite(midletSuiteInfo);
				}
			}
		}
	}
	
	void shutdownIfRunning(MidletSuiteInfo midletSuiteInfo) 
		throws AmsException 
	{
		// Shutdown the MIDlet suite if it's currently running
		if (MidletSuiteLauncher.getDefault().isMidletSuiteRunning(midletSuiteInfo.getSuiteName(), midletSuiteInfo.getVendor())) {
			// If the adviser refuses the shutdown, the install aborts with the user-cancelled
			// status 13.
			if (!fAdviser.isOkToShutdownRunningMidlet(midletSuiteInfo)) {
				throw new AmsException(13, MidpMsg.getString("InstallProcess.promptForDownload.error.user_cancelled")); //$NON-NLS-1$
			}
			MidletSuiteLauncher.getDefault().shutdownMidletSuite(midletSuiteInfo);
		}
	}
	

	public MidletSuiteInfo installMidletSuite(String sourceURL, IInstallAdviser installAdviser, boolean ignoreVersion)
	{
		return installMidletSuite(sourceURL,installAdviser,ignoreVersion,null);
	}

	public MidletSuiteInfo installMidletSuite(String sourceURL, IInstallAdviser installAdviser, boolean ignoreVersion, String securityDomain) 
	{
		return installMidletSuite(sourceURL,installAdviser,ignoreVersion,securityDomain, null, 0);
	}

	private void installShorcut(IInstallAdviser installAdviser, MidletSuiteInfo midletSuiteInfo) 
	{
		try {
			String location = installAdviser.getLocationForShorcutInstallation(midletSuiteInfo);
			// A null location means no shortcut is wanted.
			if (location == null) return;
			
			LaunchConfiguration config = new LaunchConfiguration();
			String shortcut = config.getShortcut(midletSuiteInfo);
			InputStream input = new ByteArrayInputStream(shortcut.toString().getBytes("UTF-8"));
	
			int [] progress = new int[1];
			String fileLocation = FileAccess.getDefault().save(input, location, midletSuiteInfo.getSuiteName(), config.getShorcutFileExtension(), progress, 
				null);

			midletSuiteInfo.setShorcutFile(fileLocation);
		} catch (IOException ex) {
			installAdviser.notifyShortcutCreationFailed(midletSuiteInfo, ex.getMessage());
		}
	}

	/**
	 * Installs a MIDlet suite.
	 */
	public MidletSuiteInfo installMidletSuite(String sourceURL, IInstallAdviser installAdviser, boolean ignoreVersion, String securityDomain, String category, int privilege) 
	{
		// Every helper called below reads the adviser from this field, so it must be set before
		// any step runs.
		fAdviser = installAdviser;

		MidletSuiteInfo midletSuiteInfo = new MidletSuiteInfo();
		boolean isUpdating;
		// The URL is added to the history before anything is fetched. InstallHistory.validate is
		// only reached after the suite is stored.
		InstallHistory.addToHistory(sourceURL);
		midletSuiteInfo.setSourceURL(sourceURL);
		if ( securityDomain!=null && securityDomain.length()>0 ) {
		    	midletSuiteInfo.setSecurityDomain(securityDomain);
		}
		try {
			setCategory(midletSuiteInfo, category);

			midletSuiteInfo.setPrivilege(privilege);

			fAdviser.notifyInstallStarting();
			throwExceptionIfCancelled();
	
			// Fetch the MIDlet suite
			fetchSuite(midletSuiteInfo);
			throwExceptionIfCancelled();
	
			readAppProperties(midletSuiteInfo);
			throwExceptionIfCancelled();

			// Check for any compatability probelms
			// Throws if there's an error
			isUpdating = checkForUpdate(midletSuiteInfo, ignoreVersion);
			throwExceptionIfCancelled();

			// If updating/overwriting and currently running then shutdown
			shutdownIfRunning(midletSuiteInfo);
			throwExceptionIfCancelled();
			
			// Perform verification of the midlet suite with installed verifiers.
			verify(midletSuiteInfo);	
			// Saves whatever security domain the suite info holds after the verifiers have run.
			setSecurityDomain(midletSuiteInfo);
			throwExceptionIfCancelled();
			
			// Handle any overwriting/updating requirements
			if (isUpdating) {
				// The old suite is removed before the downloaded files get their persistent names,
				// and before the new info is added to storage.
				handleUpdate(midletSuiteInfo);
			}
	
			renameDownloadedFiles(midletSuiteInfo);
			
			if (!isUpdating) {
				// Shortcuts are offered only for new installs, never for updates.
				if (installAdviser.isOkToInstallShortcut(midletSuiteInfo)){
					// Install shortcut				
					installShorcut(installAdviser, midletSuiteInfo);
				}
			}
			
			// Added only after renaming, so the stored info holds the persistent jad and jar
			// paths.
			MidletStorage.add(midletSuiteInfo);
			InstallHistory.validate(sourceURL);
			
			fAdviser.notifyInstallFinished(midletSuiteInfo, isUpdating);

			// Send suite installed completed notifcation to listeners	
			for (Enumeration e = fListeners.elements(); e.hasMoreElements();) {
				try {
					((IMidletSuiteInstallerListener)e.nextElement()).midletSuiteInstalled(midletSuiteInfo, isUpdating);
				} catch (Exception ex) {
					Logger.getDefault().log(this.getClass(), "Exception in install listener: ");
					ex.printStackTrace();
				}
			}
	
			Logger.getDefault().log(this.getClass(), new StringBuffer("Midlet suite installed: ").append(midletSuiteInfo.getSuiteName()).append(" - ").append(midletSuiteInfo.getVendor()).toString());
			// Only AmsException is caught below. Any other exception propagates without deleting
			// the temporary jad or jar.
			return midletSuiteInfo;
		}
		catch (AmsException ex) {
			// Delete jad/jar file, if any
			MidletStorage.deleteJadAndJar(midletSuiteInfo);
			// Send failure notification
			int status = ex.getStatus();
			String msg = ex.getMessage();
			// Cancellation exceptions may carry no message. The user-cancelled text is substituted
			// so listeners always get one.
			if (status == 13 && msg == null) {
				msg = MidpMsg.getString("InstallProcess.promptForDownload.error.user_cancelled"); //$NON-NLS-1$
			}
			
			Logger.log("Install failed with status: "+status+" and message: "+msg);
			
			String notifyURL = ex.getNotifyURL();
			// A notify URL on the exception takes precedence over the MIDlet-Install-Notify
			// property.
			if (notifyURL == null) {
				notifyURL = (String)midletSuiteInfo.getAppProperties().get("MIDlet-Install-Notify");
			}

			fAdviser.notifyInstallFailed(status, msg);
			for (Enumeration e = fListeners.elements(); e.hasMoreElements();) {
				try {
					((IMidletSuiteInstallerListener)e.nextElement()).midletSuiteInstallFailed(status, msg, notifyURL);
				} catch (Exception ex2) {
					Logger.getDefault().log(this.getClass(), "Exception in install listener: ");
					ex2.printStackTrace();
				}
			}
			return null;
		}		
	}	
	
	/**
	 * Null or blank means the default category. Otherwise the trimmed name must be a known
	 * category or the default name; for example " Games " is stored as "Games" if known. Anything
	 * else fails with status 255.
	 */
	private void setCategory(MidletSuiteInfo midletSuiteInfo, String category) throws AmsException {
		if (category != null){			
			category = category.trim();
			if (category.length() != 0){
				if (MidletCategories.contains(category, 2)
						|| category.equals(MidletCategories.DEFAULT_CATEGORY)){
					midletSuiteInfo.setCategory(category);
				}
				else{
					throw new AmsException(255, "Invalid Group Name");
				}
			}
			else {
				midletSuiteInfo.setCategory(MidletCategories.DEFAULT_CATEGORY);
			}
		}
		else {
			midletSuiteInfo.setCategory(MidletCategories.DEFAULT_CATEGORY);
		}
	}

	/**
	 * Requires MIDlet-Name, MIDlet-Vendor and MIDlet-Version to be present, failing with status 8
	 * otherwise.
	 */
	void readAppProperties(MidletSuiteInfo midletSuiteInfo)  
		throws AmsException 
	{
		String jadFile = midletSuiteInfo.getJadFile();
		String jarFile = midletSuiteInfo.getJarFile();
		Hashtable props;

		try {
			props = PropertiesParser.parse(jadFile, jarFile);
		} catch(AmsException ex) {
			// Any parse failure becomes status 8 with no message. The original exception's message
			// is not kept.
			throw new AmsException(8);
		}
		midletSuiteInfo.setAppProperties(props);
		// Make sure MIDlet suite name, vendor and version are specified
		if (midletSuiteInfo.getSuiteName() == null) {
			throw new AmsException(8, 
				MidpMsg.getString("InstallProcess.checkPresentAndEqual.missing_manifest_attribute", "MIDlet-Name"));  //$NON-NLS-1$
		}
		if (midletSuiteInfo.getVendor() == null) {
			throw new AmsException(8, 
				MidpMsg.getString("InstallProcess.checkPresentAndEqual.missing_manifest_attribute", "MIDlet-Vendor"));  //$NON-NLS-1$
		}
		if (midletSuiteInfo.getVersion() == null) {
			throw new AmsException(8, 
				MidpMsg.getString("InstallProcess.checkPresentAndEqual.missing_manifest_attribute", "MIDlet-Version"));  //$NON-NLS-1$
		}
	}
	
	private void setSecurityDomain( MidletSuiteInfo midletSuiteInfo ) {

		MidletSuiteId id;
		
		id = new MidletSuiteId( 
				midletSuiteInfo.getSuiteName(),
				midletSuiteInfo.getVendor() );

		MidletLoader.Metadata md;
		md = MidletLoader.getMetadataClass( 
				id,
				"AMS"
				);
		md.setEntry(
				"domain",
				midletSuiteInfo.getSecurityDomain()
				);
		try {
			md.save(id);
		} catch ( IOException e ) {
			
		}
	}
	
	
	/**
	 * Perform verification of the midlet suite.
	 */
	private void verify(MidletSuiteInfo midletSuiteInfo)  
		throws AmsException 
	{
		// Check if any of the verifiers would like to verify the midlet suite.
		for (Enumeration e = fVerifiers.elements(); e.hasMoreElements();) {
			IMidletSuiteVerifier verifier = (IMidletSuiteVerifier)e.nextElement();
			verifier.verifyMidletSuite(fAdviser, midletSuiteInfo);
		}
	}

	/**
	 * The declared jar size must parse as an int. After the download, progress[0] holds the byte
	 * count and must equal that size exactly.
	 */
	private void downloadAndStoreJar(FileDownloader midletLoader, MidletSuiteInfo midletSuiteInfo) throws AmsException {
		if (!fAdviser.isOkToDownloadJarFile(midletSuiteInfo)) {
			throw new AmsException(13, MidpMsg.getString("InstallProcess.promptForDownload.error.user_cancelled")); //$NON-NLS-1$
		}
		fAdviser.notifyStateChange("Retrieving JAR...");
		// Ensure that the jar size string is valid
		int jadJarSize;
		try {
			jadJarSize = Integer.parseInt(midletSuiteInfo.getJarSize());
		} catch (NumberFormatException ex) {
			throw new AmsException(8, MidpMsg.getString("InstallProcess.fetchMidlet.error.invalid_jar_size")); //$NON-NLS-1$
		}
		// Download the jar file
		int [] progress = new int[1];
		String jarFile = null;
		try {
			jarFile = midletLoader.downloadFile(getValidatedJarURL(midletSuiteInfo), "temp", "jar", progress); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (AmsException ex) {
			// Status 9 from the downloader is reported as status 18, an invalid jar location.
			if (ex.getStatus() == 9) {
				throw new AmsException(18, MidpMsg.getString("InstallProcess.fetchJarFile.error.invalid_jar_location")); //$NON-NLS-1$
			}
			throw ex;
		}
		// The jar path is recorded before the size check, so a size mismatch still lets the
		// failure handler delete the downloaded file.
		midletSuiteInfo.setJarFile(jarFile);
		if (progress[0] != jadJarSize) {
			throw new AmsException(16, MidpMsg.getString("InstallProcess.fetchJarFile.error.jar_size_mistmatch", new Integer(jadJarSize), new Integer(progress[0]))); //$NON-NLS-1$
		}
	}

	private String getValidatedJarURL(MidletSuiteInfo midletSuiteInfo) {
		String jarURL = midletSuiteInfo.getJarURL();
		try {
			if (validateURL(jarURL)) {
				return jarURL;
			} else {
				// Create a new URL, using the jarURL, using the JAD URL as the
				// base path
				String baseURL = midletSuiteInfo.getSourceURL();
				int baseIndex = baseURL.lastIndexOf('/');
				int baseIndexBack = baseURL.lastIndexOf('\\');
				if(baseIndexBack > baseIndex) {
					baseIndex = baseIndexBack;
				}
				// A source URL with no separator gives a "file:" URL built from the jar URL alone.
				if (baseIndex == -1) {
					return "file:" + jarURL;
				}
				
				//handle relative file-paths of the format: ./ or .\
				baseURL = baseURL.substring(0, baseIndex + 1);
				String testURL = null;
				if (jarURL.indexOf("./") > -1 || jarURL.indexOf(".\\") > -1) {
					testURL = getRelativePathURL(baseURL + jarURL);
				}
				
				else {
					testURL = baseURL + jarURL;
				}
				
				if (validateURL(testURL)) {
					return testURL;
				} else {
					// Return the original URL given in the JAD file					
					return jarURL;
				}
			}
		} catch (IOException ex) {
			// Return the original URL given in the JAD file
			return jarURL;
		}
	}
	
	private String getRelativePathURL(String testURL) {
		Vector paths = new Vector();
		int c = 0;
		while(c>-1) {
			if(testURL.indexOf("/" , c ) != -1) {
				paths.addElement(testURL.substring(c, testURL.indexOf("/", c)+1));				
			}
			else {
				paths.addElement(testURL.substring(c,testURL.length()));
			}
			c = testURL.indexOf("/", c);
			if (c != -1) c++;
		}
		for(Enumeration e = ((Vector)paths.clone()).elements(); e.hasMoreElements(); ) {
			Object s = e.nextElement();
			if(((String)s).equals("./") || ((String)s).equals(".\\"))
			paths.removeElement(s);
		}
		for(Enumeration e = ((Vector)paths.clone()).elements(); e.hasMoreElements(); ) {
			Object s = e.nextElement();
			if(((String)s).equals("../") || ((String)s).equals("..\\")) {	
				try {
					paths.removeElementAt(paths.indexOf(s)-1);
				} catch (ArrayIndexOutOfBoundsException ex) {
					// A "../" with no preceding segment makes the index -1, and the input is
					// returned unchanged.
					return testURL;
				}
				paths.removeElement(s);
			}
		}
		testURL = "";
		for(int i=0;i<paths.size();i++) {
			testURL += (String)paths.elementAt(i);
		}
		return testURL;
		
	}

	// If Connector cannot open the URL, fall back to opening an input stream through FileAccess.
	private boolean validateURL(String urlTest) throws IOException {
		Connection con = null;
		try {
			con = Connector.open(urlTest);
			try {
				con.close();
			} catch (IOException ignore) {
			}
			return true;
		} catch (Exception ex) {
			try {
				con = FileAccess.getDefault().openConnection(
					urlTest, Connector.READ);
				FileAccess.getDefault().openInputStream(
					con);
				try {
					con.close();
				} catch (IOException ignore) {
				}
			} catch (Exception ex2) {
				return false;
			}
			return true;
		}		
	}

	private void handleDownloadedJadFile(String jadFile, MidletSuiteInfo midletSuiteInfo) throws AmsException {
		midletSuiteInfo.setJadFile(jadFile);
		try {
			Hashtable props = PropertiesParser.parse(jadFile);
			midletSuiteInfo.setAppProperties(props);
		} catch (IOException ex) {
			throw new AmsException(8);
		}
	}

	/**
	 * Downloads the MIDlet suite from its source URL.
	 * @param midletSuiteInfo
	 *            an instance of <code>MidletSuiteInfo</code>.
	 */
	private void fetchSuite(MidletSuiteInfo midletSuiteInfo) 
		 throws AmsException 
	{
		String sourceURL = midletSuiteInfo.getSourceURL();

		fAdviser.notifyStateChange("Retrieving: " + sourceURL); //$NON-NLS-1$

		FileDownloader midletLoader = new FileDownloader(fAdviser);
		String downloadedFile = midletLoader.downloadFile(sourceURL, "temp", "jad");

		// Check if we downloaded a JAD or JAR file
		if (ManifestUtil.manifestFromZip(downloadedFile) == null) {
			handleDownloadedJadFile(downloadedFile, midletSuiteInfo);
			// Now lets download the JAR file.
			// In this case we will store the jar file.
			downloadAndStoreJar(midletLoader, midletSuiteInfo);			
		} else {
			midletSuiteInfo.setJarFile(downloadedFile);
			// Rename the jar file to a temporary jar file
			try {
				midletSuiteInfo.setJarFile(FileAccess.getDefault().rename(downloadedFile, "temp", "jar")); 
			} catch (IOException ex) {
				throw new AmsException(12);
			}
		}
	}

	/**
	 * Determines if the RMS must be kept when one MIDLet is overwritten by another.
	 * @return true if the RMS can be kept; otherwise, false.
	 */
	private boolean mustKeepRMS(MidletSuiteInfo newMidletSuiteInfo, MidletSuiteInfo oldMidletSuiteInfo) {
		// If the signing credentials match
		if (oldMidletSuiteInfo.getKeyPrincipalName() != null && newMidletSuiteInfo.getKeyPrincipalName() != null) {
			String oldKey = (String)oldMidletSuiteInfo.getAppProperties().get("MIDlet-Jar-RSA-SHA1");
			String newKey = (String)newMidletSuiteInfo.getAppProperties().get("MIDlet-Jar-RSA-SHA1");
			if (newKey != null && oldKey != null && newKey.equals(oldKey)) {
				// Keep RMS
				return true;
			}
		}

		// Check if the source JAD files match
		if (newMidletSuiteInfo.getSourceURL().equals(oldMidletSuiteInfo.getSourceURL())) {
			return true;
		}

		// Check if the JAR locations match
		String jarURL = newMidletSuiteInfo.getJarURL();
		String oldJarURL = oldMidletSuiteInfo.getJarURL();
		if (jarURL != null && oldJarURL != null && jarURL.equals(oldJarURL)) {
			return true;
		}
		return false;
	}

	/**
	 * Checks for update from the MIDlets already installed.
	 * @return true if the MIDlet suite is being updated
	 */
	private boolean checkForUpdate(MidletSuiteInfo midletSuiteInfo, boolean ignoreVersion) throws AmsException {
		// Compare to see if version matches
		MidletSuiteInfo oldMidletSuiteInfo = MidletStorage.get(midletSuiteInfo.getSuiteName(), midletSuiteInfo.getVendor());
		if (oldMidletSuiteInfo == null) {
			// This is not an update, it's a new install.
			return false;
		}

		// Check the version: if ignoreVersion, then we always overwrite
		if (!ignoreVersion) {
			Version version = new Version(midletSuiteInfo.getVersion());
			Version oldVersion = new Version(oldMidletSuiteInfo.getVersion());
			if (version.equals(oldVersion)) {
				if (!fAdviser.isOkToUpdateSuite(midletSuiteInfo, 1)) {
					throw new AmsException(13, MidpMsg.getString("InstallProcess.promptForUpdate.error.midlet_already_installed")); //$NON-NLS-1$
				}
			} else if (version.earlierThan(oldVersion)) {
				if (!fAdviser.isOkToUpdateSuite(midletSuiteInfo, 3)) {
					throw new AmsException(13, MidpMsg.getString("InstallProcess.promptForUpdate.error.midlet_already_installed")); //$NON-NLS-1$
				}
			} else if (version.laterThan(oldVersion)) {
				if (!fAdviser.isOkToUpdateSuite(midletSuiteInfo, 2)) {
					throw new AmsException(13, MidpMsg.getString("InstallProcess.promptForUpdate.error.midlet_already_installed")); //$NON-NLS-1$
				}
			}
		}
		return true;
	}

	/**
	 * Handles overwrite and update.
	 */
	private void handleUpdate(MidletSuiteInfo newMidletSuiteInfo) throws AmsException {
		// We now have an option to keep the RMS.
		MidletSuiteInfo oldMidletSuiteInfo = MidletStorage.get(newMidletSuiteInfo.getSuiteName(), newMidletSuiteInfo.getVendor());
		
		// Keep the MIDlet in the same MIDlet group.
		newMidletSuiteInfo.setCategory(oldMidletSuiteInfo.getCategory());
		
		boolean keepRMS = mustKeepRMS(newMidletSuiteInfo, oldMidletSuiteInfo);
		// The adviser is asked only when the credentials and URLs give no reason to keep the
		// stores.
		if (!keepRMS) {
			// Call out to the client to get answer
			keepRMS = fAdviser.isOkToRetainRMS(oldMidletSuiteInfo);
		}

		if (keepRMS) {
			MidletStorage.deleteButLeaveRmsStores(oldMidletSuiteInfo, false);
		} else {
			MidletStorage.delete(oldMidletSuiteInfo, false);
		}
	}

	/**
	 * Renames the downloaded files to their persistent names.
	 */
	private void renameDownloadedFiles(MidletSuiteInfo midletSuiteInfo) throws AmsException {
		// Rename the jad and jar file to the persistent name e.g. the suite name.
		try {
			String jadFile = midletSuiteInfo.getJadFile();
			// The jad file is null when the source URL pointed straight at a jar.
			if (jadFile != null) {
				midletSuiteInfo.setJadFile(FileAccess.getDefault().rename(jadFile, midletSuiteInfo.getStorageName(), "jad")); //$NON-NLS-1$
			}
			String jarFile = midletSuiteInfo.getJarFile();
			if (jarFile != null) {
				midletSuiteInfo.setJarFile(FileAccess.getDefault().rename(jarFile, midletSuiteInfo.getStorageName(), "jar")); //$NON-NLS-1$
			}
		} catch (IOException ex) {
			throw new AmsException(12, MidpMsg.getString("FileDownloader.downloadFile.error.IOException", midletSuiteInfo.getSourceURL(), ex));  //$NON-NLS-1$
		}
	}

	/**
	 * Throws AmsException if the install is cancelled.
	 */
	private void throwExceptionIfCancelled() throws AmsException {
		if (fAdviser.isCanceled()) {
			throw new AmsException(13, MidpMsg.getString("InstallProcess.promptForDownload.error.user_cancelled")); //$NON-NLS-1$
		}
	}

	/**
	 * Registers an existing jad and jar in place, without downloading or renaming. Returns 900 on
	 * success and -1 when no jar path is given. Known install statuses are mapped to 901–911, and
	 * any other status, such as 4096–4098, is returned unchanged.
	 */
	public int attachMidletSuite(String jadFile, String jarFile, long symjadId, boolean overwrite, long midletId, boolean keepRMS) {

		MidletSuiteInfo midletSuiteInfo = new MidletSuiteInfo();
		midletSuiteInfo.markAsAttachedMidlet(symjadId);
		if(jadFile != null && jadFile.length() > 0 ) {
			midletSuiteInfo.setJadFile(jadFile);
		}
		if(jarFile == null || jarFile.length() == 0)
			return -1;
		midletSuiteInfo.setJarFile(jarFile);

		boolean isUpdating;
		try {
			readAppProperties(midletSuiteInfo);

			if (overwrite) {
				// If currently running then don't allow manual overwrite
				if (MidletSuiteLauncher.getDefault().isMidletSuiteRunning(midletSuiteInfo.getSuiteName(), midletSuiteInfo.getVendor())) {
					// A running suite is refused here rather than shut down, unlike a download
					// install.
					throw new AmsException(4096);
				}

				// Get the attached MIDlet that we are overwriting from
				MidletSuiteInfo oldMidletSuiteInfo = MidletStorage.getAttachedMidlet(midletId);
				if (oldMidletSuiteInfo == null) {
					throw new AmsException(4097);
				} else {
                	// retaining the category
                	midletSuiteInfo.setCategory(oldMidletSuiteInfo.getCategory());
				}

				if (keepRMS) {
					MidletStorage.deleteButLeaveRmsStores(oldMidletSuiteInfo, false);
				} else {
					MidletStorage.delete(oldMidletSuiteInfo, false);
				}
			} else {
				// Passing true means no adviser prompt is made, so this path works without any
				// adviser having been set.
				isUpdating = checkForUpdate(midletSuiteInfo, true);
				if (isUpdating) {
					throw new AmsException(4098);
				}
			}
			
			MidletStorage.add(midletSuiteInfo);

			for (Enumeration e = fListeners.elements(); e.hasMoreElements();) {
				try {
					((IMidletSuiteInstallerListener)e.nextElement()).midletSuiteInstalled(midletSuiteInfo, false);
				} catch (Exception ex) {
					Logger.getDefault().log(this.getClass(), "Exception in install listener: ");
					ex.printStackTrace();
				}
			}

			return 900;
			
		} catch (AmsException ex) {
			// Map install status codes to server return codes
			switch (ex.getStatus()) {
				case 3:
					return 901;

				case 8:
					return 906;

				case 13:
					return 902;

				case 15:
					return 909;

				case 16:
					return 904;

				case 17:
					return 908;

				case 18:
					return 907;

				case 19:
					return 905;

				case 20:
					return 910;

				case 21:
					return 911;
			}
	
			return ex.getStatus();
		}		
	}
	
	public void detachMidletSuite(long midletId) throws AmsException {
		MidletSuiteInfo midletSuiteInfo = MidletStorage.getAttachedMidlet(midletId);
		// Fails with 4097 when no attached suite has this id, 4096 when it is running and 12 when
		// deletion fails.
		if (midletSuiteInfo == null) {
			throw new AmsException(4097);
		}
		
		if (MidletSuiteLauncher.getDefault().isMidletSuiteRunning(midletSuiteInfo.getSuiteName(), midletSuiteInfo.getVendor())) {
			throw new AmsException(4096, "Attempt to delete running MIDlet");
		}

		// Delete MIDlet suite from storage
		if(!MidletStorage.delete(midletSuiteInfo)) {
			Logger.getDefault().log("Failed to delete midlet from MidletStorage.");
			throw new AmsException(12, "Failed to delete midlet.");
		}

		// Send suite uninstalled notification to listeners 
		for (Enumeration e = fListeners.elements(); e.hasMoreElements();) {
			try {
				((IMidletSuiteInstallerListener)e.nextElement()).midletSuiteUninstalled(midletSuiteInfo);
			} catch (Exception ex) {
				Logger.getDefault().log("Exception in install listener: ");
				ex.printStackTrace();
			}
		}
	}
}
