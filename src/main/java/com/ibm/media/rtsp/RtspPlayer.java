/*
 * Plays an RTSP presentation through a native filter graph. realizeImpl fetches the session
 * description over an RtspConnection, resolves control URLs and derives the duration from the
 * range attribute. It then picks at most one MP4A-LATM audio section and one MP4V-ES video
 * section, builds a native source filter and sets up each chosen stream. Each RtspStream sends its
 * own setup request over interleaved TCP channels, stores the server's session identifier in the
 * enclosing player the first time and registers a native audio or video handle. Start, stop and
 * seek drive the native graph first, then send a control request to the aggregate URL, falling
 * back to each stream's own URL when that request is refused.
 */
package com.ibm.media.rtsp;

import com.ibm.media.NativePlayer;
import com.ibm.media.TypeManager;
import com.ibm.media.util.Set;

import java.io.IOException;

import javax.microedition.media.MediaException;

public class RtspPlayer extends NativePlayer
{
    /**************************************************************************
     * Private Data
     *************************************************************************/
    private String baseUrl;

    /**
     * Aggregate control URL used by every player-level request in sendCommand; it is baseUrl
     * unless the session description has its own a=control.
     */
    private String controlUrl;

    /**
     * Session identifier from the first setup response; it stays null until then, and getCommand
     * adds a Session header only once it is set.
     */
    private String sessionId;

    /**
     * One connection shared by the player and all its streams, carrying both control requests and
     * the interleaved media channels.
     */
    private RtspConnection connection;

    /**
     * Chosen streams, filled from index 0 with at most one audio and one video entry.
     */
    private RtspStream[] streams;

    /**
     * Number of used slots in streams; every loop over the array stops here.
     */
    private int streamCount;

    public static void registerTypes(TypeManager manager)
    {
    }

    protected void realizeImpl() throws MediaException
    {
        try 
        {
            // url is the locator held by the superclass; it serves as the first request URI and as
            // the last fallback for baseUrl.
            connection = new RtspConnection(url);

            // request session description from server
            RtspCommand cmd = new RtspCommand(false, 1, connection);
            cmd.txHeaders.add("Accept", SDPSession.MIME, true, false);
            cmd.setRequestURI(url);
            cmd.send(null, 0, 0);

            // receive returns the response body, here the description bytes; a null body or any
            // status other than 200 closes the connection and aborts realization.
            byte[] sdp = cmd.receive();

            if( (null == sdp) || ( 200 != cmd.getStatusCode()) )
            {
                connection.close();
                connection = null;

                throw new MediaException("Connection failure");
            }

            // save content-base to resolve urls
            baseUrl = cmd.rxHeaders.get("Content-Base");
            // The base for relative control URLs is Content-Base, else Content-Location, else the
            // request URL. It must be set before getControlUrl runs, because that method reads it.
            if( null == baseUrl )
            {
                baseUrl = cmd.rxHeaders.get("Content-Location");
                if( null == baseUrl )
                {
                    baseUrl = url;
                }
            }

            // parse session description
            SDPSession session = new SDPSession();
            session.parse(sdp);
            // Only a session-level a=control goes through getControlUrl; without one, aggregate
            // requests go to the base URL.
            controlUrl = (null == session.get("a=control")) ? baseUrl : getControlUrl(session);

            // Duration stays 0 when there is no range attribute.
            long duration = 0;
            
            String range = session.get("a=range");
            if( null != range )
            {
                // obtain "npt" or "clock" mode time range
                int equals = range.indexOf('=');
                // A range such as npt=10-70 splits at the first '=' and first '-', giving mode
                // npt, start 10,000,000 and end 70,000,000 microseconds, so duration is
                // 60,000,000. An unknown mode makes both ends -1, so duration is 0. A malformed
                // range surfaces as one of the exceptions caught below.
                int hyphen = range.indexOf('-');
                final String mode = range.substring(0, equals);
                long start = Time.parse(mode, range.substring(equals + 1, hyphen));
                long end = Time.parse(mode, range.substring(hyphen + 1));
                duration = end - start;
            }

            // find specified audio and video media sections
            streams = new RtspStream[2];

            // Only the first section matching type, RTP/AVP and encoding is taken for each kind,
            // and audio comes before video when both exist.
            int index = session.indexOf("audio", "RTP/AVP", "MP4A-LATM", 0);
            if( -1 != index)
            {
                streams[streamCount++] = new RtspStream(session.media[index]);
            }

            index = session.indexOf("video", "RTP/AVP", "MP4V-ES", 0);
            if( -1 != index)
            {
               streams[streamCount++] = new RtspStream(session.media[index]);
            }

            // The source filter must exist before setup, since each stream passes sourceFilter to
            // initAudio or initVideo; a zero handle means the native side failed.
            sourceFilter = initFilter(url, duration);
            if( 0 == sourceFilter )
            {
                throw new MediaException("Initialization failure");
            }

            // Setup runs in array order, so the first stream's response fixes sessionId and the
            // second stream's request carries it.
            for( index = 0 ; index < streamCount; ++index )
            {
               streams[index].setup();
            }
        }
        catch( java.io.IOException ioe)
        {
            throw new MediaException(ioe.getMessage());
        }
        catch( IndexOutOfBoundsException ioobe )
        {
            throw new MediaException("Invalid session description");
        }
        catch( NumberFormatException nfe )
        {
            throw new MediaException("Invalid session description");
        }

        // The superclass realize runs only after every stream has been set up without error.
        super.realizeImpl();
    }

    /**************************************************************************
     * Player Methods
     *************************************************************************/

    protected void startImpl() throws MediaException
    {
       // The native graph is started before anything is sent, so a native failure throws without
       // contacting the server.
       int code = nativeStart(filterGraph);

       if( 0 != code )
           throw new MediaException();

       RtspCommand cmd = getCommand(4);
       // The Range value is the current media time converted from microseconds to seconds, so
       // 2,500,000 gives npt=2.5 and the server resumes where the graph stands.
       cmd.txHeaders.add("Range",
                         new StringBuffer("npt=").append(Double.toString(getMediaTime() / 1000000.0)).toString(),
                         true, false);
       sendCommand(cmd);
    }

    protected void stopImpl() throws MediaException
    {
       int code = nativeStop(filterGraph);

       if( 0 != code )
           throw new MediaException();

       // The request goes out only after the native graph has stopped without error.
       sendCommand(getCommand(3));
    }

    protected long setMediaTimeImpl(long now) throws MediaException
    {
       // Seeking is stop, reposition, start, so the restart sends a fresh Range built from the new
       // position; a failure in either step propagates and the later steps are skipped.
       stopImpl();
       now = super.setMediaTimeImpl(now);
       startImpl();

       return now;
    }

    /**************************************************************************
     * Private Methods
     *************************************************************************/

    private String getControlUrl(Set metadata) throws IOException
    {
        // The a=control value is resolved against baseUrl. '*' means the base itself, and a value
        // without ':' counts as relative and is appended as is, so base B plus trackID=1 gives
        // BtrackID=1. A value containing ':' is kept unchanged, and a missing attribute is an
        // IOException.
        String result = metadata.get("a=control");

        if( null == result )
        {
           throw new IOException();
        }

        if( "*".equals(result) )
        {
            result = baseUrl;
        }
        else if( -1 == result.indexOf(':'))
        {
            result = new StringBuffer(String.valueOf(baseUrl)).append(result).toString();
        }

        return result;
    }

    private RtspCommand getCommand(int method)
    {
        // Once sessionId is known, every later request carries it in a Session header so the
        // server ties it to the same session.
        RtspCommand cmd = new RtspCommand(false, method, connection);

        if( null != sessionId )
        {
            cmd.txHeaders.add("Session", sessionId, true, false);
        }

        return cmd;
    }

    private void sendCommand(RtspCommand command) throws MediaException
    {
        try
        {
            // The aggregate attempt goes to the session control URL first.
            command.setRequestURI(controlUrl);

            command.send(null, 0, 0);

            command.receive();

            // fall back to per-stream control if aggregate control is refused
            if( 200 != command.getStatusCode() )
            {
                // The same command object is re-sent to each stream's URL. The stream version
                // throws on any non-200 reply, which ends the loop here and surfaces as a
                // MediaException.
                for( int i = 0; i < streamCount; ++i )
                {
                    streams[i].sendCommand(command);
                }
            }
        }
        catch( IOException ioe )
        {
            throw new MediaException(ioe.getMessage());
        }
    }

    /**
     * Each native call returns a handle, with 0 meaning failure; initAudio and initVideo take the
     * handle from initFilter plus the values parsed in setup.
     */
    private native long initFilter(String source, long duration);

    private native long initAudio(long filter, String name, int clockRate, int bitsPerSecond, int sampleRate, int channels, byte[] header);

    private native long initVideo(long filter, String name, int clockRate, int bitsPerSecond, int sampleRate, int height, int width, byte[] header);

    /**************************************************************************
     * RtspStream Methods
     *************************************************************************/

    public class RtspStream
    {
        /**
         * Media section this stream was built from; setup reads all of its attributes from here.
         */
        private SDPMedia sdp;
        /**
         * Per-stream URL, resolved against the player's baseUrl at construction.
         */
        private String   controlUrl;
        /**
         * Native handle from initAudio or initVideo, also registered as the stream's first
         * interleaved channel.
         */
        private long     ref;

        /**
         * Any transport other than RTP/AVP is rejected. A media-level a=control is required
         * because getControlUrl throws without one, and a relative value resolves against the
         * baseUrl already set by realizeImpl.
         */
        public RtspStream(SDPMedia metadata) throws IOException
        {
            // check transport
            if( false == "RTP/AVP".equals(metadata.transport))
            {
                throw new IOException();
            }

            controlUrl = getControlUrl(metadata);

            sdp = metadata;
        }

        /**************************************************************************
         * Public Methods
         *************************************************************************/

        public void setup() throws IOException
        {
            // choose channels
            final int channel = connection.getChannelCount();
            // Asks for a channel pair starting at the connection's current channel count, for
            // example interleaved=0-1 when none exist yet; the two addChannel calls at the end
            // register this pair.
            final String transport = new StringBuffer("RTP/AVP/TCP")
                                         .append(";unicast;interleaved=")
                                         .append(channel).append("-").append(channel + 1)
                                         .toString();

            // send SETUP command to server
            final RtspCommand cmd = getCommand(7);
            cmd.txHeaders.add("Transport", transport, true, false);

            // Inside this inner class the name resolves to RtspStream.sendCommand, so the setup
            // goes to this stream's URL and a non-200 reply throws IOException.
            sendCommand(cmd);

            // Only the first stream set up records the session; a later stream has already sent
            // the same value through getCommand.
            if( null == sessionId )
            {
                sessionId = cmd.rxHeaders.get("Session");
            }

            // default parameters
            String clipRect, param;
            int pos, end;
            int clockRate = 0;
            // Stays 1 when the rtpmap entry has no channel field.
            int channelCount = 1;
            byte[] cfg = null;
            int bitsPerSecond = 0;
            int sampleRate = 0;
            int height = 0;
            int width = 0;

            // get clipping rectangle
            clipRect = sdp.get("a=cliprect");
            // a=cliprect holds top,left,bottom,right, so 0,0,144,176 gives height 144 and width
            // 176. When it is present, Height and Width are not read at all.
            if( null != clipRect )
            {
                // top, left, bottom and right
                end = clipRect.indexOf(',');
                int top = Integer.parseInt(clipRect.substring(0, end++));

                pos = end;
                end = clipRect.indexOf(',', pos);
                int left = Integer.parseInt(clipRect.substring(pos, end++));

                pos = end;
                end = clipRect.indexOf(',', pos);
                int bottom = Integer.parseInt(clipRect.substring(pos, end++));
                int right = Integer.parseInt(clipRect.substring(end));

                height = bottom - top;
                width = right - left;
            }
            else
            {
                // Height
                param = sdp.get("a=Height");
                if( null != param )
                {
                    // The number is read after the first ';', as in integer;144; with no ';'
                    // indexOf gives -1 and the whole value is parsed.
                    end = param.indexOf(';');
                    height = Integer.parseInt(param.substring(end + 1));
                }

                // Width
                param = sdp.get("a=Width");
                if( null != param )
                {
                    end = param.indexOf(';');
                    width = Integer.parseInt(param.substring(end + 1));
                }
            }

            // get average bit rate
            param = sdp.get("a=AvgBitRate");
            if( null != param )
            {
                end = param.indexOf(';');
                bitsPerSecond = Integer.parseInt(param.substring(end + 1));
            }

            // get rtpmap entry
            int formatCount = sdp.find("a=rtpmap", 0);
            // A section with no a=rtpmap cannot be set up.
            if( -1 == formatCount )
            {
                throw new IOException();
            }

            // use first format
            param = sdp.values[formatCount];

            // get payload type
            pos = param.indexOf(' ') + 1;
            // payload keeps its trailing space, as in '96 ', so the fmtp match below cannot
            // mistake 960 for 96.
            String payload = param.substring(0, pos);

            // get encoding name
            end = param.indexOf('/', pos);
            // For 97 MP4A-LATM/44100/2 this yields type MP4A-LATM, clockRate 44100 and
            // channelCount 2. For 96 MP4V-ES/90000 there is no second slash, so only the clock
            // rate is read.
            String type = param.substring(pos, end);

            // get clock rate
            pos = end + 1;
            end = param.indexOf('/', pos);
            if( -1 == end )
            {
                clockRate = Integer.parseInt(param.substring(pos));
            }
            else
            {
                clockRate = Integer.parseInt(param.substring(pos, end));

                // get channel count
                channelCount = Integer.parseInt(param.substring(end + 1));
            }

            // get format parameters
            formatCount = 0;

            while( true )
            {
                // fmtp attributes are scanned in order until one starts with this payload; running
                // out first is an IOException, so a stream without format parameters is refused.
                formatCount = sdp.find("a=fmtp", formatCount );
                if( -1 == formatCount )
                {
                    throw new IOException();
                }

                param = sdp.values[formatCount];
                if( param.startsWith(payload) )
                {
                    // parse parameters
                    pos = payload.length();

                    // Parameters are name=value pairs separated by ';' with spaces trimmed, and a
                    // pair without '=' fails.
                    do
                    {
                        // read name and value
                        end = param.indexOf('=', pos);
                        if( -1 == end )
                        {
                            throw new IOException();
                        }
                        String name = param.substring(pos, end).trim();

                        pos = end + 1;
                        end = param.indexOf(';', pos);
                        String value;

                        if( -1 == end )
                        {
                            value = param.substring(pos);
                        }
                        else
                        {
                            value = param.substring(pos, end);
                        }
                        value = value.trim();

                        // check parameter
                        if( name.equals("bitrate"))
                        {
                            // The bitrate parameter is kept in sampleRate and reaches the native
                            // call in that argument position.
                            sampleRate = Integer.parseInt(value);
                        }
                        else if( name.equals("config"))
                        {
                            // config is hex turned into bytes two digits at a time, filled from
                            // the end, so 1A2B gives {0x1A, 0x2B}; an odd last digit is dropped by
                            // the shift.
                            cfg = new byte[value.length() >> 1];

                            for( int i = cfg.length; i-- > 0; )
                            {
                                cfg[i] = (byte)((Character.digit(value.charAt(i << 1), 16) << 4) + Character.digit(value.charAt((i << 1) + 1), 16));
                            }
                        }

                        // With no ';' after the value, end is -1 and pos becomes 0, ending the
                        // loop after the last pair.
                        pos= end + 1;
                    }
                    while( 0 != pos );

                    break;
                }
                // This entry belongs to another payload, so the search resumes just after it.
                ++formatCount;
            }

            // A zero native handle aborts setup.
            if( "audio".equals(sdp.type) )
            {
                ref = initAudio(sourceFilter, type, clockRate, bitsPerSecond, sampleRate, channelCount, cfg);
                if( 0 == ref)
                {
                    throw new IOException("Failed to initialize audio");
                }
            }
            else if( "video".equals(sdp.type) )
            {
                ref = initVideo(sourceFilter, type, clockRate, bitsPerSecond, sampleRate, height, width, cfg);
                if( 0 == ref)
                {
                    throw new IOException("Failed to initialize video");
                }
            }

            // add channels to connection
            connection.addChannel(ref);
            connection.addChannel(0L);
        }

        public void sendCommand(RtspCommand command) throws IOException
        {
            // Retargeting at this stream's URL lets one command object be reused after the
            // aggregate attempt; any non-200 reply is an IOException.
            command.setRequestURI(controlUrl);

            command.send(null, 0, 0);

            // read all response content
            command.receive();

            if( 200 != command.getStatusCode() )
            {
                throw new IOException();
            }
        }
    }
}
