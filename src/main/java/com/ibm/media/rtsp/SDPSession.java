/*
 * Parses a session description into session-level attributes held in this Set plus an array of
 * SDPMedia sections, and lets callers pick a section by type, transport and encoding. parse reads
 * name=value lines and adds each line to the session until the first m= line, then to the most
 * recent media section. a= lines are stored under their attribute name instead of a.
 */
package com.ibm.media.rtsp;

import com.ibm.media.util.HeaderInputStream;
import com.ibm.media.util.Set;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class SDPSession extends Set
{
   /**************************************************************************
    * Public Data
    *************************************************************************/
    public static final String MIME = "application/sdp";

    /**
     * Media sections in description order; only the first count slots are used, and the array
     * doubles when full.
     */
    public SDPMedia[] media;

    public int count;

   /**************************************************************************
    * Public Methods
    *************************************************************************/
    public int indexOf(String type, String transport, String encoding, int start)
    {
    	int i;

	    // A null type, transport or encoding matches anything; the result is the first index at or
	    // after start that passes every given check, else -1.
	    for( i = start ; i < count; ++i )
	    {
	    	if( (null != type) && (false == type.equals(media[i].type)) )
	    	{
	    		continue;
	    	}

	    	if( (null != transport) && (false == transport.equals(media[i].transport)) )
	    	{
	    		continue;
	    	}

	    	if( (null != encoding) && (-1 == media[i].findFormat(encoding, 0)) )
	    	{
	    		continue;
	    	}

	    	break;
	    }

	    return (i < count) ? i : -1;
    }

    public void parse(byte[] metadata) throws IOException
    {
    	HeaderInputStream in = new HeaderInputStream(new ByteArrayInputStream(metadata));
    	// Target for the lines that follow: the session itself until the first m= line, then the
    	// latest media section.
    	Set         header = this;

        String name;
        String value;

        media = new SDPMedia[2];
        count = 0;

        in.reset('=', metadata.length, -1);

        // read optional key=value pairs
        while( in.readLine() )
        {
        	name = in.getName();
        	value = in.getValue();

            // media description starts a new section
            if( "m".equals(name) )
            {
               if( media.length == count )
               {
            	   SDPMedia[] swap = new SDPMedia[count * 2];
                  System.arraycopy(media, 0, swap, 0, count);
                  media = swap;
               }
               header = media[count++] = new SDPMedia(this, value);

               continue;
            }

            // a= attributes are split into name and value at ':'
            if( "a".equals(name) )
            {
                // The key keeps the a= prefix, so a=control:trackID=1 is stored under a=control
                // with value trackID=1; a line without ':' stays under name a with a null value.
                String attribute = in.getLine();

                int sep = attribute.indexOf(':');

                if( -1 == sep )
                {
                	value = null;
                }
                else
                {
                	name = attribute.substring(0, sep);
                	value = attribute.substring(sep + 1);
                }
            }

            header.add(name, value, true, false);
        }
    }
}
