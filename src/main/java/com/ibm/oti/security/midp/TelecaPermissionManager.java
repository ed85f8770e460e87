package com.ibm.oti.security.midp;

import com.ibm.ive.midp.MidletEntity;
import com.ibm.ive.midp.ams.communications.RequestDispatcherAccess;
import com.ibm.ive.midp.ams.midlet.execution.IPermissionManagerProvider;
import com.ibm.ive.midp.ams.midlet.execution.MidletManager;
import com.ibm.oti.lang.Entity;
import com.ibm.oti.midlet.help.MidletLoader;
import com.ibm.oti.util.Msg;
import com.ibm.wctme.mjsp.communications.GetFunctionGroupRequest;
import com.ibm.wctme.mjsp.communications.GetPermissionDomainRequest;
import com.ibm.wctme.mjsp.communications.GetPermissionsRequest;
import com.ibm.wctme.mjsp.communications.NotifyPermissionChangeRequest;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Permission manager that gets its protection domain, its permission settings and its function
 * group names from the AMS through synchronous requests. It remembers user decisions per function
 * group.
 */
public class TelecaPermissionManager extends PermissionManager implements
        IPermissionManagerProvider
{
    /**
     * Maps a function group name to an Integer user decision. Entries holding 4 or 6 are dropped
     * by removeSessionPermissions; other entries stay until a new decision replaces them.
     */
    private Hashtable cachedModes = new Hashtable();

    /**
     * Held across the cache read, the user prompt and the cache write, so a decision cached by one
     * thread is seen by the next thread checking the same group.
     */
    private Object permCheckLock = new Object();
    private String suiteName;
    private String[] jadPermissions;
    private ProtectionDomain protectionDomain;
    private UserPermissionAgent userAgent;
    /**
     * Maps a permission name to a function group name. It is filled only on a successful lookup,
     * so a failed lookup is sent to the AMS again on the next check.
     */
    private Hashtable fFunctionGroupMapping = new Hashtable();

    public TelecaPermissionManager()
    {
        // Starts in "untrusted" with no suite or JAD data; getPermissionManager fills these in
        // later.
        super(null, null, "untrusted", 
                null, SecurityPolicy.getInstance());
    }

    /**
     * Reconfigures this instance and returns it rather than building a new manager. "thirdpty" in
     * any letter case is normalized to "ThirdParty" before the policy lookup.
     */
    public PermissionManager getPermissionManager(UserPermissionAgent agent, String securityId, 
            String jadPermissions[], String curDomain) 
    {
        if(curDomain.equalsIgnoreCase("thirdpty"))
        {
            curDomain = "ThirdParty"; 
        }

        suiteName = securityId;
        // A null JAD list becomes an empty array, so isJadPermission needs no null check and every
        // permission fails it.
        this.jadPermissions = jadPermissions == null ? new String[0] : jadPermissions;
        protectionDomain = SecurityPolicy.getInstance().getProtectionDomain(curDomain);
        // Only "untrusted" may fall back to the default policy; any other unknown domain id is
        // rejected just below.
        if(protectionDomain == null && 
                curDomain.equals("untrusted"))
        {
            protectionDomain = SecurityPolicy.getDefaultPolicy().
                    getProtectionDomain("untrusted");
        }
        if(protectionDomain == null)
        {
            throw new IllegalArgumentException();
        }
        userAgent = agent == null ? UserPermissionAgent.DEFAULT_AGENT : agent;
        
        // initialize may replace the domain chosen above with one built from the AMS settings.
        initialize(curDomain);
        return this;
    }

    public TelecaPermissionManager(String securityId, 
            String jadPermissions[], String curDomain, UserPermissionAgent agent)
    {
        this(securityId, jadPermissions, curDomain, agent, SecurityPolicy.getInstance());
    }
    
    public TelecaPermissionManager(String securityId, 
            String jadPermissions[], String curDomain, UserPermissionAgent agent,
            SecurityPolicy securityPolicy)
    {
        super(securityId, jadPermissions, curDomain, agent, 
                securityPolicy);
        suiteName = securityId;
        // A null JAD list becomes an empty array, as in getPermissionManager.
        this.jadPermissions = jadPermissions == null ? new String[0] : jadPermissions;
        userAgent = agent == null ? UserPermissionAgent.DEFAULT_AGENT : agent;
        
        initialize(curDomain);
    }
    /**
     * Initializes permission settings.
     */
    private void initialize(String currDomain)
    {
        // Get the MIDlet entity.
        MidletEntity midletEntity = (MidletEntity) Entity.getCurrentEntity();
        MidletManager midMan = midletEntity.getMidletManager();

        // Get permission domain id.
        GetPermissionDomainRequest domainReq = new GetPermissionDomainRequest(
                                                midMan.getSuiteName(),
                                                midMan.getVendorName());
        // Blocks until the AMS answers. A nonzero result keeps the domain id passed in by the
        // caller.
        RequestDispatcherAccess.getDispatcher().sendSyncRequest(domainReq);
        String domainId;
        if (domainReq.getResult() == 0)
        {
            domainId = domainReq.getDomainId();
        }
        else
        {
            domainId = currDomain;
        }

        // Get permission settings.
        GetPermissionsRequest settingsReq = new GetPermissionsRequest(
                midMan.getSuiteName(), midMan.getVendorName());
        // If this request fails, the protectionDomain set earlier is kept. If it succeeds, the
        // domain built from its settings replaces it.
        RequestDispatcherAccess.getDispatcher().sendSyncRequest(settingsReq);
        if (settingsReq.getResult() == 0)
        {
            protectionDomain = createDomain(domainId,
                                            settingsReq.getSettings());
        }
        // As in the constructors, only "untrusted" falls back to the default policy.
        if(protectionDomain == null && 
                domainId.equals("untrusted"))
        {
            protectionDomain = SecurityPolicy.getDefaultPolicy().
                    getProtectionDomain("untrusted");
        }
        
        // Any path that leaves no domain makes construction fail.
        if(protectionDomain == null)
        {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Creates protection domain using permission settings returned by AMS.
     */
    private ProtectionDomain createDomain(String specId, String[] settings)
    {
        // Settings form a flat array of 4-field records: permission id, mode, a third field not
        // read here, and default mode. The length must be a multiple of 4. For example {"p",
        // "ask", x, "never"} gives p -> {3, 2}, and {"p", "ask", x, "always"} gives p -> {4, 2}.
        Hashtable permissions = new Hashtable(settings.length / 4);
        for (int i = 0; i < settings.length; i += 4)
        {
            // 1st field is a permission identifier.
            String permId = settings[i];
            int mode = parsePermissionLevel(settings[i + 1]);
            int defaultMode = parsePermissionLevel(settings[i + 3]);
            if (defaultMode != 5 &&
                mode == 4)
            {
                // Unless the 4th field is "always", an "ask" setting is
                // lowered to level 3.
                mode = 3;
            }

            // Every permission gets 2 as its second value, whatever its settings.
            permissions.put(permId, new int[] { mode, 2 });
        }

        return new ProtectionDomain(specId, permissions);
    }

    /**
     * Converts string permission mode to an integer.
     * 
     * @param mode string representation of a permission mode.
     * 
     * @return corresponding integer value or 0 if string representation is not
     *         recognized.
     */
    private int parsePermissionLevel(String mode)
    {
        // Matching is case-sensitive, and any other string gives 0. A null mode throws
        // NullPointerException.
        if (mode.equals("always"))
        {
            return 5;
        }
        else if (mode.equals("ask"))
        {
            return 4;
        }
        else if (mode.equals("never"))
        {
            return 1;
        }
        return 0;
    }

    /**
     * Checks if a permission is granted to the MIDlet suite.
     * 
     * @param permission
     *            identifier of the permission
     * 
     * @exception SecurityException
     *                if the permission is denied
     */
    public void checkPermission(String permission) throws SecurityException
    {
        // 1. Suites outside the untrusted domain must declare the permission
        // in the JAD.
        if(!protectionDomain.getId().equals("untrusted") &&
                !isJadPermission(permission))
        {
            // Suites in "untrusted" skip this check, so any permission name goes on to the
            // function group lookup.
            throw new SecurityException(Msg.getString("K01e1", permission));
        }
        
        // 2. get intended function group permission!
        String functionGroup = getFunctionGroupName(permission);
        
        // 3. Get the highest permission level - if the level is always return.
        int level = protectionDomain.getHighestPermissionLevel(functionGroup);
        
        // Levels 5 and 1 decide without reading the cache or asking the user. Every other level
        // goes on to the remembered-decision logic.
        if (level == 5)
        {
            // Allowed by default, no need to check with the user.
            return;
        }
        if (level == 1)
        {
            // Denied by default, no need to check with the user.
            throw new SecurityException(Msg.getString("K01e2", functionGroup)); //$NON-NLS-1$
        }

        // Get domain restrictions as user modes.
        int[] options = protectionDomain.getAllowedUserPermissionModes(functionGroup);

        // 4. Obtain the decision; 0 means the user agent has to be asked.
        int decision = 0;
        
        // The lock covers the user prompt too, so other checks wait while a prompt is open.
        synchronized (permCheckLock)
        {
            int rememberedDecision = 0;
            Integer val = (Integer) cachedModes.get(functionGroup);
            if (val == null)
            {
                // Not cached yet: the current manager reads the stored mode.
                if(this == getManager())
                {
                    // Only the manager returned by getManager() reads stored modes. Any other
                    // instance asks the user unless cachedModes already holds a decision.
                    rememberedDecision = MidletLoader.getPermissionMode(functionGroup);
                }
            }
            else
            {
                rememberedDecision = val.intValue();
            }

            if (rememberedDecision != 0)
            {
                // Remembered decision is used only if the current domain
                // still allows it.
                for (int i = 0; i < options.length; i++)
                {
                    // A remembered decision that the domain no longer offers in options is
                    // ignored, and decision stays 0, so the user is asked again.
                    if (options[i] == rememberedDecision)
                    {
                        decision = rememberedDecision;
                        break;
                    }
                }
            }
            // A remembered 2 or 3 falls through without a prompt: 2 is denied at the end and 3 is
            // granted.
            if (decision == 1 || decision == 6)
            {
                throw new SecurityException(Msg.getString("K01e3", functionGroup)); 
            }
            if (decision == 5 || decision == 4)
            {
                return;
            }
            if (decision == 0)
            {
                // Show the security warning to the user as we have no remembered
                // decision available for this permission.

                // Translate the default value to user permission mode.
                int defValue = protectionDomain
                        .getDefaultPermissionLevel(functionGroup);
                int defaultDecision;
                // Default level 2 becomes 3, level 3 becomes 4, and any other level becomes 5. For
                // example, a domain default of 3 offers 4 as the preselected choice.
                if (defValue == 2)
                {
                    defaultDecision = 3;
                }
                else if (defValue == 3)
                {
                    defaultDecision = 4;
                }
                else
                {
                    defaultDecision = 5;
                }
                decision = userAgent.checkPermission(suiteName, functionGroup,
                        options, defaultDecision);
            }
            
            // Decisions 2 and 3 are never cached, so after either one the user is asked again on
            // the next check. A decision equal to the remembered one is not written again.
            if (decision != rememberedDecision && decision != 3 &&
                    decision != 2)
            {
                // Cache the decision for sessions.
                cachedModes.put(functionGroup, new Integer(decision));
                
                // Only the current manager writes to storage. Decisions 4 and 6 stay only in
                // cachedModes until removeSessionPermissions.
                if(this == getManager())
                {
                    // Decisions 4 and 6 are kept only for this session.
                    if (decision != 4 &&
                            decision != 6)
                    {
                        MidletLoader.setPermissionMode(MidletLoader.getMidletSuiteId(), 
                                functionGroup, decision);
                    }
                }
            }
        }

        // Only a decision just given by the user agent reaches this point, because remembered
        // decisions already returned or threw inside the lock. The AMS is told only about 1 and 5,
        // and it is told outside the lock.
        if (decision == 1 ||
                decision == 5)
        {
            sendPermissionChangeNotification(functionGroup, decision);
        }

        // Decisions 1, 2 and 6 deny. Decisions 3, 4, 5 and any other value let the call return.
        if (decision == 1 ||
                decision == 2 ||
                decision == 6)
        {
            throw new SecurityException(Msg.getString("K01e3", functionGroup)); 
        }
    }

    private String getFunctionGroupName(String permission)
    {
        // Lookups that succeeded earlier are answered without a request to the AMS.
        String res = (String) fFunctionGroupMapping.get(permission);
        
        if(res != null)
        {
            return res;
        }
        // Get the MIDlet entity.
        MidletEntity midletEntity = (MidletEntity) Entity.getCurrentEntity();
        MidletManager midMan = midletEntity.getMidletManager();
        
        GetFunctionGroupRequest req = new GetFunctionGroupRequest(midMan
                .getSuiteName(), midMan.getVendorName(), permission);
        RequestDispatcherAccess.getDispatcher().sendSyncRequest(req);
        String functionGroup = null;
        // When the AMS finds no group, this returns null and nothing is cached.
        if (req.getResult() == 0)
        {
            functionGroup = req.getFunctionGroup();
            fFunctionGroupMapping.put(permission, functionGroup);
        }
        return functionGroup;
    }

    private void sendPermissionChangeNotification(String functionGroup,
            int decision)
    {
        // Send notification.
        // Get the MIDlet entity.
        MidletEntity midletEntity = (MidletEntity) Entity.getCurrentEntity();
        MidletManager midMan = midletEntity.getMidletManager();
        NotifyPermissionChangeRequest notifyRequest = new NotifyPermissionChangeRequest(
                midMan.getSuiteName(), midMan.getVendorName(),
                functionGroup, decision);
        // Blocks until the AMS handles the notification; no result is read.
        RequestDispatcherAccess.getDispatcher().sendSyncRequest(notifyRequest);
    }

    /**
     * Drops the session-only decisions 4 and 6. The next check then uses the stored mode or asks
     * the user.
     */
    public void removeSessionPermissions()
    {
        // Remove remember decision.
        synchronized (cachedModes)
        {
            // Both enumerations are advanced together, so each key is paired with its value.
            Enumeration keys = cachedModes.keys();
            Enumeration elems = cachedModes.elements();
            while (elems.hasMoreElements())
            {
                String permission = (String) keys.nextElement();
                Integer val = (Integer) elems.nextElement();
                // Drop the session-only decisions.
                if ((val.intValue() == 4)
                        || (val.intValue() == 6))
                {
                    // remove cache
                    cachedModes.remove(permission);
                }
            }
        }
    }

    /**
     * Exact, case-sensitive match against the JAD list.
     */
    private boolean isJadPermission(String permission)
    {
        for(int i = 0; i < jadPermissions.length; i++)
        {
            if(jadPermissions[i].equals(permission))
            {
                return true;
            }
        }
        return false;
    }

    public boolean isNetworkAccessRestricted()
    {
        // True only for the "untrusted" domain.
        return protectionDomain.getId().equals("untrusted") ;
    }

    
    /**
     * Same flow as checkPermission(String), except that resources are passed to the user agent
     * prompt.
     */
    public void checkPermission(String permission, String resources[])
            throws SecurityException  
    {
        // 1. Suites outside the untrusted domain must declare the permission
        // in the JAD.
        if(!protectionDomain.getId().equals("untrusted") &&
                !isJadPermission(permission))
        {
            throw new SecurityException(Msg.getString("K01e1", permission));
        }
        
        // 2. get intended function group permission!
        String functionGroup = getFunctionGroupName(permission);
        
        // 3. Get the highest permission level - if the level is always return.
        int level = protectionDomain.getHighestPermissionLevel(functionGroup);
        
        // Levels 5 and 1 decide without reading the cache or asking the user.
        if (level == 5)
        {
            // Allowed by default, no need to check with the user.
            return;
        }
        if (level == 1)
        {
            // Denied by default, no need to check with the user.
            throw new SecurityException(Msg.getString("K01e2", functionGroup)); //$NON-NLS-1$
        }

        // Get domain restrictions as user modes.
        int[] options = protectionDomain.getAllowedUserPermissionModes(functionGroup);

        // 4. Obtain the decision; 0 means the user agent has to be asked.
        int decision = 0;
        
        synchronized (permCheckLock)
        {
            int rememberedDecision = 0;
            Integer val = (Integer) cachedModes.get(functionGroup);
            if (val == null)
            {
                // Not cached yet: the current manager reads the stored mode.
                if(this == getManager())
                {
                    rememberedDecision = MidletLoader.getPermissionMode(functionGroup);
                }
            }
            else
            {
                rememberedDecision = val.intValue();
            }

            // A remembered decision not offered in options is ignored, so the user is asked again.
            if (rememberedDecision != 0)
            {
                // Remembered decision is used only if the current domain
                // still allows it.
                for (int i = 0; i < options.length; i++)
                {
                    if (options[i] == rememberedDecision)
                    {
                        decision = rememberedDecision;
                        break;
                    }
                }
            }
            if (decision == 1 || decision == 6)
            {
                throw new SecurityException(Msg.getString("K01e3", functionGroup)); 
            }
            if (decision == 5 || decision == 4)
            {
                return;
            }
            if (decision == 0)
            {
                // Show the security warning to the user as we have no remembered
                // decision available for this permission.

                // Translate the default value to user permission mode.
                int defValue = protectionDomain
                        .getDefaultPermissionLevel(functionGroup);
                int defaultDecision;
                if (defValue == 2)
                {
                    defaultDecision = 3;
                }
                else if (defValue == 3)
                {
                    defaultDecision = 4;
                }
                else
                {
                    defaultDecision = 5;
                }

                // The resources are shown with the prompt.
                decision = userAgent.checkPermission(suiteName, functionGroup,
                        options, defaultDecision, resources);
            }
            
            // Decisions 2 and 3 are never cached, and a decision equal to the remembered one is
            // not written again.
            if (decision != rememberedDecision && decision != 3 &&
                    decision != 2)
            {
                // Cache the decision for sessions.
                cachedModes.put(functionGroup, new Integer(decision));
                
                if(this == getManager())
                {
                    // Decisions 4 and 6 are kept only for this session.
                    if (decision != 4 &&
                            decision != 6)
                    {
                        MidletLoader.setPermissionMode(functionGroup, decision);
                    }
                }
            }
        }

        // Only a decision just given by the user agent reaches this point; 1 and 5 are reported to
        // the AMS.
        if (decision == 1 ||
                decision == 5)
        {
            sendPermissionChangeNotification(functionGroup, decision);
        }

        if (decision == 1 ||
                decision == 2 ||
                decision == 6)
        {
            throw new SecurityException(Msg.getString("K01e3", functionGroup)); 
        }
    }
}
