package kcuico;

import java.util.Set;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * The uico concept ResourceBlock: a time block during which one resource was in use.
 */
public interface ResourceBlock {
	Resource getHasResource();

	void setHasResource(Resource resource);

	Application getIsPartOfApplication();

	void setIsPartOfApplication(Application application);

	String getHasWindowTitle();

	void setHasWindowTitle(String windowTitle);

	XMLGregorianCalendar getHasStartTime();

	void setHasStartTime(XMLGregorianCalendar startTime);

	XMLGregorianCalendar getHasEndTime();

	void setHasEndTime(XMLGregorianCalendar endTime);

	Set<Event> getHasEvents();
}
