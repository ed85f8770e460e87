/*
 * Reads the protection domains of the policy that SecurityPolicy.getInstance gives after boot,
 * looked up by name. For each domain and permission name it checks the highest permission level,
 * the default level and the ordered list of allowed user permission modes.
 */
package com.ibm.oti.security.midp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.BeforeClass;
import org.junit.Test;

public class SecurityPolicyTest {

	@BeforeClass
	public static void boot() {
		device.Launcher.boot();
	}

	@Test
	public void theDevicePolicyGivesEachDomainItsLevels() {
		SecurityPolicy policy = SecurityPolicy.getInstance();
		ProtectionDomain trusted = policy.getProtectionDomain("trusted");
		assertEquals(4, trusted.getHighestPermissionLevel("javax.microedition.io.Connector.https"));
		assertEquals(3, trusted.getDefaultPermissionLevel("javax.microedition.io.Connector.https"));
		// Order matters in this comparison; the untrusted list for http below is this list without
		// its leading 5.
		assertArrayEquals(new int[] {5, 4, 3, 6, 2, 1}, trusted.getAllowedUserPermissionModes("javax.microedition.io.Connector.https"));
		ProtectionDomain untrusted = policy.getProtectionDomain("untrusted");
		assertEquals(2, untrusted.getDefaultPermissionLevel("javax.microedition.io.Connector.http"));
		assertArrayEquals(new int[] {4, 3, 6, 2, 1}, untrusted.getAllowedUserPermissionModes("javax.microedition.io.Connector.http"));
		assertEquals(1, untrusted.getHighestPermissionLevel("javax.microedition.apdu.aid"));
		assertEquals(5, policy.getProtectionDomain("operator").getHighestPermissionLevel("javax.microedition.io.Connector.sms"));
		assertEquals(5, policy.getProtectionDomain("manufacturer").getHighestPermissionLevel("javax.microedition.lcdui"));
		// a user's answer is kept for the whole group of the permission asked
		assertNotNull(policy.getPermissionsByPermission("javax.microedition.io.Connector.http"));
	}
}
