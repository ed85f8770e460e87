package javax.microedition.lcdui;

/**
 * The PlatformDecoder class is used to decode images that arrive
 * in the hardware-specific platform format.
 */

class PlatformDecoder extends ImageDecoder {

	/**
	 * Decode a platform Image natively and return a handle to the
	 * decoded data.
	 * 
	 * @param b		A byte array containing image data
	 * @param offset		offset in byte array to start of data
	 * @param length		length in bytes of image data
	 */
	native int decodeImage(byte[] b, int offset, int length);

}
