/*
 * Verifies RSA signatures through the platform's java.security.Signature, building the algorithm
 * name from the stored digest, so "SHA1" becomes "SHA1withRSA". The stream overload decodes the
 * key through RSAPublicKey.getKey and feeds the data in 4096-byte chunks. The byte-array overload
 * wraps its data in a stream and also turns key-decoding failures into false.
 */
package com.ibm.oti.security.provider;

import com.ibm.oti.util.ASN1Exception;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.Signature;

/**
 * Checks RSA signatures of the PKCS#1 v1.5 signature scheme (RSASSA-PKCS1-v1_5) made over a
 * digest of the given algorithm ("SHA1", "MD5", ...).
 */
public class PKCS1 {

	private String fDigest;

	public PKCS1(String digest) {
		fDigest = digest;
	}

	/**
	 * Checks the signature of all bytes left in the stream, which is read to its end but not
	 * closed. A key that can't be decoded throws ASN1Exception; a signature that is malformed or
	 * made otherwise gives false.
	 */
	public boolean verifySSA_PKCS1_v15(RSAPublicKey key, InputStream input, byte[] signature) throws IOException, ASN1Exception {
		try {
			Signature verifier = Signature.getInstance(fDigest + "withRSA"); //$NON-NLS-1$
			verifier.initVerify(key.getKey());
			byte[] buffer = new byte[4096];
			int count;
			while ((count = input.read(buffer)) != -1)
				verifier.update(buffer, 0, count);
			return verifier.verify(signature);
		} catch (GeneralSecurityException e) {
			return false;
		}
	}

	public boolean verifySSA_PKCS1_v15(RSAPublicKey key, byte[] data, byte[] signature) throws IOException {
		try {
			return verifySSA_PKCS1_v15(key, new ByteArrayInputStream(data), signature);
		} catch (ASN1Exception e) {
			return false;
		}
	}
}
