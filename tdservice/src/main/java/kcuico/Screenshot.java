package kcuico;

/**
 * The uico concept Screenshot.
 */
public interface Screenshot {
	String getHasRelativePathAndFilename();

	Integer getHasWidthInPixel();

	Integer getHasHeightInPixel();
}
