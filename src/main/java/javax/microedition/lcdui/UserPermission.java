package javax.microedition.lcdui;

import com.ibm.ive.midp.IMidletPermissions;
import com.ibm.ive.midp.MidletEntity;
import com.ibm.ive.midp.PermissionMsg;
import com.ibm.ive.midp.ams.midlet.execution.MidletManager;
import com.ibm.ive.midp.ams.ui.PermissionGroupInfo;
import com.ibm.ive.midp.ams.util.CertificateUtil;
import com.ibm.oti.lang.Entity;
import com.ibm.oti.midlet.help.MidletLoader;
import com.ibm.oti.midlet.help.MidletSuiteId;
import com.ibm.oti.security.midp.UserPermissionAgent;
import com.ibm.oti.vm.VM;

/* package */ class UserPermission extends UserPermissionAgent implements IMidletPermissions
{
	/** The user interface proxy of the IUIProxy */
	private IUIProxy fUIProxy;

	/** Vendor of the MIDlet suite, used for looking up settings */
	private String fMidletVendor;
	
	/** Holds the certificate information to display in the dialogs */
	String fCertificateString = ""; //$NON-NLS-1$

	// The constructor. Save the UI proxy and MIDlet vendor for later use.
	UserPermission(IUIProxy a_uiProxy,
				   String a_midletVendor)
	{
		fUIProxy = a_uiProxy;
		fMidletVendor = a_midletVendor;
		
		// Only bootstrap callers may create this object; any other caller gets a
		// SecurityException.
		if (!VM.callerIsBootstrap()) {
			throw new SecurityException();
		}
		
		MidletManager manager = ((MidletEntity) Entity.getCurrentEntity()).getMidletManager();
		if (!manager.isUntrusted()) {
			String certificateInformation = CertificateUtil.getCertificateInformation((String) manager.getProperties().get("MIDlet-Certificate-1-1")); //$NON-NLS-1$
			// A leading space lets the certificate text be placed straight after other message
			// text. Untrusted suites and blank certificate information leave the string empty.
			if (certificateInformation.trim().length() > 0) {
				fCertificateString = new StringBuffer(" ").append(certificateInformation).toString(); //$NON-NLS-1$
			}
			
		}
		
	}
	
	// Ask the user to allow or deny a permission, with current session level grant and denial.
	public int checkPermission(String a_apiPermission, 
								String a_functionGroup, 
								int[] a_allowedOptions, 
								int a_defaultOption)
	{
		return checkPermission(a_apiPermission, a_functionGroup, a_allowedOptions, a_defaultOption, null);
	}
	
	// Ask the user to allow or deny a permission, with current session level grant and denial.
	public int checkPermission(String a_apiPermission, 
							   String a_functionGroup, 
							   int[]	a_allowedOptions, 
							   int		a_defaultOption, 
							   String[] a_extraInfo)
	{
		
		// first, check if there is a MIDlet level override of this permission allow/deny
		// this lets the suite metadata change the default behavior
		String permissionOverride = MidletLoader.getMetadataEntry(new MidletSuiteId(a_apiPermission, fMidletVendor), 
														 		  "com.ibm.ive.midp.IMIDletPermissions",  //$NON-NLS-1$
														 		  a_functionGroup);
		if (permissionOverride != null) {
			// Suite metadata replaces the caller's default: 0 becomes 1, 1 becomes 3, 2 becomes 4
			// and 3 becomes 5. Any other number keeps the caller's default, and a non-numeric
			// entry throws NumberFormatException.
			switch (Integer.parseInt(permissionOverride)) {
				case 0:
					a_defaultOption = 1;
					break;
				case 1:
					a_defaultOption = 3;
					break;
				case 2:
					a_defaultOption = 4;
					break;
				case 3:
					a_defaultOption = 5;
					break;
			}
		}
	
		// if the setting is not deny (1) or blanket grant (5), then
		// we must ask the user.  These states mean no asking allowed.	
		if ((a_defaultOption != 5) && (a_defaultOption != 1)) {
		
			// declare local for allowed settings
			int[] allowedOptions;
		
			// if user interaction mode installation is configured, then offer
			// fine granularity to the user
			if ("true".equals(PermissionMsg.getString("query_allow_interaction_mode"))) { //$NON-NLS-1$ //$NON-NLS-2$
	
				// determine behavior based on permission group
				String functionGroup = (String) PermissionGroupInfo.getPermissionGroups().get(a_functionGroup);
				String query = null;
					
				// for phone call permission, need to extract 1 parameter when constructing query
				if (functionGroup.equals("Phone_Call")) { //$NON-NLS-1$
					// When a_extraInfo is null, empty strings fill the extra message parameters.
					// Messaging groups read two entries from it, so a non-null array must hold at
					// least two.
					query = PermissionMsg.getIndirectString("query_" + functionGroup, //$NON-NLS-1$
															new String[] {a_apiPermission, fCertificateString, (a_extraInfo != null) ? a_extraInfo[0] : ""}); //$NON-NLS-1$
				}
				// for sms permission, need to extract 2 parameters when constructing query
				else if (functionGroup.equals("Messaging") || functionGroup.equals("Restricted_Messaging")) { //$NON-NLS-1$ //$NON-NLS-2$
					query = PermissionMsg.getIndirectString("query_" + functionGroup, //$NON-NLS-1$
															new String[] {a_apiPermission, fCertificateString, (a_extraInfo != null) ? a_extraInfo[0] : "", (a_extraInfo != null) ? a_extraInfo[1] : ""}); //$NON-NLS-1$ //$NON-NLS-2$
				}
				// for all other permission groups, query does not get any extra parameters
				else {
					query = PermissionMsg.getIndirectString("query_" + functionGroup, //$NON-NLS-1$
															new String[] {a_apiPermission,fCertificateString});		
				}
									
				// index of the option selected when the dialog opens
				int defaultOption = 0;
	
				// initialize the options and default based on device caps and query object
				String[] options = new String[a_allowedOptions.length];
				// Builds one label per allowed option, in the same order. An option code outside 1
				// to 6 leaves its label null.
				for (int i = 0; i < a_allowedOptions.length; i++) {
					// initialize each option with a localized string
					switch (a_allowedOptions[i]) {
						case 1:
							options[i] = PermissionMsg.getString("user_deny");			//$NON-NLS-1$
							break;
							
						case 2:
							options[i] = PermissionMsg.getString("user_deny_once");		//$NON-NLS-1$
							break;
	
						case 3:
							options[i] = PermissionMsg.getString("user_grant_once");	//$NON-NLS-1$
							break;
	
						case 4:
							options[i] = PermissionMsg.getString("user_grant_session");	//$NON-NLS-1$
							break;
							
						case 5:
							options[i] = PermissionMsg.getString("user_blanket");		//$NON-NLS-1$
							break;
							
						case 6:
							options[i] = PermissionMsg.getString("user_deny_session");	//$NON-NLS-1$
							break;
					}
					
					// if this characteristic is the one we initialize the query with,
					// then set the default option
					if (a_allowedOptions[i] == a_defaultOption) {
						// The dialog opens on the last position whose code equals the default. It
						// stays at index 0 when the default is not in the list. The chosen index
						// is then mapped back through a_allowedOptions, so the caller always
						// receives an option code.
						defaultOption = i;
					} 
				}
				
				// ask the user for his permission, get as integer answer
				int answer = fUIProxy.openPermissionDialog(query, options, defaultOption);
	
				// return answer, zero-based integer that indicates user choice
				return a_allowedOptions[answer];
			} 
			else {
	
				
				// the localized yes/no choices for the dialog
				String[] dialogTexts = new String[] {
					PermissionMsg.getString("yes"),
					PermissionMsg.getString("no")
				};
				
				// determine behavior based on permission group
				String functionGroup = (String) PermissionGroupInfo.getPermissionGroups().get(a_functionGroup);
					
				// initialize a user-choice dialog
				String dialogText = "";
	
	
				// In yes/no mode the answer index selects from a two-element pair. "yes" (index 0)
				// maps to the first code and "no" (index 1) to the second.
				switch (a_defaultOption) {
					case 3:
					case 2:
						// One-shot pair: yes grants once (3), no denies once (2).
						allowedOptions = new int[] {3, 2};
						// for phone call permission, need to extract 1 parameter when constructing query
						if (functionGroup.equals("Phone_Call")) { //$NON-NLS-1$
							dialogText = PermissionMsg.getIndirectString("query_oneshot_" + functionGroup, //$NON-NLS-1$
																		 new String[] {a_apiPermission, fCertificateString, (a_extraInfo != null) ? a_extraInfo[0] : ""}); //$NON-NLS-1$
						}
						// for sms permission, need to extract 2 parameters when constructing query
						else if (functionGroup.equals("Messaging") || functionGroup.equals("Restricted_Messaging")) { //$NON-NLS-1$ //$NON-NLS-2$
							dialogText = PermissionMsg.getIndirectString("query_oneshot_" + functionGroup, //$NON-NLS-1$
																		 new String[] {a_apiPermission, fCertificateString, (a_extraInfo != null) ? a_extraInfo[0] : "", (a_extraInfo != null) ? a_extraInfo[1] : ""}); //$NON-NLS-1$ //$NON-NLS-2$
						}
						// for all other permission groups, query does not get any extra parameters
						else {
							dialogText = PermissionMsg.getIndirectString("query_oneshot_" + functionGroup, //$NON-NLS-1$
																		 new String[] {a_apiPermission, fCertificateString});		
						}
						break;
					case 4:
					case 6:
						// Session pair: yes grants for the session (4), no denies for the session
						// (6).
						allowedOptions = new int[] {4, 6};					
						// for phone call permission, need to extract 1 parameter when constructing query
						if (functionGroup.equals("Phone_Call")) { //$NON-NLS-1$
							dialogText = PermissionMsg.getIndirectString("query_session_" + functionGroup, //$NON-NLS-1$
																		 new String[] {a_apiPermission, fCertificateString, (a_extraInfo != null) ? a_extraInfo[0] : ""}); //$NON-NLS-1$
						}
						// for sms permission, need to extract 2 parameters when constructing query
						else if (functionGroup.equals("Messaging") || functionGroup.equals("Restricted_Messaging")) { //$NON-NLS-1$ //$NON-NLS-2$
							dialogText = PermissionMsg.getIndirectString("query_" + functionGroup, //$NON-NLS-1$
																		 new String[] {a_apiPermission, fCertificateString, (a_extraInfo != null) ? a_extraInfo[0] : "", (a_extraInfo != null) ? a_extraInfo[1] : ""}); //$NON-NLS-1$ //$NON-NLS-2$
						}
						// for all other permission groups, query does not get any extra parameters
						else {
							dialogText = PermissionMsg.getIndirectString("query_session_" + functionGroup, //$NON-NLS-1$
																		 new String[] {a_apiPermission, fCertificateString});		
						}
						break;
					default:
						// Any other default keeps dialogText empty and maps the yes/no index
						// straight into the caller's array.
						allowedOptions = a_allowedOptions;						
				}
							
				// ask the user and map the chosen index to an option
				return allowedOptions[(fUIProxy.openPermissionDialog(dialogText, dialogTexts, 0))];
			}
		}
		else {
			// Values 1 and 5 are returned without any dialog.
			return a_defaultOption;
		}
	}

}
