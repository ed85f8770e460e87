/*
 * Encodes a two-pixel ARGB image with ImageIO, decodes it through Image.createImage, and checks
 * its pixels, alpha included. It checks them again after a quarter turn through
 * Sprite.TRANS_ROT90, and also checks that a short byte array is refused.
 */
package javax.microedition.lcdui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.game.Sprite;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.oti.lang.Entity;
import com.ibm.oti.multimidlet.BaseEntity;

public class ImageTest {

	@BeforeClass
	public static void boot() {
		device.Launcher.boot();
		Entity.setThreadsEntity(Thread.currentThread(), BaseEntity.createDefaultEntity(null));
	}

	@Test
	public void pngDecodesToItsPixelsAndARegionTurns() throws Exception {
		BufferedImage png = new BufferedImage(2, 1, BufferedImage.TYPE_INT_ARGB);
		png.setRGB(0, 0, 0xFFFF0000);
		png.setRGB(1, 0, 0x800000FF);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(png, "png", bytes);
		Image image = Image.createImage(bytes.toByteArray(), 0, bytes.size());
		int[] rgb = new int[2];
		// A scan length of 2 and a 2-by-1 region at 0,0 read both pixels from one row.
		image.getRGB(rgb, 0, 2, 0, 0, 2, 1);
		assertArrayEquals(new int[] {0xFFFF0000, 0x800000FF}, rgb);

		// turned a quarter clockwise, the left pixel is on top
		Image turned = Image.createImage(image, 0, 0, 2, 1, Sprite.TRANS_ROT90);
		assertEquals(1, turned.getWidth());
		assertEquals(2, turned.getHeight());
		// A scan length of 1 reads the 1-by-2 turned image one pixel per row, top first.
		turned.getRGB(rgb, 0, 1, 0, 0, 1, 2);
		assertArrayEquals(new int[] {0xFFFF0000, 0x800000FF}, rgb);
	}

	@Test(expected = IllegalArgumentException.class)
	public void truncatedPngIsRefused() {
		// Ten bytes are too few for a whole image, so createImage must throw
		// IllegalArgumentException.
		byte[] data = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n', 0, 0};
		Image.createImage(data, 0, data.length);
	}
}
