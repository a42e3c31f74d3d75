package kcuico;

/**
 * The uico concept Thumbnail.
 */
public interface Thumbnail {
	String getHasRelativePathAndFilename();

	Integer getHasWidthInPixel();

	Integer getHasHeightInPixel();
}
