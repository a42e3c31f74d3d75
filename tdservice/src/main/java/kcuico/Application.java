package kcuico;

/**
 * The uico concept Application.
 */
public interface Application {
	String getHasName();

	void setHasName(String name);

	String getHasColor();

	void setHasColor(String color);
}
