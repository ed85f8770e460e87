/*
 * Keeps one table of push registrations keyed by connection string, shared by the install, launch
 * and client-request paths. initialize() hooks the registry into the installer and launcher;
 * installs are verified and then register each suite's static push entries, while clients add
 * dynamic connections and alarms through requests. Each entry gets a handler from the factory
 * picked by the trimmed text before the first colon, so a protocol's factory must be registered
 * before any entry using it can be added. Launching a MIDlet for an entry stops that MIDlet's
 * handlers, and its shutdown restarts them after a delay. Uninstall removes both static and
 * dynamic entries of the suite.
 */
package com.ibm.oti.pushregistry;

import com.ibm.ive.midp.FastVector;
import com.ibm.ive.midp.MidletEntity;
import com.ibm.ive.midp.MidpMsg;
import com.ibm.ive.midp.ams.AmsException;
import com.ibm.ive.midp.ams.core.IInstallAdviser;
import com.ibm.ive.midp.ams.core.IMidletSuiteInstallerListener;
import com.ibm.ive.midp.ams.core.IMidletSuiteLauncherListener;
import com.ibm.ive.midp.ams.core.IMidletSuiteVerifier;
import com.ibm.ive.midp.ams.data.MidletSuiteInfo;
import com.ibm.ive.midp.ams.server.ClientRegistry;
import com.ibm.ive.midp.ams.server.MidletStorage;
import com.ibm.ive.midp.ams.server.MidletSuiteInstaller;
import com.ibm.ive.midp.ams.server.MidletSuiteLauncher;
import com.ibm.ive.midp.ams.ui.MessagePrompt;
import com.ibm.oti.multimidlet.BaseEntity;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.AlertType;

public class PushRegistry implements IMidletSuiteLauncherListener, IMidletSuiteInstallerListener, IMidletSuiteVerifier{	
	private static PushRegistry gDefault;
	
	/**
	 * Maps a connection string to its Entry, so there is at most one entry per connection; the
	 * thread started by midletShuttingDown reads it without holding the registry lock.
	 */
	Hashtable fEntriesByConnection = new Hashtable();
	
	/**
	 * Maps a protocol name to its IPushHandlerFactory; a later registration for the same protocol
	 * replaces the earlier one.
	 */
	private Hashtable fHandlerFactories = new Hashtable();
	
	public static synchronized PushRegistry getDefault(){
		if(gDefault == null){
			gDefault =new PushRegistry();
		}
		return gDefault;
	}
	
	/**
	 * Adding the registry as a verifier makes verifyMidletSuite run during every install, before
	 * midletSuiteInstalled registers the suite's entries.
	 */
	public synchronized void initialize(){
		MidletSuiteInstaller.getDefault().addVerifier(this);
		MidletSuiteInstaller.getDefault().addListener(this);
		MidletSuiteLauncher.getDefault().addListener(this);
	}
	
	public synchronized void shutdown(){
		MidletSuiteInstaller.getDefault().removeVerifier(this);
		MidletSuiteInstaller.getDefault().removeListener(this);		
		MidletSuiteLauncher.getDefault().removeListener(this);
	}
	
	
	public synchronized String getFilter(String connection){
		Entry entry = (Entry) fEntriesByConnection.get(connection);
		if(entry == null) return null;
		return entry.getFilter();
	}
	public synchronized String getMIDletClassName(String connection){		
		Entry entry = (Entry) fEntriesByConnection.get(connection);
		if(entry == null) return null;
		return entry.getMidletClassName();
	}
	
	/**
	 * The alarm key is the requester id followed by the class name, so requester 7 and "Foo" give
	 * "7Foo"; the first alarm creates the entry and its handler directly, and later alarms for the
	 * same key reuse that handler.
	 */
	public long registerAlarm(String midletClassName, long alarmTime, int requester) throws AmsException, ConnectionNotFoundException{
		String connection = new StringBuffer(String.valueOf(requester)).append(midletClassName).toString();
		Entry entry = (Entry)fEntriesByConnection.get(connection);
		PushAlarmHandler handler;
		if (entry == null){
			MidletSuiteInfo midletSuiteInfo = getMidletSuiteInfo(requester);
			entry = new Entry(connection, midletClassName, null, midletSuiteInfo);
			handler = new PushAlarmHandler();
			entry.setHandler(handler);
			registerConnection(entry);
		}else{
			handler = (PushAlarmHandler)entry.getHandler();
		}
		// The value returned by restart is sent back to the client as text by PushRegistryCommand.
		return handler.restart(alarmTime);
	}	
	/**
	 * Dynamic registration refuses a connection that is already in the table; the handler may be
	 * null when no factory exists, which the entry overload turns into
	 * ConnectionNotFoundException.
	 */
	public void registerConnection(String connection, String midlet, String filter, int requester)
		throws IOException, ClassNotFoundException, AmsException, ConnectionNotFoundException{		
		if(fEntriesByConnection.get(connection) != null){
			throw new IOException(new StringBuffer("Connection ").append(connection).append(" is in use").toString());
		}
		Entry entry = new Entry(connection, midlet, filter, getMidletSuiteInfo(requester));
		entry.setHandler(getHandler(connection));
		entry.setDynamic(true);
		registerConnection(entry);
	}
	
	/**
	 * A null handler means no factory matched the protocol; for socket connections an error prompt
	 * is opened on the current display first, and any failure to open it is ignored.
	 */
	public void registerConnection(Entry entry) throws AmsException, ConnectionNotFoundException {
		IPushHandler handler = entry.getHandler();
		if (handler == null){
			if (entry.getConnection().startsWith("socket")) {
				MessagePrompt prompt = MessagePrompt.createOkMessagePrompt(MidpMsg.getString("MidletList.launchMidlet.error.title"), MidpMsg.getString("PushRegistry.appAutoInvocationError"), AlertType.ERROR);
				try {
					MidletEntity baseentity = (MidletEntity)BaseEntity.getCurrentBaseEntity();
					prompt.open(baseentity.getCurrentDisplay());
				} catch (Exception e) { }						
			}
			throw new ConnectionNotFoundException(entry.getConnection());
		}
		// A connection that is already present is silently kept, and the new entry is dropped
		// without an error.
		if (fEntriesByConnection.get(entry.getConnection()) != null) return;
		fEntriesByConnection.put(entry.getConnection(), entry);
		handler.register(entry);
		// Static entries start listening at once; dynamic entries are only registered here and are
		// started later by the thread in midletShuttingDown.
		if(!entry.isDynamic()) handler.start(entry);			
	}
	
	public synchronized boolean unregisterConnection(String connection){
		// The entry is removed from the table before its handler is stopped and unregistered;
		// false is returned when nothing was registered under this connection.
		Entry entry = (Entry)fEntriesByConnection.remove(connection);
		if(entry == null) return false;
		entry.getHandler().stop(entry);
		entry.getHandler().unregister(entry);
		return true;
	}
	
	/**
	 * A missing handler aborts the loop with AmsException code 0, and entries registered earlier
	 * in the loop stay registered.
	 */
	public void registerMidletSuite(MidletSuiteInfo msInfo) throws AmsException{
		String[] pushInfo = msInfo.getStaticPushNames();
		for (int i = 0; i < pushInfo.length; i++) {
			Entry entry = new Entry(pushInfo[i], msInfo);
			entry.setHandler(getHandler(pushInfo[i]));
			try {
				registerConnection(entry);
			} catch (ConnectionNotFoundException e) {
				e.printStackTrace();
				throw new AmsException(0,e.getMessage());
			}
		}		
	}
	
	/**
	 * Entries are later matched to suites by comparing with this object by reference, not by name.
	 */
	private MidletSuiteInfo getMidletSuiteInfo(int requester){
		String[] nameAndVendor = (ClientRegistry.getDefault()).getNameAndVendorByRemoteID(requester);		
		MidletSuiteInfo midletSuiteInfo = (MidletSuiteInfo)MidletStorage.get(nameAndVendor[0], nameAndVendor[1]);
		return midletSuiteInfo;
	}
	
	public synchronized String[] listConnections(boolean available, int requester){
		MidletSuiteInfo midletSuiteInfo = getMidletSuiteInfo(requester);		
		FastVector suiteConnections = new FastVector(fEntriesByConnection.size() );
		Enumeration iter = fEntriesByConnection.elements();
		while(iter.hasMoreElements()){
			Entry entry = (Entry)iter.nextElement();
			// Skips entries with no connection, entries of other suites, and, when available is
			// true, entries with no pending data.
			if(entry.getConnection() == null || midletSuiteInfo != entry.getMidletSuiteInfo() || available && !entry.hasData()) continue;
			suiteConnections.addElement(entry.getConnection());
		}
		String[] connections = new String[suiteConnections.size()];
		suiteConnections.copyInto(connections);
		return connections;
	}
	
	/**
	 * Every entry of the same suite and MIDlet class, this one included, has its handler stopped
	 * before the launch, which passes the connection to the launcher.
	 */
	public synchronized void runMidlet(Entry entry, String connection){	
		Enumeration iter = fEntriesByConnection.elements();
		while (iter.hasMoreElements()){
			Entry connectionEntry = (Entry)iter.nextElement();
			if(connectionEntry.getMidletSuiteInfo() == entry.getMidletSuiteInfo() && connectionEntry.getMidletClassName().equals(entry.getMidletClassName()))
				connectionEntry.getHandler().stop(connectionEntry);
		}
		MidletSuiteLauncher.getDefault().launchMidletSuite(entry.getMidletSuiteInfo(), entry.getMidletClassName(), connection);
	}
		
	//Ams listener part
	public boolean midletSuiteLaunching(String suiteName, String vendorName) {
		return true;	
	}	
	public void midletPaused(String suiteName, String vendorName, String className){
	}	
	public void midletResumed(String suiteName, String vendorName, String className) {
	}	
	public void midletLaunched(String suiteName, String vendorName, String className) {
	}	
	public void midletSuiteShuttingDown(String suiteName, String vendorName) {
	}
	
	public void midletSuiteExit(String suiteName,String vendorName){		
	}	
	public boolean midletLaunching(String suiteName, String vendorName, String className) {
	    return true;
	}
	/**
	 * Only the creation of the thread is synchronized; after sleeping 2 seconds it starts the
	 * handlers of all entries whose suite name, vendor and class match, static and dynamic alike.
	 */
	public synchronized void midletShuttingDown(final String suiteName, final String vendorName, final String className) {
		Thread startThread = new Thread(){
			public void run(){
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
				}
				Enumeration enuEntries = fEntriesByConnection.elements();
				while(enuEntries.hasMoreElements()){
					Entry entry = (Entry)enuEntries.nextElement();
					MidletSuiteInfo entryInfo = entry.getMidletSuiteInfo();
					if(suiteName.equals(entryInfo.getSuiteName()) && vendorName.equals(entryInfo.getVendor()) && className.equals(entry.getMidletClassName())){					
						entry.getHandler().start(entry);
					}
				}				
			}
		}; startThread.start();
	}
	public void midletSuiteUnresponsive(String suiteName, String vendorName) {
	}	
	
	//MidletSuiteInstallerListener part
	public void midletSuiteInstallFailed(int errorCode, String suiteName, String vendorName){
	}
	/**
	 * A registration failure is only printed, so the install stays in place even when its push
	 * entries were not all registered.
	 */
	public void midletSuiteInstalled(MidletSuiteInfo info, boolean needsRestart) {
        try{
        	registerMidletSuite(info);
        }catch (AmsException e){
        	e.printStackTrace();
        }
    }
    public void midletSuiteUninstalled(MidletSuiteInfo info) {
		String[] pushInfo = info.getStaticPushNames();
		for (int i = 0; i < pushInfo.length; i++) {
			String connection = pushInfo[i].substring(0, pushInfo[i].indexOf(','));
			unregisterConnection(connection);		
		}
		unregisterDynamicConnection(info);
	}
    
	private void unregisterDynamicConnection(MidletSuiteInfo info) {
		Enumeration iter = fEntriesByConnection.elements();
		while(iter.hasMoreElements()){
			Entry entry = (Entry)iter.nextElement();
			if (info == entry.getMidletSuiteInfo() && entry.isDynamic()){
				unregisterConnection(entry.getConnection());
			}
		}
	}
	
	
	
	public void verifyMidletSuite(IInstallAdviser adviser, MidletSuiteInfo info) throws AmsException {
		String notifyUrl = (String)info.getAppProperties().get("MIDlet-Install-Notify");
		String[] midletClassNames = info.getMIDletClassNames();
		String[] pushInfo = info.getStaticPushNames();
		for (int i = pushInfo.length; i-- > 0;){
			String push = pushInfo[i];
			int colonIndex = push.indexOf(':');
			if(fHandlerFactories.get(push.substring(0, colonIndex).trim()) == null)
				throw new AmsException(21, 
								MidpMsg.getString("InstallProcess.checkTrustedMidletSuite.error.ConnectionNotFoundException"), notifyUrl);
			int commaIndex = push.indexOf(',');
			String connection = push.substring(0, commaIndex).trim();
			if(fEntriesByConnection.get(connection) != null)
				throw new AmsException(21, 
								MidpMsg.getString("InstallProcess.checkTrustedMidletSuite.error.ConnectionAlreadyExists"), notifyUrl);
			// Moves past the first comma so the MIDlet name runs up to the next comma.
			commaIndex++;			
			String midlet = push.substring(commaIndex, push.indexOf(',', commaIndex)).trim();
			int midletClassIndex = midletClassNames.length;
			// Searches backwards, and the index ends at -1 when no class name matches.
			while (midletClassIndex-- > 0){
				if(midletClassNames[midletClassIndex].equals(midlet))
					break;
			}
			if(-1 == midletClassIndex)
				throw new AmsException(21, 
						MidpMsg.getString("InstallProcess.checkTrustedMidletSuite.error.ClassNotFoundException"), notifyUrl);
		}				
	}
	
	/**
	 * Returns null when the connection has no colon or no factory is registered for its protocol.
	 */
	public IPushHandler getHandler(String connection){		
		int colonIndex = connection.indexOf(':');
		IPushHandler handler = null;
		if(-1 != colonIndex){
			IPushHandlerFactory factory = (IPushHandlerFactory)fHandlerFactories.get(connection.substring(0, colonIndex).trim());
			if (factory != null) handler = factory.getHandler();
		}
		return handler;
	}	
	public void registerHandlerFactory(String protocol,
			IPushHandlerFactory factory) {
		fHandlerFactories.put(protocol, factory);
	}
}
