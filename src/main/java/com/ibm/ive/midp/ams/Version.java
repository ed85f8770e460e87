package com.ibm.ive.midp.ams;

/**
 * The Version class encapsulates a version, and is especially geared towards Midlet versions.
 * So, the necessary version comparison operations are provided.
 * 
 *
 */
public class Version {
	/**
	 * Always 3, taken from getNumTokens, and fTokens always has this many entries.
	 */
	private int fNumTokens;
	private int[] fTokens;

	/**
	 * Allocate a new Version for the specified version string.
	 * 
	 * @param versionString the version string
	 */	
	public Version(String versionString) {
		// This must come before initialize, which sizes fTokens from it. An override runs before
		// the subclass's own fields are set.
		fNumTokens = getNumTokens();
		initialize(versionString);
	}

	/**
	 * Get the version string as an expanded string.
	 *  
	 * Given the version string "1.2.333", the expanded string
	 * returned from this method would yield the string "0001.0002.0333".
	 *  
	 * @return the version string as an expanded string
	 */
	public String asExpandedString() {
		StringBuffer buf = new StringBuffer();
		for(int i = 0; i < fNumTokens; i++) {
			// Zero padding to 4 digits makes string order match numeric order, e.g. "1.10" gives
			// 0001.0010.0000, which sorts after 0001.0009.0000. This holds only for tokens from 0
			// to 9999.
			buf.append(padLeft(Integer.toString(fTokens[i]), '0', 4));
			if(i + 1 < fNumTokens)
				buf.append("."); //$NON-NLS-1$
		}
		return buf.toString();
	}

	/**
	 * Get the version string as an integer array.
	 * 
	 * @return the version string as an integer array.
	 */
	public int[] asIntArray() {
		// Returns the internal array itself, so changes made by the caller alter this Version.
		return fTokens;
	}
	
	/**
	 * Test if this version is earlier than the specified version.
	 * 
	 * @param otherVersion the other version to compare to.
	 * @return <code>true</code> if this version is earlier, or <code>false</code> otherwise.
	 */
	public boolean earlierThan(Version otherVersion) {
		// Missing tokens count as 0, so "1.2" is neither earlier nor later than "1.2.0".
		if(asExpandedString().compareTo(otherVersion.asExpandedString()) < 0)
			return true;
		return false;
	}
	
	/**
	 * Test if this version is equal to the specified version.
	 * 
	 * @param otherVersion the other version to compare to.
	 * @return <code>true</code> if the other version is the same, or <code>false</code> otherwise.
	 */
	public boolean equals(Version otherVersion) {
		// This overloads rather than overrides Object.equals, so equals(Object) and hash-based
		// collections still use identity.
		int[] otherVersionTokens = otherVersion.asIntArray();
		for(int i = 0; i < fNumTokens; i++) {
			if(fTokens[i] != otherVersionTokens[i])
				return false;
		}
		return true;
	}
	
	/**
	 * Test if this version is equal to the specified version.
	 * 
	 * @param otherVersionString the other version string to compare to.
	 * @return <code>true</code> if the other version is the same, or <code>false</code> otherwise.
	 */
	public boolean equals(String otherVersionString) {
		// Parses the string, so it throws for any string the constructor would reject.
		return equals(new Version(otherVersionString));
	}

	/**
	 * Get the number of tokens in the version. 
	 * 
	 * @return the number of tokens in the version.
	 */
	public int getNumTokens() {
		return 3;
	}

	void initialize(String versionString) {
		fTokens = new int[fNumTokens];
		for(int i = 0; i < fNumTokens; i++)
			fTokens[i] = 0;
		// Null or blank input leaves 0.0.0.
		if(versionString == null || versionString.trim().length() == 0)
			return;
		fTokens = getTokens(versionString, fNumTokens);
	}
	
	/**
	 * Test if this version is later than the specified version.
	 * 
	 * @param otherVersion the other version to compare to.
	 * @return <code>true</code> if this version is later, or <code>false</code> otherwise.
	 */
	public boolean laterThan(Version otherVersion) {
		if(asExpandedString().compareTo(otherVersion.asExpandedString()) > 0)
			return true;
		return false;
	}
	
	/**
	 * Never truncates: a value already padSize characters or longer is returned unchanged.
	 */
	String padLeft(String val, char ch, int padSize) {
		StringBuffer buf = new StringBuffer(val);
		int needToPad = padSize - buf.length();
		for(int i = 0; i < needToPad; i++)
			buf.insert(0, ch);
		return buf.toString();
	}
	
	int[] getTokens(String version, int maxNumTokens) {
		// Tokens are assumed to be seperated by a '.'
		int tokenCount = 0;
		int[] tokens = new int[maxNumTokens];
		String tokenValue = "";
		String delimeter = ".";
		int length = version.length();
		char ch;
		for(int i = 0; i < length; i++) {
			ch = version.charAt(i);
			if(ch == delimeter.charAt(0)) {
				if(tokenCount < maxNumTokens)
					tokens[tokenCount] = Integer.parseInt(tokenValue);
				tokenCount++;
				tokenValue = "";
				continue;
			}
			tokenValue = new StringBuffer(tokenValue).append(ch).toString();
		}
		
		// The last token goes in its own position; any overflow falls into the last slot
		if(tokenValue.length() > 0)
			tokens[tokenCount < maxNumTokens ? tokenCount : maxNumTokens-1] = Integer.parseInt(tokenValue);
		
		return tokens;
	}
}
