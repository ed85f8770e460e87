/*
 * Checks an X.509 chain ordered from the end-entity certificate at index 0 toward the root. The
 * chain is anchored on a system KeyStore entry, looked up by the last certificate's subject when
 * that certificate is self-signed, or by its issuer otherwise. That entry supplies the trusted
 * root key, its usage bits and its validity window. Each certificate below the root then has its
 * issuer name matched, its RSA signature checked with the next key up and its own dates checked.
 * Every failure goes through throwNewCertificateException, which always throws, so nothing after
 * it in the same branch runs.
 */
package com.ibm.oti.security.provider;

import com.ibm.oti.security.midp.KeyStore;
import com.ibm.oti.util.Util;

import java.io.IOException;
import java.util.Date;

import javax.microedition.pki.CertificateException;

/**
 * A class for verification of certificate chains
 * 
 * see verifyCertificateChain method 
 */
public class CertificateVerifierMIDP
{

public static void verifyCertificateChain(X509Certificate[] chain, Date date, int usage) throws CertificateException, IOException
{	
	RSAPublicKey rootKey = null;

	KeyStore ks = KeyStore.getSystemKeyStore();
	// The chain must be non-empty; an empty array fails here with an index exception before any
	// check is made.
	X500Principal rootDN = getSubject(chain[chain.length - 1]);
	int chainlen;
	KeyStore.Entry storeEntry;	
	// A last certificate whose subject equals its issuer is treated as the supplied root and left
	// out of the loop, so its own dates are never checked; the store entry's window is used
	// instead.
	if ( rootDN.equals(getIssuer(chain[chain.length - 1])))
	{
		/* root certificate supplied in chain */
		chainlen = chain.length - 1;

		/* The supplied self-signed root is not verified through an
		 *  issuer chain; its public key is byte-matched against the
		 *  key of the certificate on the device instead.
		 */

		// get Keystore entry
		storeEntry = ks.getEntry(rootDN);

		if (storeEntry == null)
		{
			throwNewCertificateException("certificate chain root is not a trusted Certificate Authority", chain[chain.length-1], (byte) 4);
		}
		else 
		{
			// get the public key from the signer of the certificate 
			rootKey = storeEntry.getPublicKey();
					
			// the supplied root must carry the same public key as the entry on the device
			byte [] rootKeyBytes1 = storeEntry.getPublicKeyBytes();
			byte [] rootKeyBytes2 = chain[chain.length - 1].getPublicKey();
			if (! Util.equals(rootKeyBytes1, rootKeyBytes2))
			{
				throwNewCertificateException("root certificate public key does not match certificate public key on device for " + "\"" + rootDN + "\"", null, (byte) 4);
			}
		}
	}

	else // root of chain is not supplied
	{
		// Every supplied certificate goes through the loop, and the last one is checked against
		// the store entry named by its issuer.
		chainlen = chain.length;
		
		rootDN = getIssuer(chain[chain.length - 1]);

		// get Keystore entry
		storeEntry = KeyStore.getSystemKeyStore().getEntry(rootDN);
		
		// throwNewCertificateException never returns, so a null entry cannot reach getPublicKey
		// below.
		if (storeEntry == null)
			throwNewCertificateException("certificate chain root is not a trusted Certificate Authority", chain[chain.length-1], (byte) 4);
			        
		// get the public key from the signer of the certificate 
		rootKey = storeEntry.getPublicKey();					

	} // end clause - root of chain is not supplied

	// check root authorization bit		
	if (usage==CertificateVerifier.USAGE_SSL_SERVER_AUTH)
	{
		// Server authentication needs bit 1 of the entry's usage and suite installation needs bit
		// 2; any other usage value skips this check.
		if ((storeEntry.getUsage() & 1) == 0)
			throwNewCertificateException("certificate chain root is not valid for this use", chain[chain.length-1], (byte) 4);
	}
	else if (usage==CertificateVerifier.USAGE_MIDLET_SUITE_INSTALL)
	{
		if ((storeEntry.getUsage() & 2) == 0)
			throwNewCertificateException("certificate chain root is not valid for this use", chain[chain.length-1], (byte) 4);
	}

	// check root validity times
	long currentTime = date.getTime();
	// The window comes from the store entry, not from the root certificate, and both bounds count
	// as valid.
	if ((currentTime < storeEntry.getValidFrom()) ||
		(currentTime > storeEntry.getValidTo()))
	{
		String dateString = new StringBuffer("(").append(date.toString()).append(";").append(new Date(storeEntry.getValidFrom()).toString()).append("-").append(new Date(storeEntry.getValidTo()).toString()).append(")").toString();
		throwNewCertificateException(new StringBuffer("root certificate has expired").append(dateString).append(": ").append(rootDN).toString(), null, (byte) 3);
	}

	// verify the chain itself
	RSAPublicKey issuerKey;
	X500Principal issuerDN;
	for (int i=0; i < chainlen; i++) 
	{
		// With three certificates ending in a self-signed root, chainlen is 2: at i = 0 the key
		// and subject of chain[1] are used, and at i = 1 the store's root key and rootDN are used.
		if (i < (chainlen-1)) 
		{
			// Intermediate keys come from the chain itself and rest on chain[i+1] being verified
			// against its own issuer in the next pass.
			issuerKey = new RSAPublicKey(chain[i+1].getPublicKey());
			issuerDN = getSubject(chain[i+1]);						
		}
		else {
			issuerKey = rootKey;
			issuerDN = rootDN;
		}

		// check issuer of certificate is the same as the subject of certificate i+1 
		if (! issuerDN.equals(getIssuer(chain[i])))
		{
			throwNewCertificateException("issuer of certificate not in chain", chain[i], (byte) 11);
		}

		verifyCertificateSignature(issuerKey, chain[i]);

		// Dates are checked only after the signature has passed.
		chain[i].checkValidity(date);

	}
}


/**
 * Always throws, carrying the message, the offending certificate or null, and a status byte.
 */
private static void throwNewCertificateException(String detailMessage, X509Certificate certificate, byte status) throws CertificateException
{
	throw new CertificateException(detailMessage, certificate, status);
}


private static X500Principal getSubject(X509Certificate cert)
{
	// A new principal is built on each call, so names are compared with equals, never by identity.
	X500Principal subject = new X500Principal(cert.getSubject());
	return subject;
}


private static X500Principal getIssuer(X509Certificate cert)
{
	X500Principal issuer = new X500Principal(cert.getIssuer());	
	return issuer;
}


private static void verifyCertificateSignature(RSAPublicKey issuerKey, X509Certificate subject) throws CertificateException
{
	String algName = subject.getSigAlgName();
	// Only names ending in withRSA are accepted; any other algorithm fails with a different status
	// byte than a bad signature.
	if (algName.endsWith("withRSA")) 
	{
		try
		{
			// The text before "with" names the digest, e.g. SHA1withRSA gives SHA1.
			String digestAlg = algName.substring(0, algName.indexOf("with"));
			PKCS1 pkcs1 = new PKCS1(digestAlg);
			if (!pkcs1.verifySSA_PKCS1_v15(issuerKey, subject.getTBSCertificate(), subject.getSignature()))
				throwNewCertificateException("Verification failed", subject, (byte) 14);
		}
		catch (IOException ioe)
		{
			// An IOException during verification is reported exactly like a signature mismatch.
			throwNewCertificateException("Verification failed", subject, (byte) 14);
		}
	}
	else
	{
		// only RSA signatures are supported
		throwNewCertificateException("Verification failed", subject, (byte) 9);		
	}
}


} /* end of class */
