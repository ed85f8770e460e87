/*
 * Turns a Base64 X.509 certificate into a localized "signed by" line naming the subject's
 * organization and country, or an empty string when neither is found or the input is null or
 * empty.
 */
package com.ibm.ive.midp.ams.util;

import com.ibm.ive.midp.MidpMsg;
import com.ibm.oti.security.provider.X509Certificate;
import com.ibm.oti.util.BASE64Decoder;

import javax.microedition.pki.CertificateException;

public class CertificateUtil {
	public static String getCertificateInformation(String certificate) {
		if (certificate == null || certificate.length() == 0) return "";
		String description = "";
		
		byte rawCertificate[] = certificate.getBytes();

		String subjectInfo = "";
		String organizationName = null;
		String countryName = null;

		try {
			X509Certificate cert = X509Certificate.certificateFromASN1Object(BASE64Decoder.decode(rawCertificate));
			subjectInfo = cert.getSubject();
			// Splits the subject on ';' into key=value tokens, keeping O and C case-insensitively,
			// and stops at the last token or at the first one without '='. For "CN=x;O=Org;C=CA"
			// the description becomes "Org, CA".
			while (true) {
				int tokenIndex = subjectInfo.indexOf(';');
				String token = null;
				if (tokenIndex == -1) {
					token = subjectInfo;
					tokenIndex = subjectInfo.length();
				} else {
					token = subjectInfo.substring(0, tokenIndex);
				}
				int equalsIndex = token.indexOf('=');
				if (equalsIndex == -1) break;
				String key = token.substring(0, equalsIndex);
				String value = token.substring(equalsIndex + 1, token.length());
				if (key.equalsIgnoreCase("O")) organizationName = value;
				if (key.equalsIgnoreCase("C")) countryName = value;
				if (token == subjectInfo) break;
				subjectInfo = subjectInfo.substring(tokenIndex + 1);
			}
		} catch (CertificateException e) {
			;			
		}

		if (organizationName != null || countryName != null) {
			if (organizationName != null) description = organizationName;
			if (organizationName != null && countryName != null) description += ", "; 
			if (countryName != null) description += countryName;
			description = MidpMsg.getString("Certificate.signedBy", new String[]{description});
		}		

		return description;
	}
}
