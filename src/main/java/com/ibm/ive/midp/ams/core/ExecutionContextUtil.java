/*
 * Answers whether an execution context is running and waits for one to end, choosing a mechanism
 * on each call. In multi midlet mode the answer comes from ExecutionContextRegister, where
 * contexts in this VM record their ids; otherwise it comes from the VM through native methods. The
 * public wrappers make that choice, while the Impl natives bypass it. getContextID is native in
 * both modes.
 */
package com.ibm.ive.midp.ams.core;

import com.ibm.ive.midp.Device;

/**
 * This class provides a collection of functions that deal with the execution
 * context. This class is necessary for the control of multi midlet mode support
 * because execution contexts run in the same vm in multi midlet mode. Therefore
 * an execution context cannot simply query the status of an execution context
 * in multi midlet mode but needs to use the services of this class to obtain
 * the necessary information from the registry. This class also takes care of
 * the situation where multi midlet mode is not supported and simply delegates
 * to the native methods.
 */
public class ExecutionContextUtil {

    /**
     * Called by isContextRunning when multi midlet mode is off.
     */
    public static native boolean isContextRunningImpl(int contextID);

    /**
     * Called by waitForContextShutdown when multi midlet mode is off; the VM decides how the wait
     * is done.
     */
    public static native void waitForContextShutdownImpl(int contextID);

    /**
     * This natives method returns the context id passed to the vm by the
     * application manager at midlet launch time.
     * 
     * @return The context in which the executing midlet is running.
     */
    public static native int getContextID();

    /**
     * This method returns a boolean value indicating if the specified execution
     * context id is currently registered.
     * 
     * @param contextID
     *            The execution context id in question.
     * @return True or false indicating weather the specified execution context
     *         id is currently registered.
     */
    public static boolean isContextRunning(int contextID) {
        // This method checks if the vm uses multi midlet mode and if so,
        // redirects the request to the corresponding java method which in
        // turn is responsible for querying the register object. If multi
        // midlet mode is not used, it redirects to the corresponding native
        // methods which in turn use the services provided by the vm.
        if (Device.isRunningInMultiMidletMode())
            return ExecutionContextRegister.exists(contextID);
        else
            return isContextRunningImpl(contextID);
    }

    /**
     * This method polls isContextRunning until the execution context with the specified
     * id is no longer running.
     * 
     * @param contextID The contextID of the execution context to wait for.
     */
    public static void waitForContextShutdown(int contextID) {
        // This method checks if the vm uses multi midlet mode and if so,
        // redirects the request to the corresponding java method which in
        // turn is responsible for querying the register object. If multi
        // midlet mode is not used, it redirects to the corresponding native
        // methods which in turn use the services provided by the vm.
        if (Device.isRunningInMultiMidletMode()) {
            // Polls every 200 milliseconds with no upper limit, so a context that never
            // unregisters keeps the caller here indefinitely. An interrupt is swallowed and
            // polling continues.
            while (isContextRunning(contextID)) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                }
            }            
        } else
            waitForContextShutdownImpl(contextID);
    }
}
