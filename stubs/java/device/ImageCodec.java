/*
 * Java half of the device's image decoders (stubs/native/graphics.c: CustomPNGDecoder and
 * JPEGDecoder): decodes PNG and JPEG data with javax.imageio.
 */
package device;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public final class ImageCodec {

	/**
	 * The image as {width, height, ARGB pixels row by row}, or null when the data does not decode.
	 */
	public static int[] decode(byte[] data, int offset, int length) {
		try {
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(data, offset, length));
			if (image == null)
				return null;
			int width = image.getWidth();
			int height = image.getHeight();
			int[] decoded = new int[2 + width * height];
			decoded[0] = width;
			decoded[1] = height;
			image.getRGB(0, 0, width, height, decoded, 2, width);
			return decoded;
		} catch (IOException e) {
			return null;
		} catch (RuntimeException e) {
			return null;
		}
	}
}
