/*
 * Builds a 101x75 PNG and wraps it in JSON as Image.create reads it, with pixel data in Base64.
 * The unscaled image must write back exactly the same bytes and name its file with its size.
 * Scaling by half must give 50x37 in both the reported size and the written image.
 */
package at.ixdavan.knowcenter.knowse.api;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;

public class ImageTest {

	@Test
	public void aPngFromJsonIsScaledAndWritten() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(101, 75, BufferedImage.TYPE_INT_RGB), "png", png);
		JSONObject json = new JSONObject().put("widthInPixel", 101).put("heightInPixel", 75).put("imageFormat", "PNG")
				.put("pixelDataBase64Encoded", java.util.Base64.getEncoder().encodeToString(png.toByteArray()));

		Image image = Image.create(json);
		ByteArrayOutputStream written = new ByteArrayOutputStream();
		image.write(written);
		// Unscaled, the image writes its decoded bytes unchanged.
		assertArrayEquals(png.toByteArray(), written.toByteArray());
		assertTrue(image.getFilename().endsWith("_101x75.png"));

		Image half = new Image(image, 0.5f);
		// Halves are truncated: 101 × 0.5 = 50.5 gives 50, and 75 × 0.5 = 37.5 gives 37.
		assertEquals(50, half.getWidthInPixel());
		assertEquals(37, half.getHeightInPixel());
		written.reset();
		half.write(written);
		BufferedImage read = ImageIO.read(new ByteArrayInputStream(written.toByteArray()));
		assertEquals(50, read.getWidth());
		assertEquals(37, read.getHeight());
	}
}
