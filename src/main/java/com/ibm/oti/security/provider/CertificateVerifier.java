/*
 * Public entry point for checking a certificate chain. Its one method passes the chain, the
 * reference date and the usage code straight to CertificateVerifierMIDP, which does all the work
 * and throws on the first failure. The usage constants are the codes that method compares against
 * when it picks which usage bit the trusted root must have set.
 */
package com.ibm.oti.security.provider;

import java.io.IOException;
import java.util.Date;

import javax.microedition.pki.CertificateException;

/**
 * A class for verification of certificate chains
 * 
 * see verifyCertificateChain method 
 */
public class CertificateVerifier
{
	/**
	 * Usage constants
	 */
public static final int USAGE_MIDLET_SUITE_INSTALL = 1;
public static final int USAGE_SSL_SERVER_AUTH = 2;
	
/**
 * Verify a chain of certificates
 * 
 * @param chain array of certificates to verify
 * @param date use the given date as "now" when checking time validity
 * @param usage the given usage check
 * @exception CertificateException if the certificate chain fails to verify
 * @exception IOException if an I/O error occurs
 */
public static void verifyCertificateChain(X509Certificate[] chain, Date date, int usage) throws CertificateException, IOException
{	
	CertificateVerifierMIDP.verifyCertificateChain(chain, date, usage);
}

} /* end of class */
