package javax.microedition.lcdui;

/**
 * PNG decoder implemented in native code.
 */
class CustomPNGDecoder extends ImageDecoder {
/**
 * Decodes the given buffer natively and returns a status code.
 */
native int decodeImage(byte[] rawDataBuffer, int nsecMax, int rawDataLength);
}
