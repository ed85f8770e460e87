/*
 * Couples a message with the certificate it concerns and a one-byte reason. Both are fixed at
 * construction and only read afterwards.
 */
package javax.microedition.pki;

/**
 * A certificate could not be used; the reason is one of the status codes of the certificate
 * checks (3 expired, 6 not yet valid, 14 verification failed, ...). Unchecked here: its callers
 * hold and rethrow it as a RuntimeException.
 */
public class CertificateException extends RuntimeException {

	private Certificate fCertificate;
	private byte fReason;

	public CertificateException(String message, Certificate certificate, byte reason) {
		super(message);
		fCertificate = certificate;
		fReason = reason;
	}

	public Certificate getCertificate() {
		return fCertificate;
	}

	public byte getReason() {
		return fReason;
	}
}
