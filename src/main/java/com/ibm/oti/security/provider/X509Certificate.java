/*
 * Adapts a java.security X.509 certificate to the MIDP Certificate interface. The static factory
 * parses DER bytes with the platform CertificateFactory. Failures anywhere are reported as
 * javax.microedition.pki.CertificateException with a status byte. getName rebuilds names from the
 * RFC 2253 form so they read in certificate order, the form X500Principal values hold.
 */
package com.ibm.oti.security.provider;

import java.io.ByteArrayInputStream;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.util.Date;

import javax.microedition.pki.Certificate;
import javax.microedition.pki.CertificateException;
import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

/**
 * An X.509 certificate, read from its DER encoding. Subject and issuer are given as
 * ';'-separated attributes in the order of the certificate, e.g. "C=US;O=Example;CN=Root".
 */
public class X509Certificate implements Certificate {

	private java.security.cert.X509Certificate fCertificate;

	private X509Certificate(java.security.cert.X509Certificate certificate) {
		fCertificate = certificate;
	}

	/**
	 * Throws CertificateException (status 14) when the bytes hold no X.509 certificate.
	 */
	public static X509Certificate certificateFromASN1Object(byte[] encoded) {
		try {
			CertificateFactory factory = CertificateFactory.getInstance("X.509"); //$NON-NLS-1$
			// The cast holds because an "X.509" factory yields X.509 certificates.
			return new X509Certificate((java.security.cert.X509Certificate) factory.generateCertificate(new ByteArrayInputStream(encoded)));
		} catch (GeneralSecurityException e) {
			// No certificate object exists yet, so the exception carries null.
			throw new CertificateException(e.getMessage(), null, (byte) 14);
		}
	}

	/**
	 * Throws CertificateException with status 3 after the validity period, 6 before it.
	 */
	public void checkValidity(Date date) {
		try {
			fCertificate.checkValidity(date);
		} catch (CertificateExpiredException e) {
			throw new CertificateException(e.getMessage(), this, (byte) 3);
		} catch (GeneralSecurityException e) {
			throw new CertificateException(e.getMessage(), this, (byte) 6);
		}
	}

	public String getSubject() {
		return getName(fCertificate.getSubjectX500Principal());
	}

	public String getIssuer() {
		return getName(fCertificate.getIssuerX500Principal());
	}

	/**
	 * The DER encoding (SubjectPublicKeyInfo) of the public key.
	 */
	public byte[] getPublicKey() {
		// The JCA encoding of an X.509 public key is SubjectPublicKeyInfo, the form RSAPublicKey
		// decodes.
		return fCertificate.getPublicKey().getEncoded();
	}

	/**
	 * e.g. "SHA1withRSA"
	 */
	public String getSigAlgName() {
		return fCertificate.getSigAlgName();
	}

	public byte[] getSignature() {
		return fCertificate.getSignature();
	}

	/**
	 * The signed part of the certificate, as encoded in it.
	 */
	public byte[] getTBSCertificate() {
		try {
			// When the signed part can't be read, the failure is reported with the same status as
			// a parse failure.
			return fCertificate.getTBSCertificate();
		} catch (GeneralSecurityException e) {
			throw new CertificateException(e.getMessage(), this, (byte) 14);
		}
	}

	private static String getName(javax.security.auth.x500.X500Principal principal) {
		StringBuffer name = new StringBuffer();
		try {
			// The RFC 2253 form lists the attributes last first; LdapName numbers them in
			// certificate order.
			LdapName ldapName = new LdapName(principal.getName(javax.security.auth.x500.X500Principal.RFC2253));
			// For example, RFC 2253 gives "CN=Root,O=Example,C=US"; index 0 is C=US, so the loop
			// builds "C=US;O=Example;CN=Root".
			for (int i = 0; i < ldapName.size(); i++) {
				Rdn rdn = ldapName.getRdn(i);
				if (i > 0)
					name.append(';');
				// an attribute of a type without a keyword stays in its encoded form, "#" and hex
				Object value = rdn.getValue() instanceof byte[] ? Rdn.escapeValue(rdn.getValue()) : rdn.getValue();
				name.append(rdn.getType()).append('=').append(value);
			}
		} catch (InvalidNameException e) {
			// The method is static and has no certificate to attach, so null is passed.
			throw new CertificateException(e.getMessage(), null, (byte) 14);
		}
		return name.toString();
	}
}
