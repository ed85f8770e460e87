/*
 * Base for user permission agents that hold a UI proxy and vendor name; construction throws
 * SecurityException unless VM.callerIsBootstrap reports a bootstrap caller.
 */
package javax.microedition.lcdui;

import com.ibm.oti.security.midp.UserPermissionAgent;
import com.ibm.oti.vm.VM;

abstract class MidpUserPermissionAgent extends UserPermissionAgent{
    protected IUIProxy fUIProxy;
    protected String fMidletVendor;
    
    MidpUserPermissionAgent(){
        if (!VM.callerIsBootstrap())
            throw new SecurityException();
    }
    
    public void setUIProxy(IUIProxy proxy){
        fUIProxy = proxy;
    }
    
    public void setVendor(String vendor){
        fMidletVendor = vendor;
    }
    

}
