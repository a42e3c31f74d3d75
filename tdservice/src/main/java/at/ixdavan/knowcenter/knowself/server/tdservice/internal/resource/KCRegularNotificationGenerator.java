/*
 * Turns recorded activity data into user notifications for GET requests, and answers with the text
 * true or false to say whether one was created. The mode query parameter selects a generator. Some
 * generators store a fixed text. The others run a SPARQL query over resource blocks, activities or
 * idle time and format the answer into a message. The switch and idle-time generators compare a
 * recent value with a history of earlier values through KCIQRFilter, and they notify only when the
 * filter rejects it. Every notification goes through createNotification with an expiration date,
 * most often the end of the current week. The limit, slot_interval, history_days_interval and
 * current_date parameters are read from the request's query string each time they are needed.
 */
package at.ixdavan.knowcenter.knowself.server.tdservice.internal.resource;

import at.ixdavan.knowcenter.knowse.api.QueryResult;
import at.ixdavan.knowcenter.knowse.api.QueryResultItem;
import at.ixdavan.knowcenter.knowself.server.tdservice.internal.resource.filters.KCIQRFilter;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import kcuico.Notification;
import kcuico.Project;
import kcuico.Resource;

import org.restlet.data.Form;
import org.restlet.resource.Get;

/**
 * Uses getModel(), mEditor and logger from ServerResource. The switch and idle generators read
 * request parameters, so they need a current request even when called directly.
 */
public class KCRegularNotificationGenerator extends ServerResource  
{
	/**
	 * Values of the mode query parameter that generateNotification matches. An unknown value
	 * creates nothing and answers false.
	 */
	public static final String MODE_LATEST_PROJECTS_NOTIFICATION = "most_rescent_projects";
	public static final String MODE_MOST_USED_RESOURCES_NOTIFICATION = "most_used_resources";
	public static final String MODE_DIARY_REMINDER_NOTIFICATION = "diary_reminder";
	public static final String MODE_SWITCHES_HEATMAP_NOTIFICATION = "switches_heatmap_reminder";		
	public static final String MODE_SWITCHES_NOTIFICATION = "switches";
	public static final String MODE_HIGHEST_WEEKLY_SWITCHES_NOTIFICATION = "highest_weekly_switches";
	public static final String MODE_HIGHEST_WEEKLY_IDLE_TIME_NOTIFICATION = "unusual_idle_time";
	
    /**
     * Stored as the notification's action. The diary reminder uses write_to_diary, the
     * latest-projects note uses record_project, and every other mode uses open_knowself.
     */
    public static final String ACTION_OPEN_KNOWSELF     	= "open_knowself";
    public static final String ACTION_WRITE_TO_DIARY    	= "write_to_diary";
    public static final String ACTION_RECORD_PROJECT    	= "record_project";

    // The days from a block's begin date to its end date, for the duration queries. A block that
    // ends in the next month adds the days of its first month (leap years by the four-year rule).
    private static final String BLOCK_DAY_DIFFERENCE =
            "(day(?end_date) - day(?begin_date) + IF(month(?end_date) = month(?begin_date), 0, \n" +
            "	IF(month(?begin_date) IN (4, 6, 9, 11), 30, IF(month(?begin_date) != 2, 31, \n" +
            "	IF(FLOOR(year(?begin_date)/4)*4 = year(?begin_date), 29, 28)))))";
    
	/**
	 * Dispatches on mode to exactly one generator and returns that generator's boolean as text.
	 * Exceptions thrown by a generator are not caught here.
	 */
	@Get
	public String generateNotification() throws Exception
	{    
    	Form form = getRequest().getResourceRef().getQueryAsForm();
        Map<String, String> map = form.getValuesMap();
        String mode = map.get("mode");
        boolean result = false;
		if (mode.equals(MODE_DIARY_REMINDER_NOTIFICATION)) 
		{
			// The two fixed-text modes always create a notification and expire one day from now.
			result = generateSimpleNotification("Do you have any goals regarding your time management you would like to accomplish?" +
					"\nWould you like to write them down in your reflection diary and mark them as goals?" +
					"\nThis could help you to follow up on them!",		
					1,
					ACTION_WRITE_TO_DIARY);
		} 	
		else if (mode.equals(MODE_SWITCHES_HEATMAP_NOTIFICATION)) 
		{
			result = generateSimpleNotification("In the heatmap you can see the number of switches per hour and per day. " +
					"\n Do you want to learn new valuable information about your time use with help of the KnowSelf App?",		
					1,
					ACTION_OPEN_KNOWSELF);
		} 
	    else if (mode.equals(MODE_MOST_USED_RESOURCES_NOTIFICATION) ) 
		{
			// The list length defaults to 3 entries when the limit parameter is absent or empty.
			Integer limit = getLimitParameter(3);
			result = generateMostUsedResourcesNotification(limit);
		} 
	    else if (mode.equals(MODE_LATEST_PROJECTS_NOTIFICATION) ) 
		{
			Integer limit = getLimitParameter(3);
			result=generateLatestProjectsNotification(limit);
		}
	    else if (mode.equals(MODE_SWITCHES_NOTIFICATION)) 
		{
			result=generateSwitchesNotification();
		}
	    else if (mode.equals(MODE_HIGHEST_WEEKLY_SWITCHES_NOTIFICATION)) 
		{
	    	result = generateHighestWeeklySwitchesNotification();
		}
	    else if (mode.equals(MODE_HIGHEST_WEEKLY_IDLE_TIME_NOTIFICATION)) 
		{
	    	result=generateHighestWeeklyIdleTimeNotification();
		}
	    return Boolean.toString(result);
	}	
	
	/**
	 * Finds yesterday's single slot with the most resource blocks starting in it, and names that
	 * slot's start and end times in the message.
	 */
	public boolean generateHighestWeeklySwitchesNotification() throws Exception
	{
		 // Slot length in minutes. With 15, a block starting at 10:37 is counted in the 10:30
		 // slot, because 15*floor(37/15.0) = 2*15 = 30.
		 Integer slotInterval = getSlotIntervalParameter(15);
		 // The window bounds are local midnights written in GMT, so they compare with the stored
		 // xsd:dateTime values. The filter is strict, so a block starting exactly at a bound is
		 // left out.
		 SimpleDateFormat dateFormatGmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		 dateFormatGmt.setTimeZone(TimeZone.getTimeZone("GMT"));
		 GregorianCalendar fromDate = getBeginningOfYesterday();
		 GregorianCalendar toDate = getBeginningOfToday(); 
		  
		  System.out.println("fromDate: " + fromDate.getTime());
		  System.out.println("toDate: " + toDate.getTime());		 
		 
		 String query = 		 
			        "PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#> \n" + 
			        "PREFIX xsd: <http://www.w3.org/2001/XMLSchema#> \n" +
			        "PREFIX uico: <" + this.getModel().getConceptPrefix().toString() + "> \n" +
			       	"SELECT ?date_day ?begin_year ?begin_month ?begin_day ?begin_hour ?begin_minute ?tz (COUNT(?block) as ?count) \n" + 
			        "WHERE { \n" +  
			        "		?block rdf:type uico:ResourceBlock. \n" +
			        "		?block uico:hasStartTime ?begin_date. \n" +       
			        "		?block uico:hasEndTime ?end_date. \n" +  
			        "		BIND (year(?begin_date) as ?begin_year) \n" +
			        "		BIND (month(?begin_date) as ?begin_month) \n" +  
			        "		BIND (day(?begin_date) as ?begin_day) \n" +  
			        "		BIND (hours(?begin_date) as ?begin_hour) \n" +
			        "		BIND (" + slotInterval + "*floor(minutes(?begin_date)/" + slotInterval + ".0) as ?begin_minute) \n" +
			        "		BIND (tz(?begin_date) AS ?tz) \n" +
			        "		BIND (SUBSTR(STR(?begin_date), 1, 10) AS ?date_day) \n" +
			        "		FILTER \n" +
			        "		( \n" +
			        "			xsd:dateTime(?begin_date) > '" + dateFormatGmt.format(fromDate.getTime()) + "'^^xsd:dateTime && \n" +
			        "			xsd:dateTime(?begin_date) < '" + dateFormatGmt.format(toDate.getTime()) + "'^^xsd:dateTime \n" +
			        "		) \n" +
			        "} \n" +
			        "GROUP BY ?date_day ?begin_year ?begin_month ?begin_day ?begin_hour ?begin_minute ?tz \n" +  
			        "ORDER BY DESC(?count) \n" +
			        "LIMIT 1 \n";
		 
		 logger.debug("query" + query);

	     QueryResult result = null;
		 try
		 {
			 // A NullPointerException from the query is printed and counts as no notification. Any
			 // other exception reaches the caller.
			 result = mEditor.prepareSparqlQuery(query);  
		 }   
		 catch (NullPointerException ex)
		 {
			 ex.printStackTrace();
			 return false;
		 }
		 logger.debug("result" + result.toString());
		 
		 System.out.println("result.size(): " + result.size());
		 // The query returns at most the single busiest slot (ORDER BY DESC(?count) LIMIT 1). An
		 // empty result, or the one row without a slot that the store gives for an empty window,
		 // means no blocks in the window and no notification.
		 if (result.size() > 0 && result.get(0).getBinding("date_day") != null)
		 {
			QueryResultItem resultItem = result.get(0);
			String tempDay = resultItem.getBinding("date_day");
			String tempHour = resultItem.getBinding("begin_hour");
			String tempMinute = resultItem.getBinding("begin_minute");

			//remove possible digit after point
			tempMinute = tempMinute.split("\\.")[0];
			
			// Pads to two digits so the text parses with the HH:mm pattern. For example, hour 9
			// and minute 0 become 09:00:00.
			tempHour = tempHour.length() < 2 ? "0" + tempHour : tempHour;			 
			tempMinute = tempMinute.length() < 2 ? "0" + tempMinute : tempMinute;
			
			String tempTime = tempHour + ":" + tempMinute + ":00";
			
			// The slot start is read as a GMT time and one slot length is added for its end. Both
			// are then printed in the default time zone, so a 10:30 GMT start with 15 minutes ends
			// at 10:45 GMT before conversion.
			String tempDate = tempDay + "T" + tempTime + "Z";

			System.out.println("tempDate: " + tempDate);
			Date dateTime = dateFormatGmt.parse(tempDate);

			GregorianCalendar calendar = new GregorianCalendar();
			calendar.setTime(dateTime);
			calendar.add(Calendar.MINUTE, slotInterval);
			
	        SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm");
	        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
	        timeFormatter.setTimeZone(TimeZone.getDefault());
	        dateFormatter.setTimeZone(TimeZone.getDefault());
	        
	        String fromTime = timeFormatter.format(dateTime);
	        String toTime = timeFormatter.format(calendar.getTime());
	        String stringDate = dateFormatter.format(dateTime);
	        		
	        System.out.println("fromTime: " + fromTime);
	        System.out.println("toTime: " + toTime);

			String notificationString = "On " + stringDate + ", you reached the highest level of switches between " + fromTime + " and " + toTime + ". " +
					"Do you have an idea what is the reason for it?" +
					"\nWould you like to see your recordings in the App which could help you to reflect on it?";
			
			System.out.println("notificationString: " + notificationString);
			
			GregorianCalendar expirationDate = getEndOfThisWeek();
			
			this.createNotification(notificationString, expirationDate, ACTION_OPEN_KNOWSELF);
			
			return true;
		 }
		 return false;
	}
	
	
	/**
	 * Sums idle time per day over the history window. It notifies when the largest daily total of
	 * the last week stands out against all daily totals.
	 */
	public boolean generateHighestWeeklyIdleTimeNotification() throws Exception
	{
		System.out.println("-------------------------generateHighestWeeklyIdleTimeNotification-------------------------");
		SimpleDateFormat dateFormatGmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		dateFormatGmt.setTimeZone(TimeZone.getTimeZone("GMT"));
		GregorianCalendar toDate = this.getBeginningOfToday();
		// History defaults to 365 days. The window runs from that many days before today's
		// midnight up to today's midnight, so today never counts.
		Integer interval = this.getHistoryDaysIntervalParameter(365);
		GregorianCalendar fromDate = getBeginningOfToday();
		fromDate.add(Calendar.DAY_OF_YEAR, -interval);  
		System.out.println("fromDate: " + fromDate);
		System.out.println("toDate: " + toDate);  
		
    	// Durations are built from field differences. A block from 23:59:50 to 00:00:10 the next
    	// day gives 1*86400 - 23*3600 - 59*60 - 40 = 20 seconds. A block that ends in the next
    	// month adds the days of its first month (leap years by the four-year rule), so 31 January
    	// 23:00 to 1 February 01:00 gives (1 - 31 + 31)*86400 - 22*3600 = 7200 seconds. The query
    	// returns one row per day, ordered by date.
    	String query = 		
		        "PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>  \n" +
				"PREFIX xsd: <http://www.w3.org/2001/XMLSchema#>  \n" +
		        "PREFIX uico: <" + this.getModel().getConceptPrefix().toString() + ">  \n" +
		        "SELECT ?application_name ?date_day (SUM(?duration) AS ?total) \n" +
		        "WHERE \n" +
				"{  \n" +
				"		?block rdf:type uico:ResourceBlock. \n" +
				"		?block uico:hasResource ?resource. \n" +
				"		?resource uico:hasPath ?path. \n" +
				"		?block uico:hasStartTime ?begin_date. \n" +
				"		?block uico:hasEndTime ?end_date. \n" +
				"		?block uico:isPartOfApplication ?application. \n" +
				"		?application uico:hasName ?application_name. \n" +
				"		BIND (SUBSTR(STR(?begin_date), 1, 10)  AS ?date_day) \n" +
				"		BIND \n" +
				"		( \n" +
				"			( \n" +
				"				" + BLOCK_DAY_DIFFERENCE + "*86400  + \n" +
				"				(hours(?end_date) - hours(?begin_date))*3600   + \n" +
				"				(minutes(?end_date) - minutes(?begin_date))*60   + \n" +
				"				(seconds(?end_date) - seconds(?begin_date)) \n" +
				"			)AS ?duration \n" +
				"		) \n" +
				"		FILTER \n" +
				"		( \n" +
				"			?application_name = \"Idle\"^^xsd:string && \n" +
				"			xsd:dateTime(?begin_date) > '" + dateFormatGmt.format(fromDate.getTime()) + "'^^xsd:dateTime && \n" +
				"			xsd:dateTime(?begin_date) < '" + dateFormatGmt.format(toDate.getTime()) + "'^^xsd:dateTime \n" +
				"		) \n" +
				"} \n" +
				"GROUP BY ?application_name ?date_day \n" +
				"ORDER BY ?date_day";		
		
		logger.debug("query:\n" + query);
		
	    QueryResult result = null;
		try
		{
			result = mEditor.prepareSparqlQuery(query);  
		}   
		catch (NullPointerException ex)
		{
			ex.printStackTrace();
			return false;
		} 
		logger.debug("result" + result.toString());
		
    	String maxDateString = null;	 
    	Integer maxDuration = -1;	 
    	
    	// Days are compared as yyyy-MM-dd strings, whose lexical order is their date order. Every
    	// day from exactly one week before today onward qualifies as recent.
    	GregorianCalendar weekAgo = getBeginningOfToday();
    	weekAgo.add(Calendar.WEEK_OF_YEAR, -1);  
    	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
    	String weekAgoDateString = formatter.format(weekAgo.getTime());
    	
    	System.out.println("weekAgoDateString: " + weekAgoDateString);
    	
    	ArrayList<Integer> data = new ArrayList<Integer>();
    	System.out.println("result.size(): " + result.size());
		// More than 10 days with idle time are needed. With fewer, data stays empty, maxDateString
		// stays null, and no notification is made.
		if (result.size() > 10) 
		{
	    	for(QueryResultItem item : result)
	    	{
				String tempDay = item.getBinding("date_day");
				// data gathers every day's total, the recent week included, so the recent maximum
				// is tested against a sample that contains it.
				Integer duration = Integer.parseInt(item.getBinding("total"));
				
				System.out.println("tempDay " + tempDay);
				System.out.println("weekAgoDateString " + weekAgoDateString);
				System.out.println("duration " + duration);
				System.out.println("maxDuration " + maxDuration);
				// Rows arrive ordered by date and the comparison is strict, so among equal maxima
				// the earliest day is kept.
				if((weekAgoDateString.compareTo(tempDay) <= 0) && (maxDuration < duration))
				{
					System.out.println("changing maxDuration ");
					maxDateString = tempDay;
					maxDuration = duration;
					System.out.println("new-duration " + duration);
					System.out.println("new-tempDay " + tempDay);
				}
				data.add(duration);
	    	}
		}
		
		// The filter is fed all daily totals. A notification follows only if a recent maximum
		// exists and the filter rejects it as not valid.
		KCIQRFilter filter = new KCIQRFilter();
		filter.setData(data);

		System.out.println("filter.isValid " + filter.isValid(maxDuration));
		if ((null != maxDateString) && !filter.isValid(maxDuration))
		{
			String notificationString = "On " + maxDateString + " you had more idle time than you usually have. " +
					"Do you have any idea why? Take a look at your idle times in the App and reflect on it.";
			
			GregorianCalendar expirationDate = getEndOfThisWeek();
			System.out.println("notificationString " + notificationString);
			this.createNotification(notificationString, expirationDate, ACTION_OPEN_KNOWSELF);
			
			return true;
		}
		
		return false;
	}
	
    /**
     * Lists up to limit projects taken from the most recently started activities and invites the
     * user to record more. It returns true both when projects exist and when none do.
     */
    public boolean generateLatestProjectsNotification(Integer limit) throws Exception
    {	
    	String query = 		
		        "PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>  \n" +
				"PREFIX xsd: <http://www.w3.org/2001/XMLSchema#>  \n" +
		        "PREFIX uico: <" + this.getModel().getConceptPrefix().toString() + ">  \n" +
		        "SELECT DISTINCT ?project \n" +
				"WHERE {  \n" +
		        "?activity rdf:type uico:Activity.  \n" +
		        "?activity uico:hasStartTime ?startTime.  \n" +
		        "?activity uico:isPartOfProject ?project.  \n" +
		        "}  \n" +
		        "ORDER BY DESC(?startTime)  \n" +
		        " LIMIT " + Integer.toString(limit) + "  \n";
		
		logger.debug("query: " + query);
    	
		List<Project> projects = mEditor.get(query, null, Project.class);
		String notificationString = "";

		if (projects.size() == 0) 
		{
			// With no project at all, the message asks the user to start recording instead of
			// listing names.
			notificationString = "You haven\u00b4t recorded any project so far. " +
					"Are there any projects or activities you would like to record to keep track of your work?";
		} 
		else 
		{
			String projectsString = "";
			int i = 0;
			// Joins names with commas and a final "and". For three names, i=0 gives "A", i=1 is
			// not the last (size-1 = 2) and adds , "B", and i=2 adds and "C". One name stays
			// alone, and two names give "A" and "B".
			for (Project project : projects) 
			{
				// Names are URL-decoded before being quoted into the message.
				String name = URLDecoder.decode(project.getHasName());
				if(i ==0)
				{
					projectsString += "\"" + name + "\"";	
				}
				else if(i == projects.size() - 1)
				{
					projectsString += " and \"" + name + "\"";	
				}
				else
				{
					projectsString += ", \"" + name + "\"";
				}
				i++;
			}
			notificationString = "You have recorded these projects so far: " + projectsString + ".\nAre there any additional projects or activities you would like to record to keep track of your work?";
		} 
	
		GregorianCalendar expirationDate = getEndOfThisWeek();

		this.createNotification(notificationString, expirationDate, ACTION_RECORD_PROJECT);
		
		return true;
    }
    
	/**
	 * Ranks resources over the current week, from Monday 00:00 to Sunday 23:59:59.
	 */
	private boolean generateMostUsedResourcesNotification(Integer limit) throws Exception 
    {	
    	GregorianCalendar fromDate = getBeginningOfThisWeek();
    	GregorianCalendar toDate = getEndOfThisWeek();
    	
    	return generateMostUsedResourcesNotification(fromDate, toDate, limit);
    }
    
    /**
     * Fetches the limit resources with the longest summed block time between the bounds and lists
     * their shortened paths.
     */
    private boolean generateMostUsedResourcesNotification(GregorianCalendar fromDate, GregorianCalendar toDate, Integer limit) throws Exception 
    {	
    	SimpleDateFormat dateFormatGmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
    	dateFormatGmt.setTimeZone(TimeZone.getTimeZone("GMT"));
    	
    	// Web and file URLs and placeholder paths are excluded. Resources are ranked by summed
    	// block duration within the range and cut to the limit. Durations are reckoned as in
    	// generateHighestWeeklyIdleTimeNotification, across month ends too.
    	String query = 		 
		        "PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>  \n" +
				"PREFIX xsd: <http://www.w3.org/2001/XMLSchema#>  \n" +
		        "PREFIX uico: <" + this.getModel().getConceptPrefix().toString() + ">  \n" +
		        "SELECT ?resource \n" +
				"WHERE {  \n" +
		        "		?block rdf:type uico:ResourceBlock.  \n" +
		        "		?block uico:hasResource ?resource.  \n" +
		        "		?resource uico:hasPath ?path.  \n" +
		        "		?block uico:hasStartTime ?begin_date. \n" +       
		        "		?block uico:hasEndTime ?end_date. \n" +  
		        "		BIND \n" +
		        "			( \n" +
		        "				( \n" +
		        "					" + BLOCK_DAY_DIFFERENCE + "*86400  + \n" +
		        "					(hours(?end_date) - hours(?begin_date))*3600   + \n" +
		        "					(minutes(?end_date) - minutes(?begin_date))*60   + \n" +
		        "					(seconds(?end_date) - seconds(?begin_date)) \n" +
		        "				)AS ?duration \n" +
		        "			) \n" +
		        "		FILTER ( \n" +
		        "		xsd:dateTime(?begin_date) > '" + dateFormatGmt.format(fromDate.getTime()) + "'^^xsd:dateTime && " +
		        "xsd:dateTime(?begin_date) < '" + dateFormatGmt.format(toDate.getTime()) + "'^^xsd:dateTime " +
		        "&& ?path NOT IN ('null', 'Idle Time', '') && !strStarts(?path, 'www') && !strStarts(?path, 'file') && !strStarts(?path, 'http') && !strStarts(?path, 'about:')) \n" +
		        "} \n" +
		        "GROUP BY ?resource \n" +
		        "ORDER BY DESC(SUM(?duration))  \n" +
		        "LIMIT " + Integer.toString(limit) + " \n";
    	
		logger.debug("query is about to execute");	
		logger.debug("query: " + query);	
		List<Resource> resources = mEditor.get(query, null, Resource.class);
   		logger.debug("query is exectued");	
   		logger.debug("Fetched resources: " + resources.size());
   		
   		String notificationString = "";

		// Unlike the projects case, an empty result creates nothing and answers false.
		if (resources.size() == 0) 
		{
			return false;
		}
		else 
		{
			String resourcesString = "";
			for (Resource resource : resources) 
			{
				String path = resource.getHasPath();
				String name = resource.getHasName();
				String shortPath = path;
				// Keeps the last two backslash-separated parts behind "..". C:\Users\x\doc.txt
				// becomes ..\x\doc.txt, and C:\doc.txt (no earlier backslash after position 0)
				// becomes ..\doc.txt. A path with no backslash, or only one at position 0, stays
				// whole.
				int index1 = path.lastIndexOf("\\");
				if(index1 > 0)
				{
					String firstPartOfPath = path.substring( 0, index1 );
					int index2 = firstPartOfPath.lastIndexOf("\\");
					if(index2 > 0)
					{
						shortPath = ".." + path.substring(index2);
					}
					else
					{
						shortPath = ".." + path.substring(index1);
					}
				}						
   		   		logger.debug("Name: " + name + " Path:" + path);
				// Each entry goes on its own line, indented by three spaces. The resource name is
				// only logged.
				resourcesString += "   " + shortPath + "\n";
			}
			
			// The range dates are printed in the default time zone as the first and last day of
			// the queried range.
			SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
			dateFormatter.setTimeZone(TimeZone.getDefault());
			String stringDateFrom = dateFormatter.format(fromDate.getTime()); 
			String stringDateTo = dateFormatter.format(toDate.getTime()); 
			notificationString = "These are the documents you have worked with the most from " + stringDateFrom + " to " + stringDateTo + ": \n" +  
					resourcesString + "Are there some other relevant documents you want to learn more details about?";
		} 
	
		GregorianCalendar expirationDate = getEndOfThisWeek();

		this.createNotification(notificationString, expirationDate, ACTION_OPEN_KNOWSELF);
		
		return true;
    }
    
    /**
     * Tests one slot against the same slot on earlier days. The slot is the last completed one, or
     * the one given by current_date, and the values are running totals from getData.
     */
    private boolean generateSwitchesNotification() throws Exception 
    {
    	Integer slotInterval = getSlotIntervalParameter(15);
    	// Splitting at T gives the day, which keys the outer table, and the HH:mm:ss slot, which
    	// keys each day's row.
    	String currentDate = getCurrentDateParameterAsString(slotInterval);
    	String[] dateParts = currentDate.split("T");
    	String statsDay = dateParts[0];
    	String statsTime =  dateParts[1];  
    	logger.debug("statsDay: " + statsDay);
    	logger.debug("statsTime: " + statsTime);    	
    	String minDateTime = getMinTimeAsString();
    	logger.debug("minDateTime: " + minDateTime); 

    	logger.debug("getting data: ");
    	logger.debug("-------------------------");
		// getData adds a day only if at least one block started on it after minDateTime.
		Hashtable<String, Hashtable<String, Integer>> data = getData(statsTime, slotInterval, minDateTime);
    	logger.debug("-------------------------");
		
    	logger.debug("statsDay: " + statsDay);
    	logger.debug("statsTime: " + statsTime);
    	logger.debug("data: " + data);
    	
    	// With no row for the tested day there is no current value, and the method answers false.
    	if (data.containsKey(statsDay))
    	{
    		ArrayList<Integer> currentTimeSlotData = new ArrayList<Integer>();
    		// currentValue is the tested day's running total of blocks up to and including the
    		// tested slot.
    		Integer currentValue = data.get(statsDay).get(statsTime);
        	logger.debug("currentValue: " + currentValue);
    		Iterator<Map.Entry<String, Hashtable<String, Integer>>> dayIterator = data.entrySet().iterator();
        	while(dayIterator.hasNext())
        	{
        		Map.Entry<String, Hashtable<String, Integer>> dayItems = dayIterator.next();
        		String dayKeys = dayItems.getKey();
        		if(!dayKeys.equals(statsDay)) // ignore day which we want to test
        		{
            		logger.debug("day: " + dayItems.getKey());
	        		Hashtable<String, Integer> dayValues = dayItems.getValue();
	        		// Each other day's running total at the same slot key joins the comparison
	        		// sample.
	        		Integer value = dayValues.get(statsTime);
	            	logger.debug("value: " + value);
	            	currentTimeSlotData.add(value);
        		}
        	}	

        	logger.debug("data: " + data);
        	// More than 10 other days are needed before the filter is consulted. Otherwise the
        	// method only logs and returns false.
        	if (currentTimeSlotData.size() > 10) 
        	{
        		KCIQRFilter filter = new KCIQRFilter();
        		filter.setData(currentTimeSlotData);
        		boolean isValid = filter.isValid(currentValue);
        		logger.debug("currentTimeSlotData: " + currentTimeSlotData.toString());
        		logger.debug("isValid: " + Boolean.toString(isValid));
    			if (!isValid)
    			{
    	    		SimpleDateFormat dateFormatGmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    	    		dateFormatGmt.setTimeZone(TimeZone.getTimeZone("GMT"));
    	    		
    				// currentDate must parse with the yyyy-MM-dd'T'HH:mm:ss pattern as GMT. The
    				// slot end is one interval later, and both ends are printed in the default
    				// zone, so 10:15 with 15 minutes reads 10:15 to 10:30 before conversion.
    				Date dateTime = dateFormatGmt.parse(currentDate);
    				GregorianCalendar calendar = new GregorianCalendar();
    				calendar.setTime(dateTime);
    				calendar.add(Calendar.MINUTE, slotInterval);
    				
    		        SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm");
    		        timeFormatter.setTimeZone(TimeZone.getDefault());
    		        
    		        String fromTime = timeFormatter.format(dateTime);
    		        String toTime = timeFormatter.format(calendar.getTime());
    		        
    		        String msg = "On " +  statsDay + " between " + fromTime + " and " + toTime + " you had higher switches than you usually have in that time." +
    		        					"Do you have any idea why? \n" +
    		        					"Would you like to take a look at your captured activities in the App and reflect on it?";
        			
        			this.createNotification(msg, this.getEndOfThisWeek(), ACTION_OPEN_KNOWSELF);

        			return true;
    			}
    			else
    			{
    				logger.debug("The number of switches is in a normal range: " + statsDay);
    			}
        	}
        	else
        	{
        		logger.debug("Not enough data to: " + statsDay); 
        		logger.debug("data only for: " + data.keySet().toString()); 
        	}
    	}
    	else 
    	{
    		logger.debug("No data for date: " + statsDay); 
    		logger.debug("data only for: " + data.keySet().toString()); 
    	}
    	
    	return false;
    }
    
    /**
     * Builds cumulative switch counts per day and time slot, starting at 06:00 up to statsTime.
     */
    private Hashtable<String, Hashtable<String, Integer>> getData(String statsTime, Integer slotInterval, String minDateTime) throws Exception
    {
		// The template holds a zero for each slot from 06:00 to statsTime. Every day receives its
		// own clone, so filling one day never alters another.
		Hashtable<String, Integer> emptyRow = getEmptyRow("06:00", statsTime, slotInterval, 0);
		
		logger.debug("emptyRow: " + emptyRow.toString());
		
    	// Counts blocks per day and slot using the same minute rounding as the weekly query. The
    	// rows come sorted by day, hour and minute, and the running sum below depends on that
    	// order.
    	String query = "PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#> \n" + 
    			"PREFIX xsd: <http://www.w3.org/2001/XMLSchema#> \n" +
    			"PREFIX uico: <http://www.know-center.ixdavan.at/uico/2012/01#> \n" + 
    			"SELECT ?date_day ?begin_hour ?begin_minute ?tz (COUNT(?block) AS ?count) \n" + 
    			"WHERE \n" + 
    			"{ \n" +
    			"		?block rdf:type uico:ResourceBlock. \n" +
    			"		?block uico:hasStartTime ?begin_date. \n" +       
    			"		BIND (year(?begin_date) as ?begin_year) \n" +
    			"		BIND (month(?begin_date) as ?begin_month) \n" +  
    			"		BIND (day(?begin_date) as ?begin_day) \n" +  
    			"		BIND (hours(?begin_date) as ?begin_hour) \n" +
    			"		BIND ( " + slotInterval + "*floor(xsd:float(minutes(?begin_date))/" + slotInterval + ".0) as ?begin_minute) \n" +
    			"		BIND (SUBSTR(STR(?begin_date), 1, 10)  AS ?date_day) \n" +
    			"		BIND (tz(?begin_date) AS ?tz) \n" +
    			"		FILTER( xsd:dateTime(?begin_date) > '" + minDateTime + "'^^xsd:dateTime ) \n" +
    			"} \n" +
    			"GROUP BY ?date_day ?begin_hour ?begin_minute ?tz \n" +  
    			"ORDER BY ?date_day ?begin_hour ?begin_minute ?tz \n"; 
    	
    	logger.debug("query" + query);

	     QueryResult result = mEditor.prepareSparqlQuery(query);  
    	
    	// prevDay and sum carry the running total from one row to the next within one day.
    	String prevDay = null;
		Integer sum = 0;
    	Hashtable<String, Integer> row = null;
    	String currentTimeKey = null;
    	Integer currentValue = null;
    	logger.debug("result" + result.toString());
    	
    	Hashtable<String, Hashtable<String, Integer>> data = new Hashtable<String, Hashtable<String, Integer>>();
    	for(QueryResultItem item : result)
    	{
			String tempDay = item.getBinding("date_day");
			String tempHour = item.getBinding("begin_hour");
			String tempMinute = item.getBinding("begin_minute");
			Integer count = Integer.parseInt(item.getBinding("count"));	
			
			// the one row without a day that the store gives when no block is in the range
			if (tempDay == null)
				continue;
			
			//remove possible digit after point
			tempMinute = tempMinute.split("\\.")[0];
			
			tempHour = tempHour.length() < 2 ? "0" + tempHour : tempHour;			 
			tempMinute = tempMinute.length() < 2 ? "0" + tempMinute : tempMinute;
			
			String tempTime = tempHour + ":" + tempMinute + ":00";
			
			// The sum restarts at each new day. Each slot stores the total of all that day's
			// blocks up to and including it, blocks before 06:00 included, and slots outside the
			// template are added as new keys.
			if(!tempDay.equals(prevDay))
			{
				sum = 0;
			}
			prevDay = tempDay;
			sum += count;
            row = data.get(tempDay);
            if (row == null)
            {
    			// A shallow copy suffices, because the values are immutable Integers.
    			row = (Hashtable<String, Integer>)emptyRow.clone();
    			data.put(tempDay, row);
            }
            row.put(tempTime, sum);
    	}
    	
    	// Slots still at 0 take the previous slot's total. Keys are zero-padded HH:mm:ss, so
    	// string order is time order. With 15 minutes, 06:00=2, 06:15=0, 06:30=5 becomes 2, 2, 5,
    	// and zeros before a day's first block stay 0.
    	Iterator<Map.Entry<String, Hashtable<String, Integer>>> dayIterator = data.entrySet().iterator();
    	while(dayIterator.hasNext())
    	{
    		Map.Entry<String, Hashtable<String, Integer>> dayItems = dayIterator.next();
    		String dayKey = dayItems.getKey();
    		Hashtable<String, Integer> dayValues = dayItems.getValue();
    		List<String> sortedKeys = new ArrayList<String>(dayValues.keySet());
    		Collections.sort(sortedKeys);
    		Integer prevValue = 0;
    		for(String timeKey : sortedKeys) 
    		{
    			Integer timeValue = dayValues.get(timeKey);
    			if (timeValue == 0)
    			{
    				timeValue = prevValue;
    				dayValues.put(timeKey, timeValue);	
    			}
    			prevValue = timeValue;
    		}
    	}    	

    	return data;
    }

	/**
	 * Produces one key per interval step from startTime to endTime inclusive. With 06:00, 07:00
	 * and 15, the keys are 06:00:00, 06:15:00, 06:30:00, 06:45:00 and 07:00:00, each holding
	 * defaultValue.
	 */
	private Hashtable<String, Integer> getEmptyRow(String startTime, String endTime, Integer interval, Integer defaultValue)
	{
		Hashtable<String, Integer> values = new Hashtable<String, Integer>();
		
		int startHour = Integer.parseInt(startTime.split(":")[0]);
		int startMinute = Integer.parseInt(startTime.split(":")[1]);
	    int endHour = Integer.parseInt(endTime.split(":")[0]);
	    int endMinute = Integer.parseInt(endTime.split(":")[1]);
	    	    
	    Calendar calendar = Calendar.getInstance();
	    
	    calendar.set(Calendar.HOUR_OF_DAY, startHour);
	    calendar.set(Calendar.MINUTE, startMinute);
	    calendar.set(Calendar.SECOND, 0);
	    
	    SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
	    int startDay = calendar.get(Calendar.DAY_OF_YEAR);
	    
	    // The day check ends the loop once a step passes midnight. An end earlier than the start
	    // yields an empty table, and keys are formatted in the default zone.
	    while (calendar.get(Calendar.DAY_OF_YEAR) == startDay &&
	    	  (calendar.get(Calendar.HOUR_OF_DAY) < endHour ||
   			  (calendar.get(Calendar.HOUR_OF_DAY) == endHour && calendar.get(Calendar.MINUTE) <= endMinute)))
	    {
	        values.put(formatter.format(calendar.getTime()), defaultValue);
	        calendar.add(Calendar.MINUTE, interval);
	    }
	    
	    return values;
	}
	
    /**
     * A non-numeric limit makes parseInt throw NumberFormatException, which reaches the request.
     */
    private Integer getLimitParameter(Integer defaultValue)
    {
    	Form form = getRequest().getResourceRef().getQueryAsForm();
        Map<String, String> map = form.getValuesMap();
        Integer limit = defaultValue;
        String stringLimit = map.get("limit");
        if (null != stringLimit && !stringLimit.isEmpty())
        {
        	limit = Integer.parseInt(stringLimit);
        }
    	logger.debug("limit: " + limit);
        return limit;
    }
    
    /**
     * Zero and negative values are rejected. The interval divides minutes in the queries, serves
     * as the modulus in getCurrentDateParameterAsString and is the step in getEmptyRow, whose loop
     * would never advance with zero.
     */
    private Integer getSlotIntervalParameter(Integer defaultValue)
    {
    	Form form = getRequest().getResourceRef().getQueryAsForm();
        Map<String, String> map = form.getValuesMap();
        Integer interval = defaultValue;
        String stringValue = map.get("slot_interval");
        if (null != stringValue && !stringValue.isEmpty())
        {
        	interval = Integer.parseInt(stringValue);
        	if (interval <= 0)
        	{
        		throw new IllegalArgumentException("slot_interval must be a positive number: " + stringValue);
        	}
        }
    	logger.debug("interval: " + interval);
        return interval;
    }
    
    /**
     * An absent or empty history_days_interval falls back to the caller's default. A non-numeric
     * value makes parseInt throw.
     */
    private Integer getHistoryDaysIntervalParameter(Integer defaultValue)
    {
    	Form form = getRequest().getResourceRef().getQueryAsForm();
        Map<String, String> map = form.getValuesMap();
        Integer interval = defaultValue;
        String stringValue = map.get("history_days_interval");
        if (null != stringValue && !stringValue.isEmpty())
        {
        	interval = Integer.parseInt(stringValue);
        }
    	logger.debug("interval: " + interval);
        return interval;
    }
    
    /**
     * Gives the start of getData's window: now minus the history days, in GMT, keeping the current
     * time of day rather than midnight.
     */
    private String getMinTimeAsString()
    {
    	Integer interval = this.getHistoryDaysIntervalParameter(365);
    	GregorianCalendar calendar = new GregorianCalendar();
    	calendar.add(Calendar.DAY_OF_YEAR, -interval);    	

    	return this.getStringDate(calendar.getTime(), true);
    }
    
    /**
     * A given current_date is returned unchanged, so it must already use the yyyy-MM-ddTHH:mm:ss
     * form that the caller splits and parses.
     */
    private String getCurrentDateParameterAsString(Integer slotInterval)
    {
    	Form form = getRequest().getResourceRef().getQueryAsForm();
        Map<String, String> map = form.getValuesMap();
        String currentDate = map.get("current_date");
    	logger.debug("current_date: " + currentDate);
        if (null == currentDate)
        {
        	// use default
    		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    		formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
    		Calendar calendar = Calendar.getInstance();
        	logger.debug("now_date: " + formatter.format(calendar.getTime()));
    		// Stepping back one slot plus the minutes past the last boundary reaches the start of
    		// the last completed slot. At 10:37 with 15, this is 15 + 37%15 = 22 minutes, and
    		// 10:37 - 22 gives 10:15, the slot from 10:15 to 10:30.
    		int minutes = slotInterval + calendar.get(Calendar.MINUTE)%slotInterval;
        	logger.debug("minutes: " + minutes);
    		calendar.set(Calendar.SECOND, 0);
    		calendar.add(Calendar.MINUTE, -minutes);  
    		currentDate = formatter.format(calendar.getTime());
        	logger.debug("current_date: " + currentDate);
        }

        return currentDate;
    }
    
	/**
	 * Always appends the literal Z. The time is in GMT when useGMTFormat is set, and in the
	 * default zone otherwise.
	 */
	private String getStringDate(Date date, boolean useGMTFormat)
	{
	    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
	    if(useGMTFormat)
	    {
	    	formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
	    }
	    return formatter.format(date);
	}		

	/**
	 * The expiration is now plus availableDays days. The method always returns true unless
	 * createNotification throws.
	 */
	private boolean generateSimpleNotification(String text, Integer availableDays, String action) throws Exception
	{

		GregorianCalendar calendar = new GregorianCalendar();
		calendar.add(Calendar.DAY_OF_YEAR, availableDays);
		this.createNotification(text, calendar, action);

		return true;

	}
    
    private GregorianCalendar getBeginningOfThisWeek()
    {
    	GregorianCalendar calendar = new GregorianCalendar();
        // Calendar resolves DAY_OF_WEEK within the current week, which starts on Monday here
        // whatever the default locale, so a Sunday belongs to the week before.
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY); //Monday
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar; 
    }
    
    private GregorianCalendar getBeginningOfToday()
    {
    	GregorianCalendar calendar = new GregorianCalendar();   
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar; 
    }
    
    private GregorianCalendar getBeginningOfYesterday()
    { 
    	GregorianCalendar calendar = getBeginningOfToday();
    	calendar.add(Calendar.DAY_OF_YEAR, -1);
        return calendar; 
    }
    
    /**
     * Next Monday 00:00 minus one second, that is Sunday 23:59:59 of the current week. This is the
     * expiration for every generator except the fixed-text ones.
     */
    private GregorianCalendar getEndOfThisWeek()
    {     	
    	GregorianCalendar calendar = getBeginningOfThisWeek();
    	calendar.add(Calendar.WEEK_OF_YEAR, 1);
    	calendar.add(Calendar.SECOND, -1);
        return calendar; 
    }

    /**
     * Monday 00:00 of the week before the current one.
     */
    private GregorianCalendar getBeginningOfPreviousWeek()
    { 
    	GregorianCalendar calendar = this.getBeginningOfThisWeek();
    	calendar.add(Calendar.WEEK_OF_YEAR, -1);
        return calendar; 
    }
    
    /**
     * Sunday 23:59:59 of the previous week, one second before the current week begins.
     */
    private GregorianCalendar getEndOfPreviousWeek()
    { 
    	GregorianCalendar calendar = this.getBeginningOfThisWeek();
    	calendar.add(Calendar.SECOND, -1);
        return calendar; 
    }
    
	/**
	 * Obtains a new Notification from mEditor and sets it to unshown, with the given text, a
	 * timestamp of now, the expiration and the action.
	 */
	private void createNotification(String text, GregorianCalendar expirationDate, String action) throws Exception
	{
		logger.debug("creating Notification");
		Notification notification =  mEditor.create(Notification.class);
		logger.debug("creating calendar");
        GregorianCalendar calendar = new GregorianCalendar();
        logger.debug("creating XMLGregorianCalendar");
        // Each calendar is converted with its own zone offset into the XMLGregorianCalendar form
        // the setters take.
        XMLGregorianCalendar xmlTimeStamp = DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);
        XMLGregorianCalendar xmlExpirationDate = DatatypeFactory.newInstance().newXMLGregorianCalendar(expirationDate);
        
        // This formatted time is only used for logging.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(calendar.getTime());
    	logger.debug("now:" + now);

		logger.debug("setting ishown");
		notification.setIsShown(false);
        logger.debug("setting msg"); 
        logger.debug("msg:" + text);
        notification.setHasMessage(text);
        logger.debug("setting timestamp"); 
        notification.setHasTimestamp(xmlTimeStamp);
        logger.debug("setting expirationDate");
        notification.setHasExpirationDate(xmlExpirationDate);
        logger.debug("setting action");
        notification.setHasAction(action);
	}

}
