/*
 * Exposes the subject, issuer and signature algorithm name as strings.
 */
package javax.microedition.pki;

/**
 * A certificate, as the runtime's X.509 certificates offer it.
 */
public interface Certificate {

	public String getSubject();

	public String getIssuer();

	public String getSigAlgName();
}
