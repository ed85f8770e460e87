/*
 * Tracks the resources registered with one MIDlet's memory controller so that all of them can be
 * force-freed at once, as MidletEntity.terminate does.
 */
package com.ibm.ive.midp;

import com.ibm.oti.lang.MemoryController;
import com.ibm.oti.multimidlet.Resource;

import java.util.Enumeration;
import java.util.Hashtable;

public class MidletMemoryController extends MemoryController
{
    Hashtable fResourceTable = new Hashtable();

    public MidletMemoryController(String s, int max)
    {
        super(s, max);
    }
    
    void registerResource(Resource r, int size)
    {
        synchronized (fResourceTable)
        {
            // The size argument is not used; the table works as a set keyed by resource, with a
            // placeholder value.
            fResourceTable.put(r, new Long(0));
        }
    }

    void freeResource(Resource r, int size)
    {
        synchronized (fResourceTable)
        {
            fResourceTable.remove(r);
        }
    }

    void freeAllResources()
    {
        synchronized (fResourceTable)
        {
            Enumeration e = fResourceTable.keys();
            while (e.hasMoreElements())
            {
                // Each resource is freed inside its own try, so one failing forceFree does not
                // stop the rest from being freed.
                try
                {
                    Resource r = (Resource) e.nextElement();
                    r.forceFree();
                }
                catch (Exception ex) { }
            }
        }
    }

}
