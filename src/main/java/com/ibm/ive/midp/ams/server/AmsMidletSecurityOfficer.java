/*
 * Checks a MIDlet jar against signing attributes. verify tries the numbered certificate chains in
 * the attributes until one passes chain verification, then checks the jar's RSA-SHA1 signature
 * with the first certificate of that chain and returns the chain's last certificate. main runs
 * verify on two files named on the command line, and getSecurityDomain maps a principal to its
 * protection domain in the system keystore.
 */
package com.ibm.ive.midp.ams.server;

import com.ibm.ive.midp.MidpMsg;
import com.ibm.ive.midp.PropertiesParser;
import com.ibm.oti.security.midp.KeyStore;
import com.ibm.oti.security.provider.CertificateVerifier;
import com.ibm.oti.security.provider.PKCS1;
import com.ibm.oti.security.provider.RSAPublicKey;
import com.ibm.oti.security.provider.X500Principal;
import com.ibm.oti.security.provider.X509Certificate;
import com.ibm.oti.util.ASN1Exception;
import com.ibm.oti.util.BASE64Decoder;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.pki.CertificateException;

/**
 * 
 * Checks java jar files and properties for signatures and certificates.
 */
public class AmsMidletSecurityOfficer {


	/**
	 * Verifies the jar named by the second argument against the attributes
	 * named by the first argument.
	 */
	public static void main(String[] args) throws Exception {
		// Expects the attributes file path, then the jar path; with no arguments, reading args[0]
		// throws before anything is opened.
		InputConnection properties = (InputConnection)Connector.open("file:" +args[0]);
		Hashtable ht = PropertiesParser.parse(args[0]);
		InputConnection jar = (InputConnection)Connector.open("file:" +args[1]);
		verify(ht, jar.openInputStream());
		properties.close();
		jar.close();
	}
	
	/**
	 * Verify the signature of a file
	 * 
	 * @param attributes - attributes holding the certificate chains and
	 * the jar signature.
	 * @param input - The contents of the file
	 * @return the last certificate of the verified chain
	 */
	public static X509Certificate verify(Hashtable attributes, InputStream input)  
		throws CertificateException, IOException, SecurityException {
	    X509Certificate[] certificateChain = null;
	    // counter numbers the chain being tried. The first chain that verifies ends the search,
	    // and only the first failure is kept, to be reported if no chain succeeds.
	    int counter = 1;
	    RuntimeException heldCertificateException = null;
	    while (true) {
	        certificateChain = null;
	        try {
				int certificateInChain = 1;
				
				// Counts consecutive entries for this chain: with MIDlet-Certificate-1-1 and -1-2
				// present, the loop stops at 3 and the decrement gives 2. A gap ends the count, so
				// any entries after it are ignored.
				while (attributes.get("MIDlet-Certificate-" + counter + "-" + certificateInChain) != null)
					certificateInChain++;
				certificateInChain--;
				
				// A chain number with no first certificate ends the search with certificateChain
				// still null, so chains after a missing number are never tried.
				if (certificateInChain == 0)
					break;
				
				certificateChain = new X509Certificate[certificateInChain];
				
				for (int i = 0; i < certificateChain.length; i++)
					certificateChain[i] =
						X509Certificate.certificateFromASN1Object
							(BASE64Decoder.decode
								(((String) attributes.get(
									"MIDlet-Certificate-" + counter + "-" + (i + 1))).getBytes()));

				// Only the subject of certificate 0 is checked against disabled keys; code 14 is
				// passed along with the exception.
				if (KeyStoreHandler.isDisabled(certificateChain[0].getSubject()))
					throw new CertificateException(MidpMsg.getString(
						"Disabled.keyMessage"),
						null, (byte) 14);
											
				// The chain is checked against the current time; returning without an exception
				// accepts it, and the loop ends with the chain set.
				CertificateVerifier.verifyCertificateChain(certificateChain, 
					new Date(System.currentTimeMillis()),
					1);
				break;
			} catch (CertificateException ce) {
				// Both exception types fit in a RuntimeException, so they are unchecked here. The
				// failed chain is dropped and the next number is tried.
				if (heldCertificateException == null)
					heldCertificateException = ce;
				certificateChain = null;
			} catch (SecurityException ex) {
				if (heldCertificateException == null)
					heldCertificateException = ex;
				certificateChain = null;
			}
			counter++;
		}
		
		// A null chain means none verified: the first held failure is rethrown, or if no chain
		// existed at all, a no-chain SecurityException is raised.
		if (certificateChain == null){
            if (heldCertificateException instanceof CertificateException)
                throw (CertificateException)(heldCertificateException);
            else if (heldCertificateException instanceof SecurityException)
                throw (SecurityException)(heldCertificateException);
			else
                throw new SecurityException(MidpMsg.getString("AmsMidletSecurityOfficer.verify.error.no_certificate_chain"));
        }
        
        String encodedHash = (String)attributes.get("MIDlet-Jar-RSA-SHA1");
        
        if (encodedHash == null)
            throw new SecurityException (MidpMsg.getString("AmsMidletSecurityOfficer.verify.error.no_hash_value"));
        
        byte[] jarHash = BASE64Decoder.decode(encodedHash.getBytes());
        PKCS1 verifier = new PKCS1("SHA1");
        
        try {
            // The signature is checked over the input stream with SHA1 and the public key of
            // certificate 0, the same certificate whose subject was checked above.
            if (!verifier.verifySSA_PKCS1_v15(
                new RSAPublicKey(
                    certificateChain[0].getPublicKey()), input, jarHash))
                throw new SecurityException (MidpMsg.getString("AmsMidletSecurityOfficer.verify.error.incorrect_jar_signature"));
        } catch (ASN1Exception e) {
            throw new SecurityException (MidpMsg.getString("AmsMidletSecurityOfficer.verify.error.error_reading_certificate"));
        }

        // Returns the last certificate of the accepted chain, not the signing certificate at index
        // 0.
        return certificateChain[certificateChain.length - 1];
	}


	/**
	 * Looks up the protection domain of the given principal in the system
	 * keystore, or "untrusted" when it has no entry there.
	 */
	public static String getSecurityDomain(X500Principal p) {
		KeyStore.Entry entry = KeyStore.getSystemKeyStore().getEntry(p);
		if (entry != null){
			return entry.getProtectionDomain();
		}
		// A principal with no keystore entry gets the fixed domain name untrusted.
		return "untrusted";
	}
}
