/*
 * Holds one media section of a session description. The constructor splits the m= line into media
 * type, port range, transport and format list, and the inherited Set receives the attributes that
 * SDPSession.parse stores after that line. hasFormat tests the payload list, and findFormat
 * searches a=rtpmap attributes by encoding name and returns the Set index so callers can read
 * values at it.
 */
package com.ibm.media.rtsp;

import com.ibm.media.util.Set;
import com.ibm.media.util.Utils;

public class SDPMedia extends Set
{
   /**************************************************************************
    * Public Data
    *************************************************************************/
   public SDPSession session;

   public String type;

   /**
    * Equal to maxport unless the port carries a /count, as in 5000/2.
    */
   public int minport;

   /**
    * minport plus the count, so 5000/2 gives 5002.
    */
   public int maxport;

   public String transport;

   public String format;

   /**************************************************************************
    * Constructor Method
    *************************************************************************/
	public SDPMedia(SDPSession session, String metadata)
	{
		this.session = session;

       // m=<type> <port>[/<count>] <transport> <format list>
       int beg = 0;
       // For video 0 RTP/AVP 96 these steps give type video, ports 0 to 0, transport RTP/AVP and
       // format '96 '.
       int end = metadata.indexOf(' ');

       type = metadata.substring(beg, end);

       beg = end + 1;
       end = Utils.indexOf(metadata, " /", beg);

       minport = Integer.parseInt(metadata.substring(beg, end));
       maxport = minport;

       if( '/' == metadata.charAt(end) )
       {
           beg = end + 1;
           end = metadata.indexOf(' ', beg);

           maxport += Integer.parseInt(metadata.substring(beg, end));
       }

       beg = end + 1;
       end = metadata.indexOf(' ', beg);

       transport = metadata.substring(beg, end);

       // The appended space gives every format in the list a trailing space, which hasFormat
       // matches, after prefixing the list with a space, as " requested ".
       format = new StringBuffer(metadata.substring(end + 1)).append(' ').toString();
	}

   /**************************************************************************
    * Public Methods
    *************************************************************************/
   public boolean hasFormat(String requested)
   {
	   // With format '96 97 ', searching ' 96 97 ' for ' 97 ' succeeds while ' 9 ' fails, so only
	   // whole entries match; a null request is looked up as 'null'.
	   int result = new StringBuffer(" ").append(format).toString().indexOf(new StringBuffer(" ").append(String.valueOf(requested)).append(' ').toString());

	   if( - 1 != result)
	   {
		   return true;
	   }

	   return false;
   }

   public int findFormat(String requested, int from)
   {
	   int result;

	   for(;;)
	   {
		   result = find("a=rtpmap", from);

		   if( -1 == result )
		   {
			   break;
		   }

		   String metadata = values[result];

		   int offset = metadata.indexOf(' ') + 1;

		   // Compares case-sensitively against the encoding name after the payload number, and
		   // only over the requested length, so MP4V also matches 96 MP4V-ES/90000.
		   if( requested.regionMatches(false, 0, metadata, offset, requested.length()))
		   {
			   break;
		   }

		   // A non-matching entry moves the scan past it, and -1 from find ends the search.
		   from = result + 1;
	   }

	   return result;
   }
}
