package com.ibm.ive.midp;

/**
 * Keys and codes for MIDlet permission prompts. String constants ending in an underscore are
 * prefixes that are joined with further text to form message table keys.
 */
public interface IMidletPermissions 
{
	/** 
	 * Name of permissions annotation interface.
	 */	
	public static final String METADATA_CLASSNAME = "com.ibm.ive.midp.IMIDletPermissions";	
	
	/**
	 * Error string placed in result if permission grouping result is not correct
	 */
	public static final String INVALID_GROUP = "permission.grouping.error";
	
	/**
	 * Error String placed in result array if question results are not correct
	 */
	public static final String INVALID_QUESTION = "permission.interaction.error.txt";
	
	/**
	 * Default string placed in interaction result, if maxInteractionLevel is NEVER
	 */
	public static final String NO_INTERACTION_REQUIRED = "permission.interaction.empty";
		
	/**
	 * This is the text associated with the interaction for the MIDlet permission
	 * string returned from the MIDletPermission annotation.
	 */
	public static final String INTERACTION_MSG = "pref_";
	
	/**
	 * String associated with the DENY response to an interactive MIDlet
	 * Permission request
	 */
	public static final String INTERACTION_DENY_MSG = "interaction_deny";
	
	/**
	 * String associated with the ONESHOT response to an interactive MIDlet
	 * Permission request
	 */
	public static final String INTERACTION_ONESHOT_MSG = "interaction_oneshot";
	
	/**
	 * String associated with the SESSION response to an interactive MIDlet
	 * Permission request
	 */
	public static final String INTERACTION_SESSION_MSG = "interaction_session";
	
	/**
	 * String associated with the BLANKET response to an interactive MIDlet
	 * Permission request
	 */	
	public static final String INTERACTION_BLANKET_MSG = "interaction_blanket";
	
	/*
	 * This is the text associated with the preference in the global
	 * preference storee that determines if the user is prompted to
	 * respond to permission questions. 
	 */
    public static final String USER_PERMISSION_INTERACTION = "query_allow_interaction_mode";

	/** The message string used to extract user responses
	 * from the message table */
	public static final String USER_PERMISSION_MSG = "query_";
	
	/** The message string used to generate user ONESHOT responses message
	 * from the message table */
    public static final String USER_ONESHOT_MSG = "query_oneshot_";

    /** 
     * The message string used to generate user SESSION responses message
     *  from the message table 
     */
    public static final String USER_SESSION_MSG = "query_session_";

    /** The message string used to generate user DENY response message
	 * from the message table */
	public static final String USER_DENY_MSG = "user_deny";
	
	/** The message string used to generate user DENY_ONCE response message
	 * from the message table */
	public static final String USER_DENY_ONCE_MSG = "user_deny_once";

	/** The message string used to generate user GRANT_ONCE response message
	 * from the message table */
	public static final String USER_GRANT_ONCE_MSG = "user_grant_once";
	
	/** The message string used to generate user GRANT_SESSION response message
	 * from the message table */
	public static final String USER_GRANT_SESSION_MSG = "user_grant_session";
	
	/** The message string used to generate user DENY_SESSION response message
	 * from the message table */
	public static final String USER_DENY_SESSION_MSG = "user_deny_session";
	
	/** The message string used to generate user GRANT_ALWAYS response message
	 * from the message table */
	public static final String USER_BLANKET_MSG = "user_blanket";
	
	/** The message string used to generate user YES response message
	 * from the message table */
	public static final String USER_YES_MSG = "yes";

	/** The message string used to generate user NO response message
	 * from the message table */
	public static final String USER_NO_MSG = "no";

	/**
	 * Enumeration of possible responses from a user regarding a permissions.
	 */
	public static final int USER_DENY_ALWAYS = 1;
    /**
     * The user response codes are distinct but not ordered by strength; DENY_SESSION is 6, after
     * GRANT_ALWAYS. Compare them only for equality.
     */
    public static final int USER_DENY_ONCE = 2;
    public static final int USER_GRANT_ONCE = 3;
    public static final int USER_DENY_SESSION = 6;
    public static final int USER_GRANT_SESSION = 4;
    public static final int USER_GRANT_ALWAYS = 5;

    /**
     * Indicies for retriveing the number of possible responses a MIDlet
     * can require.
     */	 
    public static final int ONESHOT_RESPONSES = 2;
    public static final int SESSION_RESPONSES = 3;
    public static final int BLANKET_RESPONSES = 4;

	/**
	 * States a permission can be
	 */
	public static final int DENY = 0;
	public static final int ONESHOT = 1;
	public static final int SESSION = 2;
	public static final int BLANKET = 3;
	public static final int ALLOWED = 4; 


}
