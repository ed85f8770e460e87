/*
 * Checks AmsMidletSecurityOfficer.verify against JAR bytes signed under a certificate chain built
 * with the JDK's keytool. Before any test, makeKeys does three things: it creates a root key and a
 * signer key in a PKCS12 store, it has the root issue one valid signer certificate and one expired
 * one, and it replaces lib/system.keystore under java.home with a store that holds only the root's
 * public key. restoreStore writes the shipped bytes back afterwards. signedBy turns a certificate
 * file and a signature over JAR into the JAD attributes that verify reads.
 */
package com.ibm.ive.midp.ams.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Base64;
import java.util.Hashtable;

import javax.microedition.pki.CertificateException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The keys and certificates are made by the JDK's keytool: a root, whose key the device's key
 * store gets, and a signer certified by it, once valid and once expired.
 */
public class AmsMidletSecurityOfficerTest {

	/**
	 * Working folder of keytool, where its relative names (keys.p12, signer.csr, the .cer files,
	 * keytool.log) resolve.
	 */
	static final File KEYS = new File("security-keys");
	static final File STORE = new File(System.getProperty("java.home"), "lib/system.keystore");
	static final byte[] JAR = "the bytes of a suite's jar".getBytes();
	/**
	 * Read before the store is overwritten, so that restoreStore can put the shipped file back
	 * byte for byte.
	 */
	static byte[] gStoreShipped;
	static PrivateKey gSignerKey;

	@BeforeClass
	public static void makeKeys() throws Exception {
		KEYS.mkdirs();
		// Each run starts from a fresh store, because keytool -genkeypair fails on an alias that
		// already exists and keytool() asserts a zero exit code.
		new File(KEYS, "keys.p12").delete();
		keytool("-genkeypair", "-alias", "root", "-dname", "CN=Test Root,O=Test,C=US", "-keyalg", "RSA", "-keysize", "1024");
		keytool("-genkeypair", "-alias", "signer", "-dname", "CN=Signer,O=Test,C=US", "-keyalg", "RSA", "-keysize", "1024");
		keytool("-certreq", "-alias", "signer", "-file", "signer.csr");
		keytool("-gencert", "-alias", "root", "-infile", "signer.csr", "-outfile", "signer.cer");
		// This certificate starts two years back and lasts 30 days, so it lapsed long ago, yet the
		// same root issued it as signer.cer.
		keytool("-gencert", "-alias", "root", "-infile", "signer.csr", "-outfile", "expired.cer", "-startdate", "-2y", "-validity", "30");
		java.security.KeyStore keys = java.security.KeyStore.getInstance("PKCS12");
		keys.load(new FileInputStream(new File(KEYS, "keys.p12")), "secret".toCharArray());
		gSignerKey = (PrivateKey) keys.getKey("signer", "secret".toCharArray());

		gStoreShipped = Files.readAllBytes(STORE.toPath());
		Files.write(STORE.toPath(), keyStore(keys.getCertificate("root").getPublicKey()));
	}

	/**
	 * The device's key store with the key of the root C=US;O=Test;CN=Test Root, for the domain
	 * trusted: version, count, then subject, key, domain, usage, validity.
	 */
	public static byte[] keyStore(PublicKey root) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream store = new DataOutputStream(bytes);
		// Version 2, then a count of one entry.
		store.writeInt(2);
		store.writeInt(1);
		// writeUTF puts a two-byte length before the text. The subject lists the name parts from C
		// to CN, the form in which verify reports subjects, as the expected
		// "C=US;O=Test;CN=Signer" shows.
		store.writeUTF("C=US;O=Test;CN=Test Root");
		store.writeInt(root.getEncoded().length);
		store.write(root.getEncoded());
		store.writeUTF("trusted");
		store.writeInt(2);
		// The validity runs from 0 to Long.MAX_VALUE, the widest range a long allows.
		store.writeLong(0);
		store.writeLong(Long.MAX_VALUE);
		return bytes.toByteArray();
	}

	@AfterClass
	public static void restoreStore() throws Exception {
		Files.write(STORE.toPath(), gStoreShipped);
	}

	static void keytool(String... args) throws Exception {
		// Slot 0 holds the tool, slots 1 to 6 hold the store options and the rest hold the
		// caller's arguments, so two arguments give an array of 9.
		String[] command = new String[args.length + 7];
		command[0] = System.getProperty("java.home") + "/bin/keytool";
		System.arraycopy(new String[] {"-keystore", "keys.p12", "-storepass", "secret", "-storetype", "PKCS12"}, 0, command, 1, 6);
		System.arraycopy(args, 0, command, 7, args.length);
		// Output and errors go together to keytool.log instead of a pipe that nobody reads.
		Process keytool = new ProcessBuilder(command).directory(KEYS).redirectErrorStream(true).redirectOutput(new File(KEYS, "keytool.log")).start();
		assertEquals(0, keytool.waitFor());
	}

	static Hashtable signedBy(String certificate) throws Exception {
		Hashtable attributes = new Hashtable();
		// keytool -gencert writes binary DER unless told otherwise, and that is Base64-encoded
		// here as the first certificate of the first chain.
		attributes.put("MIDlet-Certificate-1-1", Base64.getEncoder().encodeToString(Files.readAllBytes(new File(KEYS, certificate).toPath())));
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(gSignerKey);
		signature.update(JAR);
		attributes.put("MIDlet-Jar-RSA-SHA1", Base64.getEncoder().encodeToString(signature.sign()));
		return attributes;
	}

	@Test
	public void aJarSignedUnderATrustedRootIsAcceptedAndRefusedOnceChanged() throws Exception {
		Hashtable attributes = signedBy("signer.cer");
		assertEquals("C=US;O=Test;CN=Signer", AmsMidletSecurityOfficer.verify(attributes, new ByteArrayInputStream(JAR)).getSubject());
		// The copy keeps the shared JAR as signed for the other tests, and raising one byte is
		// enough to break the SHA1withRSA signature.
		byte[] changed = (byte[]) JAR.clone();
		changed[5]++;
		try {
			AmsMidletSecurityOfficer.verify(attributes, new ByteArrayInputStream(changed));
			fail();
		} catch (SecurityException e) {
			// the signature doesn't match
		}
	}

	@Test(expected = SecurityException.class)
	public void aJarWithoutSignatureIsRefused() throws Exception {
		AmsMidletSecurityOfficer.verify(new Hashtable(), new ByteArrayInputStream(JAR));
	}

	@Test
	public void aCertificateOutsideItsValidityPeriodIsRefused() throws Exception {
		try {
			AmsMidletSecurityOfficer.verify(signedBy("expired.cer"), new ByteArrayInputStream(JAR));
			fail();
		} catch (CertificateException e) {
			// In javax.microedition.pki, reason 3 of CertificateException is EXPIRED.
			assertEquals(3, e.getReason());
		}
	}
}
