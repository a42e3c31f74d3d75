package kcuico;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * The uico concept Activity: a span of work on a project.
 */
public interface Activity {
	String getHasName();

	void setHasName(String name);

	XMLGregorianCalendar getHasStartTime();

	void setHasStartTime(XMLGregorianCalendar startTime);

	XMLGregorianCalendar getHasEndTime();

	void setHasEndTime(XMLGregorianCalendar endTime);

	Project getIsPartOfProject();

	void setIsPartOfProject(Project project);

	void setIsValid(Boolean isValid);
}
