package com.ibm.oti.pushregistry;

import com.ibm.ive.midp.ams.data.MidletSuiteInfo;

public class Entry {

	private String fConnectionUrl;
	private String fMidletClassName;
	private String fFilter;
	private MidletSuiteInfo fMidletSuiteInfo;
	private IPushHandler fHandler;
	/**
	 * False until setData is called.
	 */
	private boolean fHasData;
	private boolean fDynamic = false;
	private Thread thrd = null;

	/**
	 * Setup an entry from a complete string of the form
	 * <connection>,classname,filter
	 * 
	 * @param p
	 *		String to be parsed
	 * @param msi
	 *		MidletSuiteInfo for this entry.
	 */
	public Entry (String p, MidletSuiteInfo msi) {
		int t = p.indexOf (',');
		fConnectionUrl = p.substring (0, t).trim ();
		int t2 = p.indexOf (',', t+1);
		fMidletClassName = p.substring (t+1, t2). trim();
		fFilter = p.substring (t2+1).trim ();
		fMidletSuiteInfo = msi;
	}

	/**
	 * Public constructor for creating Entry's dynamically
	 * 
	 * @param connection
	 *		url
	 * @param midletClassName	
	 *		name of midlet to be launched/woken up on data arrival
	 * @param filter
	 * 		URL of senders we are interested in
	 * @param msi
	 *		MidletSuiteInfo for the midlet suite requesting this entry
	 */
	public Entry (String connection, String midletClassName, String filter, MidletSuiteInfo msi) 
	{
		// Values are stored as given, without trimming. The entry stays non-dynamic until
		// setDynamic is called.
		fConnectionUrl = connection;
		fMidletClassName = midletClassName;
		fFilter = filter;
		fMidletSuiteInfo = msi;
	}

	/**
	 * Get the URL of this push connection
	 */
	public String getConnection() {
		return fConnectionUrl;
	}
	/**
	 * Get the name of the midlet associated with this push entry
	 */
	public String getMidletClassName() {
		return fMidletClassName;
	}
	/**
	 * Get the filter string.
	 */
	public String getFilter() {
		return fFilter;
	}
	/**
	 * Any outstanding data for this push connection?
	 */
	public boolean hasData() {
		return fHasData;
	}
	/**
	 * Set whether we have data for this connection
	 */
	public void setData(boolean data) {
		fHasData = data;
	}
	/**
	 * Set whether the entry is dynamically registered from a running 
	 * midlet.  If not, this entry came from the jad.
	 *
	 * @param dynamic
	 *
	 */
	public void setDynamic(boolean dynamic) {
		fDynamic = dynamic;
	}
	/**
	 * If this entry was dynamically registered.
	 *
	 * @return true dynamically registered, false if it came from the Jad.
	 */
	public boolean isDynamic() {
		return fDynamic;
	}
	/** 
	 * Get the midlet suite info for the suite this push entry is associated with
	 */
	public MidletSuiteInfo getMidletSuiteInfo() {
		return fMidletSuiteInfo;
	}
	/** 
	 * Get the handler for this entry.
	 */
	public IPushHandler getHandler() {
		return fHandler;
	}
	/** 
	 * Set the handler for this entry.
	 */
	public void setHandler(IPushHandler ph) {
		fHandler = ph;	
	}
	/** 
	 * Get the thread for this entry.
	 */
	public Thread getThread() {
		return thrd;	
	}
	/** 
	 * Set the thread for this entry.
	 */
	public void setThread(Thread h) {
		thrd = h;
	}
	
}
