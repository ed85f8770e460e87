/*
 * Image decoder whose JPEG decoding is done entirely in native code.
 */
package javax.microedition.lcdui;

class JPEGDecoder extends ImageDecoder {

	native int decodeImage(byte[] bytes, int offset, int length);

}
