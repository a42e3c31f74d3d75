package kcuico;

/**
 * The uico concept Category.
 */
public interface Category {
	String getHasName();

	void setHasName(String name);

	String getHasColor();

	void setHasColor(String color);
}
