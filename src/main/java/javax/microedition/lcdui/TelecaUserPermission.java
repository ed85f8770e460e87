/*
 * Decides a MIDlet's permission for a resource: a stored policy for the suite may replace the
 * given option, blanket grant and deny are returned directly, and any other option is put to the
 * user as a dialog listing the allowed choices with the current option preselected.
 */
package javax.microedition.lcdui;

import com.ibm.ive.midp.IMidletPermissions;
import com.ibm.ive.midp.PermissionMsg;
import com.ibm.oti.midlet.help.MidletLoader;
import com.ibm.oti.midlet.help.MidletSuiteId;
import com.ibm.oti.vm.VM;

/**
 * This class implements Teleca permission handling
 */
class TelecaUserPermission extends MidpUserPermissionAgent implements IMidletPermissions {

	/**
	 * Only bootstrap callers may create an instance; any other caller gets a SecurityException.
	 */
	TelecaUserPermission() {
		if (!VM.callerIsBootstrap())
			throw new SecurityException();
	}
	
	/**
	 * Example: stored policy "2" maps to option 4, so the dialog opens with the entry of idValues
	 * equal to 4 selected, and the value returned is idValues at the index the user picks.
	 */
	public int checkPermission(String id, String resource, int[] idValues,	int forceOption) {
		int option = forceOption;
		MidletSuiteId suiteId = new MidletSuiteId(id, fMidletVendor);
		// A stored policy for the resource overrides the given option
		String policy = MidletLoader.getMetadataEntry(suiteId, "com.ibm.ive.midp.IMIDletPermissions", resource);
		if (policy != null) {
			int policyNumber = Integer.parseInt(policy);
			switch (policyNumber) {
			case 0:
				option = 1; // deny
				break;
			case 1:
				option = 3; // grant once
				break;
			case 2:
				option = 4; // grant for session
				break;
			case 3:
				option = 5; // blanket grant
				break;
			}
		}
		// only query if neither blanket grant nor deny
		if (option != 5 && option != 1) {
			// If option is not among idValues, the first entry stays selected.
			int selectedIndex = 0;
			int [] optionValues= idValues;
			String message= PermissionMsg.getString("query_function_group_permission", id, resource);
			String[] optionNames= new String[idValues.length];
			for (int i= 0; i < idValues.length; i++) {
				switch (idValues[i]) {
					case 1:
						optionNames[i]= PermissionMsg.getString("user_deny");
						break;
					case 2:
						optionNames[i]= PermissionMsg.getString("user_deny_once");
						break;
					case 3:
						optionNames[i]= PermissionMsg.getString("user_grant_once");
						break;
					case 4:
						optionNames[i]= PermissionMsg.getString("user_grant_session");
						break;
					case 5:
						optionNames[i]= PermissionMsg.getString("user_blanket");
						break;
					case 6:
						optionNames[i]= PermissionMsg.getString("user_deny_session");
						break;
				}
				if (idValues[i] == option) {
					selectedIndex= i;
				}
			}
			int activeOption = fUIProxy.openPermissionDialog(message, optionNames, selectedIndex);
			return optionValues[activeOption];
		}
		else
			return option;
	}

	/**
	 * This overload ignores its arguments and always returns 0.
	 */
	public int checkPermission(String id, String resource, int[] idValues, int forceOption, String[] patterns) {
		return 0;
	}
}
