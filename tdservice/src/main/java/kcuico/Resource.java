package kcuico;

/**
 * The uico concept Resource: a document, page or window that was worked with.
 */
public interface Resource {
	String getHasPath();

	void setHasPath(String path);

	String getHasColor();

	void setHasColor(String color);

	String getHasName();
}
