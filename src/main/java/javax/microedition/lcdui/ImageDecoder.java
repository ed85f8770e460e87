package javax.microedition.lcdui;

import com.ibm.ive.midp.FastVector;

/**
 * Image decoders are tried in a fixed order and created lazily from their class names. The names
 * listed in the LcduiImageDecoders system property come before the built-in ones.
 */
abstract class ImageDecoder
{
    //-------------------------------------------------------------------------
    /* constants */
    
    /**
     * This indicates that the decode method was not able to successfully handle
     * the data provided.  Returning IMAGE_NOT_HANDLED will cause the next decoder
     * to attempt to load the image.
     */
    public static final int IMAGE_NOT_HANDLED = 0;
    
    /**
     * This indicates that the decode method encountered an error while decoding
     * the data.  No further decoding will be attempted.
     */
    public static final int IMAGE_DECODING_ERROR = -1;
    
    //-------------------------------------------------------------------------
    /* static variables */    

    static String[] gDecoderClassNames;
    
    /**
     * This array runs parallel to gDecoderClassNames. A null slot means that decoder has not been
     * created yet.
     */
    static ImageDecoder[] gDecoders;

    //-------------------------------------------------------------------------
    /* static methods */
    
    static void registerDecoders(String[] decoderClassNames)
    {
        // The property is a comma-separated list of class names, and empty entries are skipped.
        // For example, "a,,b," yields ["a", "b"].
        String property = System.getProperty("LcduiImageDecoders");
        if(property != null)
        {
            FastVector newClassNames = new FastVector();
            int lastComma = 0;
            int nextComma = 0;
            
            while ((nextComma = property.indexOf(',', lastComma)) != -1)
            {
                if(nextComma > lastComma) 
                {
                    newClassNames.addElement(property.substring(lastComma, nextComma));
                }
                lastComma = nextComma+1;
            }
            
            // copy the last element
            if(lastComma < property.length()) 
            {
                newClassNames.addElement(property.substring(lastComma));
            }
            
            // put the classnames together
            gDecoderClassNames = new String[decoderClassNames.length + newClassNames.size()];
            // Property decoders fill the front of the array, so they are tried before the built-in
            // decoders.
            newClassNames.copyInto(gDecoderClassNames);
            System.arraycopy(decoderClassNames, 0, gDecoderClassNames, newClassNames.size(), decoderClassNames.length);
        } 
        else 
        {
            // Without the property, the caller's own array is used. Names cleared after a failed
            // load are therefore cleared in that array too.
            gDecoderClassNames = decoderClassNames;
        }
        
        // The slots start out null and are filled on first use in createImageFromBytes.
        // registerDecoders must run before createImageFromBytes, because gDecoders is null until
        // then.
        gDecoders = new ImageDecoder[gDecoderClassNames.length];
    }
    
    /**
     * Given a byte[] as input, return an integer back which corresponds to a
     * MidpEntity for the in-memory representation of the image.
     * @param data Array to decompress
     * @param offset Index of first byte in array contining compressed data
     * @param length Length of the compressed data
     */
    static int createImageFromBytes(byte[] data, int offset, int length)
    {        
        // The first result other than IMAGE_NOT_HANDLED is returned. This includes
        // IMAGE_DECODING_ERROR, which stops the search.
        for(int index = 0; index < gDecoders.length; index++)
        {
            ImageDecoder decoder = gDecoders[index]; 
            if(decoder == null)
            {                
                if(gDecoderClassNames[index] == null) 
                {
                    continue;
                }
                
                try
                {
                    // A decoder needs a public no-argument constructor. Any Exception here,
                    // including a failed cast, marks the slot as unusable.
                    gDecoders[index] = decoder = 
                        (ImageDecoder)Class.
                            forName(gDecoderClassNames[index]).newInstance();
                }
                catch(Exception e)
                {
                    // This decoder cannot be loaded -- clear its name so it
                    // is not tried again.
                    gDecoderClassNames[index] = null;
                    continue;
                }
            }
            
            int result = decoder.decodeImage(data, offset, length);
            if(result != IMAGE_NOT_HANDLED)
            {
                return result;
            }
        }
        
        // This is the same value as IMAGE_NOT_HANDLED: no decoder accepted the data.
        return 0;
    }
    
    //-------------------------------------------------------------------------
    /* interface methods */    
    
    /**
     * Given a byte[] as input, return an integer back which corresponds to a
     * MidpEntity for the in-memory representation of the image
     */
    abstract int decodeImage(byte[] data, int offset, int length);


    //-------------------------------------------------------------------------
    /* constructors */

    /**
     * All ImageDecoders must declare a public constructor.  These constructors
     * should require no arguments.
     */
    public ImageDecoder()
    {
    }

}
