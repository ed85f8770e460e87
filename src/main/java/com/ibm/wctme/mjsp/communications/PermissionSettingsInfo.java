package com.ibm.wctme.mjsp.communications;

public class PermissionSettingsInfo
{
    public static final String KEY_DOMAIN = "domain"; //$NON-NLS-1$

    /**
     * Id of MIDlet suite whose permission settings were queried.
     */
    long fSuiteId;

    /**
     * Settings for MIDlet's permissions.
     */
    String[] fSettings;

    /**
     * Properties for MIDlet's permission.
     */
    String[] fProperties;

    /**
     * Gets property value.
     * 
     * @param key
     *            property name
     * 
     * @return corresponding property value or null if there is no given key.
     */
    public String getProperty(String key)
    {
        // Properties are flat key/value pairs, so the length must be even. Null keys are skipped,
        // and the first matching key wins.
        for (int i = 0; i < fProperties.length; i += 2)
        {
            if (fProperties[i] == null)
            {
                continue;
            }
            if (fProperties[i].equals(key))
            {
                return fProperties[i + 1];
            }
        }
        return null;
    }
}
