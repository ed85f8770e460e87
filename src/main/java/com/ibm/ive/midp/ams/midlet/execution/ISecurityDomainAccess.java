package com.ibm.ive.midp.ams.midlet.execution;

/**
 * This interface allows developers to provide their own security domain schemes to the ams
 * runtime.  
 * 
 * In order to override the default security domain logic, the developer will create a class
 * which implements this interface.  Then at runtime, the developer must set the system property, 
 * <code>com.ibm.ive.midp.ams.midlet.execution.SecurityDomainAccess</code> to the name of the
 * class.  This will then allow the ams runtime to use the provider's security domain scheme
 * indtead of the default scheme.
 * 
 * If there is an exception during the loading of the security domain provider class it will 
 * have no impact.  As well a provider should incorporate logic where it will throw an exception
 * if the security domain scheme cannot be determined for any reason
 */
public interface ISecurityDomainAccess {

    /**
     * Return the security domain to be used by the ams runtime
     * @param suiteName
     * @param vendorName
     * @return Security Domain determined by the provider
     */
    String getSecurityDomain(String suiteName, String vendorName);
    
}
