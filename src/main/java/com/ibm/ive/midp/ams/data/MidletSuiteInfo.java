package com.ibm.ive.midp.ams.data;

import com.ibm.ive.midp.FastVector;
import com.ibm.ive.midp.PropertiesParser;
import com.ibm.ive.midp.ams.server.MidletCategories;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class MidletSuiteInfo {
	static final String KEY_PREFIX = "MidletSuiteInfo.";
	static final String KEY_JAD_FILE = KEY_PREFIX + "jad_file";
	static final String KEY_SOURCE_URL = KEY_PREFIX + "jad_url";
	static final String KEY_JAR_FILE = KEY_PREFIX + "jar_file";
	static final String KEY_SECURITY_DOMAIN = KEY_PREFIX + "domain";
	static final String KEY_PRINCIPAL_NAME = KEY_PREFIX + "x509principal";
	static final String KEY_RECORD_ID = KEY_PREFIX + "record.ID";
	static final String KEY_CERTIFICATE_SUBJECT = KEY_PREFIX + "x509certificate.subject";
	static final String KEY_SHORTCUT_FILE = KEY_PREFIX + "shortcut_file";
	static final String KEY_ATTACHED_MIDLET_ID = KEY_PREFIX + "attached_midlet";
	static final String KEY_PUSH = KEY_PREFIX + "push";
	static final String KEY_FULL_CLASS = KEY_PREFIX + "class";
	static final String KEY_MIDLET_CATEGORY = KEY_PREFIX + "category_name";

	public static final int USER_PRIVILEGE_VALUE = 0;
	public static final int UPDATE_PRIVILEGE_VALUE = 1;
	public static final int SYSTEM_PRIVILEGE_VALUE = 2;

	// a map; the keys are Strings and the attributes Strings
	private Hashtable fProperties;
	
	// Midlet properties in app descriptor
	private Hashtable fAppProperties;

public MidletSuiteInfo(){
    fProperties = new Hashtable(20);
    fAppProperties = new Hashtable(20);
}

public MidletSuiteInfo(Hashtable properties){
    fProperties = properties;
}

public String getSuiteName(){
	return (String)fAppProperties.get("MIDlet-Name");
}
/**
 * Return the midlet's icon name,
 * or null if no icon attribute exists.
 */
public String getIcon(){
	String iconFileName = (String)fAppProperties.get("MIDlet-Icon");
	if (iconFileName == null) { // was not set, use first midlets icon
		String firstMidlet = (String)fAppProperties.get("MIDlet-1");
		int commaPos = firstMidlet.indexOf(',');
		int secondComma = firstMidlet.indexOf(',', commaPos + 1);
		
		iconFileName = firstMidlet.substring(commaPos + 1, secondComma);
	}
	// remove a leading / or \
	if (iconFileName != null){
		iconFileName = iconFileName.trim();
		if(iconFileName.length()==0){
			return null;
		}
		char firstChar = iconFileName.charAt(0);
		if(firstChar=='/' ||firstChar=='\\' ){
			return iconFileName.substring(1);
		}
	}
	return iconFileName;
}
public String getVendor(){
	return (String)fAppProperties.get("MIDlet-Vendor");
}
/**
 * Return the MIDP profile the suite requires
 */
public String getMIDPProfile(){
	return (String)fAppProperties.get("MicroEdition-Profile");
}
/**
 * Return the MIDP configuration the suite requires
 */
public String getMIDPConfiguration(){
	return (String)fAppProperties.get("MicroEdition-Configuration");
}
/**
 * Return the permissions the suite requests
 */
public String getMidletPermissions(){
	return (String)fAppProperties.get("MIDlet-Permissions");
}
public String getVersion(){
	return (String)fAppProperties.get("MIDlet-Version");
}
public String getJarSize() {
	return (String)fAppProperties.get("MIDlet-Jar-Size");
}
public String getDataSize() {
	return (String)fAppProperties.get("MIDlet-Data-Size");
}
public String getJarURL() {
	return (String)fAppProperties.get("MIDlet-Jar-URL");
}

public synchronized void writeToRecordStore(RecordStore rs) throws RecordStoreException {
	
	StringBuffer propData = new StringBuffer();
	addPropertiesToStringBuffer(propData, fProperties);
	addPropertiesToStringBuffer(propData, fAppProperties);
	
	String properties = propData.toString();
	
	if(Integer.parseInt(getRecordID())==rs.getNextRecordID()){
		rs.addRecord(properties.getBytes(),0,properties.getBytes().length);
	}
	else{
		rs.setRecord(Integer.parseInt(getRecordID()),properties.getBytes(),0,properties.getBytes().length);
	}
}

private void addPropertiesToStringBuffer(StringBuffer buffer, Hashtable props) {
	for (Enumeration keys = props.keys(); keys.hasMoreElements();) {
		String key = (String)keys.nextElement();
		String val = (String)props.get(key);
		buffer.append(key);
		buffer.append(": ");
		buffer.append(val);
		buffer.append("\n");
	}
}

public boolean isMidp10() {
	int midpVersion = 1;
	String profiles = (String)fAppProperties.get("MicroEdition-Profile");
	if (profiles != null) {
		int start = 0;
		profiles = profiles.trim();
		int end = profiles.length();
		
		while(start != -1) {
			int oldStart = start;
			start = profiles.indexOf(' ', start + 1);
			String profile = profiles.substring(oldStart, start == -1 ? end : start).trim();
			if (profile.equals("MIDP-2.0")) {
				midpVersion = 2;
				break;
			}
		}
	}
				
	return (midpVersion == 1);
}

/**
 * Return a string that can be used to uniquely identify this midlet in the storage area.
 * The storage area name is produced from the midlet name and the vendor name.
 */
public String getStorageName(){
	String name = (String)fAppProperties.get("MIDlet-Name");
	String vendor = (String)fAppProperties.get("MIDlet-Vendor");
	
	return name + '_' + vendor;
}

/**
 * Return the property <code>KEY_JAD_FILE</code>, which 
 * is the file containing the JAD file
 */
public String getJadFile(){
	return (String)fProperties.get(KEY_JAD_FILE);
}
/**
 * Return the property <code>KEY_JAR_FILE</code>, which 
 * is the file containing the JAR file
 */
public String getJarFile(){
	return (String)fProperties.get(KEY_JAR_FILE);
}


/**
 * Return the URL from where the JAD file was fetched
 */
public String getSourceURL(){
	return (String)fProperties.get(KEY_SOURCE_URL);
}

public String getRecordID(){
    return (String)fProperties.get(KEY_RECORD_ID);
}

public String getKeyPrincipalName(){
    return (String)fProperties.get(KEY_PRINCIPAL_NAME);
}



public String getSecurityDomain(){
    String domain =(String)fProperties.get(KEY_SECURITY_DOMAIN);
    if(domain==null){
    	//Assume the midlet suite is untrusted if no domain is set.
        domain = "untrusted";
    }
    return domain;
}
public String getCertificateSubject(){
	return (String)fProperties.get(KEY_CERTIFICATE_SUBJECT);
}

public Hashtable getAppProperties() {
	return fAppProperties;
}

public String[] getMIDletNames() {
	Hashtable props = getAppProperties();
	FastVector midlets = new FastVector();
	
	int key = 1;
	String value = (String)props.get("MIDlet-" + key);
	while (value != null) {		
		int comma = value.indexOf(',');
		String icon = value.substring(0, comma);
		midlets.addElement(icon);
		key++;
		value = (String)props.get("MIDlet-" + key);
	}
	
	String[] midletPaths = new String[midlets.size()];
	midlets.copyInto(midletPaths);
	
	return midletPaths;
}
/**
 * Returns the class name of the midlet at the given JAD index.
 * 
 * @param index
 * @return midlet class name, or null if there is no such entry
 */
public String getMIDletClassName(int index) {
	Hashtable props = getAppProperties();
	String value = (String)props.get("MIDlet-" + index);
	if(value != null) {		
		int comma = value.lastIndexOf(',');
		return value.substring(comma+1).trim();
	}
	else {
		return null;
	}
}
public String[] getMIDletClassNames() {
    Hashtable props = getAppProperties();
    FastVector midlets = new FastVector();
    
    int key = 1;
    String value = (String)props.get("MIDlet-" + key);
    while (value != null) {		
	int comma = value.lastIndexOf(',');
	String icon = value.substring(comma+1).trim();
	midlets.addElement(icon);
	key++;
	value = (String)props.get("MIDlet-" + key);
    }
    
    String[] midletPaths = new String[midlets.size()];
    midlets.copyInto(midletPaths);
    
    return midletPaths;
}


/**
 * @return the list of static push entries
 */
public String[] getStaticPushNames() {
	Hashtable props = getAppProperties();
	FastVector pushs = new FastVector();
	
	int key = 1;
	String value = (String)props.get("MIDlet-Push-" + key);
	while (value != null) {		
		pushs.addElement(value);
		key++;
		value = (String)props.get("MIDlet-Push-" + key);
	}
	
	String[] pushNames = new String[pushs.size()];
	pushs.copyInto(pushNames);
	
	return pushNames;
}


public void printToApplicationList(StringBuffer displayString) {
	displayString.append("  Name: ");
	displayString.append(fAppProperties.get("MIDlet-Name"));
	displayString.append("\n  Vendor: ");
	displayString.append(fAppProperties.get("MIDlet-Vendor"));
	displayString.append("\n  Version: ");
	displayString.append(fAppProperties.get("MIDlet-Version"));
	displayString.append("\n  Storage name: ");
	displayString.append(getStorageName());
	displayString.append("\n  Size: ");
	displayString.append(fAppProperties.get("MIDlet-Jar-Size"));
	displayString.append("\n  Installed From: ");
	String sourceURL = getSourceURL();
	if(sourceURL == null) {
		sourceURL = (String)fAppProperties.get("MIDlet-Jar-URL");
	}
	displayString.append(sourceURL);
	
	displayString.append("\n  MIDlets: ");
	String[] midletNames = getMIDletNames();
	for(int i=0; i<midletNames.length; i++) {
		displayString.append("\n    ");
		displayString.append(midletNames[i]);
	}
	
	displayString.append("\n");
}

public void setAppProperties(Hashtable appProperties){
    fAppProperties = appProperties;
}
public void setJadFile(String aJadFile) {
	if(aJadFile == null){
		fProperties.remove(KEY_JAD_FILE);
	}
	else{
		fProperties.put(KEY_JAD_FILE, aJadFile);
	}
}

public void setSourceURL(String aSourceURL){
	fProperties.put(KEY_SOURCE_URL, aSourceURL);
}
public void setJarFile(String aJarFile) {
	if(aJarFile == null){
		fProperties.remove(KEY_JAR_FILE);
	}
	else{
		fProperties.put(KEY_JAR_FILE, aJarFile);
	}
}

public void setKeyPrincipalName(String name){
    fProperties.put(KEY_PRINCIPAL_NAME,name);
}
public void setRecordID(String id){
    fProperties.put(KEY_RECORD_ID,id);
}
public void setSecurityDomain(String domain){
    fProperties.put(KEY_SECURITY_DOMAIN,domain);
}
public void setCertificateSubject(String aCertificateSubject){
	fProperties.put(KEY_CERTIFICATE_SUBJECT, aCertificateSubject);
}

public synchronized void writeToStream(DataOutputStream aDataOutputStream) throws
		java.io.IOException {
	// fProperties are written first, followed by fAppProperties
    aDataOutputStream.writeInt(this.fProperties.size() + this.fAppProperties.size());
	PropertiesParser.writeToStream(this.fProperties,aDataOutputStream);
    PropertiesParser.writeToStream(this.fAppProperties,aDataOutputStream);

}

public synchronized void readFromStream(DataInputStream aDataInputStream) throws IOException {
	//The strings are concatenated, then used to build a ByteArrayInputStream
	//which is parsed as properties.
	int numStrings = aDataInputStream.readInt();
	if (numStrings == 0) { // no properties, handle as if no application installed
		return;
	}
	StringBuffer buffer = new StringBuffer();
	for(int i=0; i<numStrings; i++){
		String substring = aDataInputStream.readUTF();
		buffer.append(substring);
	}
    readFromRawDataStream(new ByteArrayInputStream(buffer.toString().getBytes()));
   
}

// properties attributes come from a stream 
public void readFromRawDataStream(InputStream aDataInputStream) throws IOException {
    Hashtable attrs = PropertiesParser.parse(aDataInputStream);
    for (Enumeration en = attrs.keys(); en.hasMoreElements();) {
		String key = (String)en.nextElement();
		String val = (String)attrs.get(key);
		if(!key.startsWith(KEY_PREFIX)){
			fAppProperties.put(key, val);		
		}
		else{
			fProperties.put(key, val);
		}
	}
}
				
public boolean matches(String name, String vendor) {
	if (!getSuiteName().equals(name)) return false;
	if (vendor == null) {
		if (getVendor() == null) return true;
		return false;
	}
	return vendor.equals(getVendor());
}
public String getCategory() {
	String category = (String)fProperties.get(KEY_MIDLET_CATEGORY);
	if(category == null) {
		category = MidletCategories.DEFAULT_CATEGORY;
	}
	return category;
}
public void setCategory(String category){
	fProperties.put(KEY_MIDLET_CATEGORY, category);
}

/**
 * @return The privilege level name of this midlet suite.
 */
public String getPrivilege(){
    return (String)fProperties.get("MIDlet-Privilege");
}
/**
 * Set the MIDlet Suite's privilege.
 * 
 * @param prileveg The privilege level as an integer.
 */
public void setPrivilege(int prileveg){
    String privilege = "User";
    if(prileveg == SYSTEM_PRIVILEGE_VALUE){
        privilege = "System";
    }else if(prileveg == UPDATE_PRIVILEGE_VALUE){
        privilege = "Update";
    }else{
        privilege = "User";
    }
    fProperties.put("MIDlet-Privilege", privilege);
}

public void setShorcutFile(String shortcutFile) {
	fProperties.put(KEY_SHORTCUT_FILE, shortcutFile);
}
public String getShortcutFile() {
	return (String)fProperties.get(KEY_SHORTCUT_FILE);
}
/**
 * @return True if the midlet is explicitly attached to another midlet suite.
 */
public boolean isAttachedMidlet(){
	if(fProperties.get(KEY_ATTACHED_MIDLET_ID)!=null){
		return true;
	}
	return false;
}

/**
 * Return the ID of the midlet suite attached to this one, if present.
 * 
 * @return The ID if the attached midlet, -1 if the midlet is not attached.
 */
public long getAttachedMidletId() {
	String midletSuiteID = (String)fProperties
			.get(MidletSuiteInfo.KEY_ATTACHED_MIDLET_ID);
	if (midletSuiteID != null) {
		return Long.parseLong(midletSuiteID);
	}
	return -1;
}

/**
 * This method marks the current midlet as an attached midlet.  This only adds the parameter
 * which marks a midlet as attached.  It does not set up the attached midlet.
 * 
 * @param midletSuiteId Id of the midlet to attach
 */
public void markAsAttachedMidlet(long midletSuiteId) {	
	fProperties.put(KEY_ATTACHED_MIDLET_ID, new Long(midletSuiteId).toString());
}

public int getMidletJadIndex(String className) {
	String[] midletClassNames = getMIDletClassNames();
	 for (int i = 0; i < midletClassNames.length; i++) {
		 if (midletClassNames[i].equals(className)) {
			 return i + 1;
		 }
	 }
	 return -1;
}

}
