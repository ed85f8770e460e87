package com.ibm.ive.midp;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;

import org.junit.Test;

public class PropertiesParserTest {

	@Test
	public void aUnicodeEscapeGivesItsCharacterWhateverItsLowByte() throws Exception {
		Hashtable jad = PropertiesParser.parse(new ByteArrayInputStream(
				"MIDlet-Name: \\u4E00x\nMIDlet-Vendor: a\\u005Cnb\n".getBytes()));
		assertEquals("\u4E00x", jad.get("MIDlet-Name"));
		assertEquals("a\\nb", jad.get("MIDlet-Vendor"));
	}
}
