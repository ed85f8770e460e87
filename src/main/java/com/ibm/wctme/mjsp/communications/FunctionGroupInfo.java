package com.ibm.wctme.mjsp.communications;

/**
 * Result of a function group lookup. GetFunctionGroupCommand reads only fFunctionGroupName.
 */
public class FunctionGroupInfo
{
    /**
     * Id of MIDlet suite.
     */
    long fSuiteId;

    /**
     * Resource name of MIDlet content.
     */
    String fResourceName;

    /**
     * Name of the function group.
     */
    String fFunctionGroupName;
}
