/*
 * Keeps a public key as raw SubjectPublicKeyInfo bytes and turns them into a java.security
 * PublicKey through the RSA KeyFactory on every getKey call, which PKCS1 makes before verifying.
 */
package com.ibm.oti.security.provider;

import com.ibm.oti.util.ASN1Exception;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

/**
 * An RSA public key, held in its DER encoding (SubjectPublicKeyInfo) as certificates and key
 * store entries carry it; it is decoded when a signature is checked with it.
 */
public class RSAPublicKey {

	private byte[] fEncoded;

	public RSAPublicKey(byte[] encoded) {
		fEncoded = encoded;
	}

	PublicKey getKey() throws ASN1Exception {
		try {
			return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(fEncoded)); //$NON-NLS-1$
		} catch (GeneralSecurityException e) {
			// Provider failures become an ASN1Exception carrying the same message.
			throw new ASN1Exception(e.getMessage());
		}
	}
}
