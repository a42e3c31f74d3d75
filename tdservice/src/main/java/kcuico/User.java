package kcuico;

/**
 * The uico concept User.
 */
public interface User {
	String getHasUserName();

	void setHasUserName(String userName);
}
