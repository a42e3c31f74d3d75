package kcuico;

/**
 * The uico concept Project.
 */
public interface Project {
	String getHasName();

	void setHasName(String name);

	String getHasColor();

	void setHasColor(String color);
}
