/*
 * Holds an encoded image (format name, pixel size and file bytes) along with a generated file
 * name, and can build a rescaled copy of itself. Instances come from the raw-data constructor or
 * from the create factories, which decode Base64 text taken either from a JSON object or from
 * separate arguments. The scaling constructor decodes the source bytes with ImageIO, resamples
 * them bilinearly and re-encodes them in the same format. write copies the stored bytes to a
 * stream unchanged.
 */
package at.ixdavan.knowcenter.knowse.api;

import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import org.json.JSONException;
import org.json.JSONObject;
import org.restlet.engine.util.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Image {

	private int widthInPixel;
	private int heightInPixel;
	private String imageFormat;
	/**
	 * Encoded file bytes in imageFormat, not raw pixels, because the scaling constructor decodes
	 * them with ImageIO.
	 */
	private byte[] pixelData;
	private String fileName;

	static Logger logger = LoggerFactory.getLogger(Image.class);

	public Image(int widthInPixel, int heightInPixel, String imageFormat, byte[] pixelData) {
		this.widthInPixel = widthInPixel;
		this.heightInPixel = heightInPixel;
		this.imageFormat = imageFormat;
		this.pixelData = pixelData;

		// The name is the current time in milliseconds, the size and the lower-cased format, so
		// 800, 600 and "PNG" give "<millis>_800x600.png". The given width and height are not
		// checked against the bytes.
		this.fileName = System.currentTimeMillis() + "_" + widthInPixel + "x" + heightInPixel + "." + imageFormat.toLowerCase();

		logger.debug("created image ('" + imageFormat + "', w=" + widthInPixel + ", h=" + heightInPixel + ", size=" + pixelData.length + ")");
	}

	public Image(Image source, float scalingFactor) throws Exception {
		logger.debug("read source image from byte array");
		// ImageIO.read returns null when no reader recognizes the bytes, and getWidth below then
		// throws NullPointerException.
		BufferedImage sourceBufferedImage = ImageIO.read(new ByteArrayInputStream(source.pixelData));
		logger.debug("Source image format: " + sourceBufferedImage.toString());

		// The int cast truncates, so a width of 801 at factor 0.5 becomes 400. A factor small
		// enough to give 0 makes the BufferedImage constructor throw.
		widthInPixel = (int) (sourceBufferedImage.getWidth() * scalingFactor);
		heightInPixel = (int) (sourceBufferedImage.getHeight() * scalingFactor);
		imageFormat = source.imageFormat;

		this.fileName = System.currentTimeMillis() + "_" + widthInPixel + "x" + heightInPixel + "." + imageFormat.toLowerCase();

		logger.debug("create destination image");
		// The destination keeps the source pixel type, so the bilinear op writes into a matching
		// raster; a custom type, which the constructor rejects, becomes ARGB.
		BufferedImage destinationBufferedImage = new BufferedImage(widthInPixel, heightInPixel,
				sourceBufferedImage.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_ARGB : sourceBufferedImage.getType());

		logger.debug("configure resampling operation");
		AffineTransform affineTransform = new AffineTransform();
		affineTransform.scale(scalingFactor, scalingFactor);
		AffineTransformOp scalingOperation = new AffineTransformOp(affineTransform, AffineTransformOp.TYPE_BILINEAR);

		logger.debug("do resampling ...");
		destinationBufferedImage = scalingOperation.filter(sourceBufferedImage, destinationBufferedImage);
		logger.debug("finished");
		logger.debug("Destination image: " + destinationBufferedImage.toString());
		ByteArrayOutputStream destImageOutputStream = new ByteArrayOutputStream();

		logger.debug("save resampled image in '" + imageFormat + "' format");
		// Re-encodes with the writer for the lower-cased source format, so pixelData keeps the
		// same format as the source.
		ImageIO.write(destinationBufferedImage, imageFormat.toLowerCase(), destImageOutputStream);
		destImageOutputStream.flush();
		pixelData = destImageOutputStream.toByteArray();
		destImageOutputStream.close();
	}

	public int getWidthInPixel() {
		return widthInPixel;
	}

	public int getHeightInPixel() {
		return heightInPixel;
	}

	public String getImageFormat() {
		return imageFormat;
	}

	/**
	 * Writes the encoded bytes exactly as stored and neither flushes nor closes the stream.
	 */
	public void write(OutputStream outputStream) throws IOException {
		outputStream.write(pixelData);
	}

	/**
	 * Requires all four keys; a missing key, or a size that is not an integer, makes the JSON
	 * getter throw JSONException.
	 */
	public static Image create(JSONObject jsonObjectScreenshot) throws JSONException {

		int widthInPixel = jsonObjectScreenshot.getInt("widthInPixel");
		int heightInPixel = jsonObjectScreenshot.getInt("heightInPixel");
		String imageFormat = jsonObjectScreenshot.getString("imageFormat");
		String pixelDataBase64Encoded = jsonObjectScreenshot.getString("pixelDataBase64Encoded");

		byte[] pixelData = Base64.decode(pixelDataBase64Encoded);

		return new Image(widthInPixel, heightInPixel, imageFormat, pixelData);
	}

	public static Image create(int widthInPixel, int heightInPixel, String imageFormat, String pixelDataBase64Encoded) {
		byte[] pixelData = Base64.decode(pixelDataBase64Encoded);
		return new Image(widthInPixel, heightInPixel, imageFormat, pixelData);
	}

	public String getFilename() {
		return this.fileName;
	}

}
