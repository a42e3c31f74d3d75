/*
 * Paired accessors for a diary observation: when it was written (hasTimestamp), the day it is
 * about (belongsToDate), and four text fields, label, comment, type and category.
 */
package kcuico;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * The uico concept Comment: an observation in the diary.
 */
public interface Comment {
	XMLGregorianCalendar getHasTimestamp();

	void setHasTimestamp(XMLGregorianCalendar timestamp);

	XMLGregorianCalendar getBelongsToDate();

	void setBelongsToDate(XMLGregorianCalendar date);

	String getHasLabel();

	void setHasLabel(String label);

	String getHasComment();

	void setHasComment(String comment);

	String getHasType();

	void setHasType(String type);

	String getHasCommentCategory();

	void setHasCommentCategory(String category);
}
