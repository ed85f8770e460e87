/*
 * Collects the shared constants of the application management code in one interface: numeric
 * status, error, install-mode and MIDlet-state codes, plus strings for descriptor attribute names,
 * privilege levels, permission groups and permission names. Every field is implicitly public,
 * static and final, so a class can read them by qualified name or by implementing the interface.
 * These are compile-time constants, so their values are copied into each class that uses them, and
 * a changed value only reaches those classes once they are recompiled.
 */
package com.ibm.ive.midp.ams;

public interface MidpConstants {
	// AMS Exit Codes
	int STATUS_SUCCESS               = 900; //0x384
	/**
	 * Install and delete status codes run consecutively from 900 to 912, and each trailing hex
	 * comment gives the same value, e.g. 0x38A is 906; AmsException stores whatever int status it
	 * is given without checking it against this range.
	 */
	int STATUS_INSUFFICIENT_MEMORY   = 901; //0x385 
	int STATUS_USER_CANCELED         = 902; //0x386
	int STATUS_LOSS_OF_SERVICE       = 903; //0x387
	int STATUS_JAR_SIZE_MISMATCH     = 904; //0x388 
	int STATUS_ATTRIBUE_MISMATCH     = 905; //0x389 
	int STATUS_INVALID_DESCRIPTOR    = 906; //0x38A 
	int STATUS_INVALID_JAR           = 907; //0x38B 
	int STATUS_INCOMPATIBLE_PROFILE  = 908; //0x38C 
	int STATUS_AUTHENTICATION_FAILURE = 909; //0x38D 
	int STATUS_AUTHORIZATION_FAILURE = 910; //0x38E
	int STATUS_PUSH_FAILURE          = 911; //0x38F 
	int STATUS_DELETE_NOTIFICATION   = 912; //0x390
	
	// Runtime Error Codes
	int RET_ILLEGAL_ARGUMENT         = 1;
	/**
	 * Runtime error codes run 1 through 21 with no gaps, while RET_INTERNAL_ERROR stands apart at
	 * 0xFF, which is 255.
	 */
	int RET_MIDLET_NOT_FOUND         = 2;
	int RET_INSUFFICIENT_MEMORY      = 3;
	int RET_FILE_OPEN_FAILURE        = 4;
	int RET_HOST_NOT_FOUND           = 5;
	int RET_INVALID_SCHEME           = 6;
	int RET_MALFORMED_URL            = 7;
	int RET_INVALID_DESCRIPTOR       = 8;
	int RET_CONNECTION_FAILED        = 9;
	int RET_COMM_FAILURE             = 10;
	int RET_GATEWAY_BUSY             = 11;
	int RET_IO_ERROR                 = 12;
	int RET_USER_CANCELED            = 13;
	int RET_UNKOWN_AUTHENTICATION_MODE = 14;
	int RET_SIGNATURE_PROBLEM        = 15;
	int RET_JAR_SIZE_MISMATCH        = 16;
	int RET_CONFIG_PROFILE_PROBLEM   = 17;
	int RET_INVALID_JAR              = 18;
	int RET_ATTRIBUTE_MISMATCH       =19;
	int RET_INVALID_PERMISSION       =20;
	int RET_PUSH_REGISTRY_FAILED     = 21;
	int RET_INTERNAL_ERROR           = 0xFF;

	// AMS Error Codes
	int RET_ATTEMPT_TO_MANAGE_RUNNING_SUITE = 0x1000;
	/**
	 * AMS error codes run from 0x1000 (4096) to 0x1004 (4100), above every runtime code and every
	 * 900-range status, so these three families never share a value.
	 */
	int RET_MIDLET_SUITE_ID_NOT_FOUND       = 0x1001;
	int RET_INSTALL_USED_WHEN_UPDATE_NEEDED = 0x1002;
	int RET_MIDLET_SUITE_ID_ALREADY_IN_USE  = 0x1003;
	int RET_MIDLET_INSTANCE_NOT_FOUND       = 0x1004;
	
	/**
	 * Install and update modes share bit 0x10 and each sets one distinct low bit: 0x11 is
	 * 0x10|0x1, 0x12 is 0x10|0x2, 0x14 is 0x10|0x4 and 0x18 is 0x10|0x8. Their decimal values 17,
	 * 18 and 20 equal RET_CONFIG_PROFILE_PROBLEM, RET_INVALID_JAR and RET_INVALID_PERMISSION, so a
	 * bare int does not tell which family it comes from.
	 */
	int INSTALL_MIDLET=   0x00000011; //17
	int UPDATE_IF_LATER_VERSION = 0x00000012; //18
	int UPDATE_IF_SAME_OR_LATER = 0x00000014; //20
	int UPDATE_ANY = 0x00000018;  //24	

	// launch midlet
	int DIFFERENT_LOCATION =0x100;
	

	
	// MIDlet Keys 
	String KEY_INSTALL_NOTIFY = "MIDlet-Install-Notify"; // $NON-NLS-1$
	/**
	 * These are MIDP descriptor and manifest attribute names, and a String.equals match against
	 * them is case-sensitive, so the capitalisation shown matters.
	 */
	String KEY_DELETE_NOTIFY = "MIDlet-Delete-Notify"; // $NON-NLS-1$
	String KEY_MIDLET_NAME = "MIDlet-Name"; // $NON-NLS-1$
	String KEY_MIDLET_VENDOR = "MIDlet-Vendor"; // $NON-NLS-1$
	String KEY_MIDLET_VERSION = "MIDlet-Version"; // $NON-NLS-1$
	String KEY_MIDLET_DESCRIPTION = "MIDlet-Description"; // $NON-NLS-1$
	String KEY_MIDLET_INFO_URL = "MIDlet-Info-URL"; // $NON-NLS-1$
	String KEY_MIDLET_PROFILE = "MicroEdition-Profile"; // $NON-NLS-1$
	String KEY_MIDLET_CONFIGURATION = "MicroEdition-Configuration"; // $NON-NLS-1$
	String KEY_MIDLET_PERMISSIONS = "MIDlet-Permissions"; // $NON-NLS-1$
	String KEY_MIDLET_PERMISSIONS_OPT = "MIDlet-Permissions-Opt"; // $NON-NLS-1$
	String KEY_MIDLET_ICON = "MIDlet-Icon"; // $NON-NLS-1$
	String KEY_MIDLET_JAR_URL = "MIDlet-Jar-URL"; // $NON-NLS-1$
	String KEY_MIDLET_JAR_SIZE = "MIDlet-Jar-Size"; // $NON-NLS-1$
	String KEY_MIDLET_DATA_SIZE = "MIDlet-Data-Size"; // $NON-NLS-1$
	/**
	 * MIDlet-1 is KEY_MIDLET_PREFIX followed by the index 1; appending 2 to the prefix gives
	 * MIDlet-2, the next numbered entry. Most keys above, and the certificate and push prefixes
	 * below, also start with MIDlet-, so a prefix test alone does not single out numbered entries.
	 */
	String KEY_MIDLET_INFO = "MIDlet-1"; // $NON-NLS-1$
	String KEY_MIDLET_PREFIX = "MIDlet-"; // $NON-NLS-1$
	/**
	 * In MIDP descriptors, certificate attributes add chain and certificate indices after this
	 * prefix, e.g. MIDlet-Certificate-1-1, and push attributes add one index, e.g. MIDlet-Push-1.
	 */
	String KEY_MIDLET_CERTIFICATE_PREFIX = "MIDlet-Certificate-"; // $NON-NLS-1$
	String KEY_MIDLET_PUSH_PREFIX = "MIDlet-Push-"; // $NON-NLS-1$
	// Implementation specific 
	String KEY_MIDLET_PRIVILEGE = "MIDlet-Privilege"; // $NON-NLS-1$
	// Application Execution Environment
	String KEY_RUNTIME_EXECUTION_ENVIRONMENT = "Runtime-Execution-Environment"; // $NON-NLS-1$
	// Privilege Levels 
	String USER_PRIVILEGE = "User"; // $NON-NLS-1$
	/**
	 * USER_PRIVILEGE and these two start with a capital letter while UNTRUSTED_SECURITY_DOMAIN is
	 * all lower case, so a case-sensitive comparison depends on each spelling exactly as shown.
	 */
	String SYSTEM_PRIVILEGE = "System"; // $NON-NLS-1$
	String UPDATE_PRIVILEGE = "Update"; // $NON-NLS-1$
	String UNTRUSTED_SECURITY_DOMAIN = "untrusted"; // $NON-NLS-1$
	// MIDlet States
	int MIDLET_ACTIVE = 0;
	/**
	 * States run 0 to 3 with MIDLET_ACTIVE as 0, so an int field left at Java's default of 0 reads
	 * as active, not as MIDLET_UNINITIALISED.
	 */
	int MIDLET_PAUSED = 1;
	int MIDLET_DESTROYED = 2;
	int MIDLET_UNINITIALISED = 3;
	// Supported Profiles
	String MIDP_20_STRING = "MIDP-2.0"; //$NON-NLS-1$
	
	// Default Index
	int DEFAULT_MIDLET_INDEX = 0;
	
	// Default Timeout	
	int DEFAULT_TIMEOUT = 3000;
	
	// AMS Server Host Name
	String AMS_SERVER_HOSTNAME = "AmsServerHostName"; //$NON-NLS-1$
	
	// Ams Service Prefix
	String AMS_SERVICE_PREFIX = "AmsService-"; //$NON-NLS-1$

	/**
	 * Unlike the MIDlet keys above, this attribute name has no MIDlet- prefix; ESWT_UI_ENVIRONMENT
	 * is one value it can hold.
	 */
	String KEY_UI_ENVIRONMENT = "Runtime-Execution-UI-Environment";	
	String ESWT_UI_ENVIRONMENT = "eSWT";	
	
	// JSR strings
	String CALL_CONTROL = "Call_Control"; //$NON-NLS-1$
	/**
	 * Function group names join words with underscores, unlike the dotted permission names further
	 * down.
	 */
	String NET_ACCESS = "Net_Access"; //$NON-NLS-1$
	String LOW_LEVEL_NET_ACCESS = "Low_Level_Net_Access";	
	String MESSAGING = "Messaging"; //$NON-NLS-1$
	String RESTRICTED_MESSAGING = "Restricted_Messaging"; //$NON-NLS-1$
	String APPLICATION_AUTO_INVOCATION = "Application_Auto_Invocation"; //$NON-NLS-1$
	String LOCAL_CONNECTIVITY = "Local_Connectivity"; //$NON-NLS-1$
	String AUTHENTICATION = "Authentication"; //$NON-NLS-1$
	String MULTIMEDIA_RECORDING = "Multimedia_Recording"; //$NON-NLS-1$
	
	String READ_USER_DATA_ACCESS = "Read_User_Data_Access";		
	String WRITE_USER_DATA_ACCESS = "Write_User_Data_Access";	
	String SMART_CARD_COMMUNICATION = "Smart_Card_Communication";
	String LOCATION = "Location";	
	String LANDMARK = "Landmark";	
	/**
	 * PHONE_CALL is a group name, while the similarly named PHONECALL further down holds the
	 * platformRequest permission string, so the two are not interchangeable.
	 */
	String PHONE_CALL = "Phone_Call";	
	
	/**
	 * Permission names are a fully qualified class name, followed for Connector permissions by the
	 * protocol, e.g. javax.microedition.io.Connector.http for HTTP.
	 */
	String COMM = "javax.microedition.io.Connector.comm"; //$NON-NLS-1$
	String BLUETOOTH_CLIENT = "javax.microedition.io.Connector.bluetooth.client";	
	String OBEX_CLIENT = "javax.microedition.io.Connector.obex.client";	
	String OBEX_CLIENT_TCP = "javax.microedition.io.Connector.obex.client.tcp";
	String BLUETOOTH_SERVER = "javax.microedition.io.Connector.bluetooth.server";	
	String OBEX_SERVER = "javax.microedition.io.Connector.obex.server";	
	String OBEX_SERVER_TCP = "javax.microedition.io.Connector.obex.server.tcp";
	String SIP = "javax.microedition.io.Connector.sip";	
	String SIPS = "javax.microedition.io.Connector.sips";	
	String HTTP = "javax.microedition.io.Connector.http";
	String HTTPS = "javax.microedition.io.Connector.https";	
	String RECORDCONTROL_STARTRECORD = "javax.microedition.media.RecordControl.startRecord";	
	String VIDEOCONTROL_GETSNAPSHOT = "javax.microedition.media.control.VideoControl.getSnapshot";	
	String CAMERA_ENABLESHUTTER = "javax.microedition.amms.control.camera.enableShutterFeedback";	
	String APDU_AID = "javax.microedition.apdu.aid";	
	String JCRMI = "javax.microedition.jcrmi";	
	String DATAGRAM = "javax.microedition.io.Connector.datagram";	
	String DATAGRAMRECEIVER = "javax.microedition.io.Connector.datagramreceiver";
	String SOCKET = "javax.microedition.io.Connector.socket";	
	String SERVERSOCKET = "javax.microedition.io.Connector.serversocket";
	String SSL = "javax.microedition.io.Connector.ssl";	
	String LANDMARKSTORE_READ = "javax.microedition.location.LandmarkStore.read";	
	String LANDMARKSTORE_WRITE = "javax.microedition.location.LandmarkStore.write";	
	String LANDMARKSTORE_CATEGORY = "javax.microedition.location.LandmarkStore.category";	
	String LANDMARKSTORE_MANAGEMENT = "javax.microedition.location.LandmarkStore.management";	
	String SMS_SEND = "javax.wireless.messaging.sms.send";	
	String SMS_RECEIVE = "javax.wireless.messaging.sms.receive";	
	String SMS = "javax.microedition.io.Connector.sms";	
	String MMS = "javax.microedition.io.Connector.mms";	
	String MMS_SEND = "javax.wireless.messaging.mms.send";	
	String MMS_RECEIVE = "javax.wireless.messaging.mms.receive";	
	String CONTACTLIST_READ = "javax.microedition.pim.ContactList.read";	
	String EVENTLIST_READ = "javax.microedition.pim.EventList.read";	
	String TODOLIST_READ = "javax.microedition.pim.ToDoList.read";
	String FILE_READ = "javax.microedition.io.Connector.file.read";
	String PUSHREGISTRY = "javax.microedition.io.PushRegistry";	
	String CONTENTHANDLER = "javax.microedition.content.ContentHandler";	
	String CBS = "javax.microedition.io.Connector.cbs";	
	String CBS_RECEIVE = "javax.wireless.messaging.cbs.receive";	
	String LOCATION_LOCATION = "javax.microedition.location.Location";	
	String LOCATION_ORIENTATION = "javax.microedition.location.Orientation";	
	String LOCATION_PROXIMITYLISTENER = "javax.microedition.location.ProximityListener";	
	String CMSMESSAGESIGNATURESERVICE = "javax.microedition.securityservice.CMSMessageSignatureService";		
	String CONTACTLIST_WRITE = "javax.microedition.pim.ContactList.write";	
	String EVENTLIST_WRITE = "javax.microedition.pim.EventList.write";	
	String TODOLIST_WRITE = "javax.microedition.pim.ToDoList.write";
	String FILE_WRITE = "javax.microedition.io.Connector.file.write";
	String TUNER_SETPRESET = "javax.microedition.amms.control.tuner.setPreset";		
	String PHONECALL = "javax.microedition.midlet.platformRequest";		
	String MIDLET_LIST_VIEW = "list"; //$NON-NLS-1$
	String MIDLET_GROUP_VIEW = "group"; //$NON-NLS-1$
	String ALLOW_RUNTIME_BEHAVORIOR_TO_BE_OVERRIDEN = "AllowLaunchBehaviorToBeOveridden"; //$NON-NLS-1$
	String PERMISSION_MANAGER_OVERRIDE = "PermissionManagerOverride"; //$NON-NLS-1$
	String PERMISSION_AGENT_OVERRIDE = "PermissionAgentOverride";		
}
