/*
 * Paired accessors for a notification: when it was made and when it expires, its message, an
 * action name such as write_to_diary, and whether it was shown.
 */
package kcuico;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * The uico concept Notification.
 */
public interface Notification {
	XMLGregorianCalendar getHasTimestamp();

	void setHasTimestamp(XMLGregorianCalendar timestamp);

	XMLGregorianCalendar getHasExpirationDate();

	void setHasExpirationDate(XMLGregorianCalendar expirationDate);

	String getHasMessage();

	void setHasMessage(String message);

	String getHasAction();

	void setHasAction(String action);

	Boolean getIsShown();

	void setIsShown(Boolean isShown);
}
