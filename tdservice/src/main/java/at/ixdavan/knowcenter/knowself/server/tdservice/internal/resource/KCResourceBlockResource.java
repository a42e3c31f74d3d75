/*
 * Answers HTTP requests about resource blocks. A GET with both start_date and end_date query
 * values runs a SPARQL query for blocks that overlap that range. It then builds a JSON array with
 * one object per block, holding its resource, application, times and, where a focus event has both
 * images, screenshot and thumbnail details. POST and PUT only log the request body. DELETE removes
 * the block named by the route's id attribute.
 */
package at.ixdavan.knowcenter.knowself.server.tdservice.internal.resource;

import at.ixdavan.knowcenter.knowse.api.BlankNode;
import at.ixdavan.knowcenter.knowse.api.URIFactory;
import at.ixdavan.knowcenter.knowself.server.tdservice.internal.TDServiceActivator;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kcuico.Application;
import kcuico.ApplicationDidGetFocus;
import kcuico.Event;
import kcuico.Resource;
import kcuico.ResourceBlock;
import kcuico.Screenshot;
import kcuico.Thumbnail;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.restlet.data.Form;
import org.restlet.resource.Delete;
import org.restlet.resource.Get;
import org.restlet.resource.Post;
import org.restlet.resource.Put;
import org.restlet.resource.ResourceException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KCResourceBlockResource extends ServerResource
{
	static Logger logger = LoggerFactory.getLogger(KCResourceBlockResource.class);
	
	// Escapes a value for use inside a single-quoted SPARQL literal
	private static String escapeLiteral(String value)
	{
		if(value == null)
			return null;
		// Backslashes are doubled first, so the backslash added before each quote is not doubled
		// again; for example a'b becomes a\'b, which cannot end the literal early.
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}
	
	@Get public String resourceBlock() throws Exception
	{
		logger.debug("@GET");
		// The query string is read as name/value pairs; only the start_date and end_date values
		// are used below.
		Form f = getRequest().getResourceRef().getQueryAsForm();
    	Map<String, String> map = f.getValuesMap();
    	
    	logger.debug("mapsize: "+map.size());
    	// Both dates trigger the search. Without them the method returns null.
    	if(map.get("start_date") != null && map.get("end_date") != null)
    	{
    		long startTime = System.nanoTime();
	    	String startDate = escapeLiteral(map.get("start_date"));
	    	String endDate = escapeLiteral(map.get("end_date"));
	    	
	    	logger.debug("Model URI: "+ getModel().getConceptPrefix().toString());
	    	
	    	// In the FILTER, && binds tighter than ||. A block matches when its start lies
	    	// strictly inside the range, or its end does, or it covers the whole range.
	    	String sparql = "PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>"
	    			+ "PREFIX xsd: <http://www.w3.org/2001/XMLSchema#>"
	    			+ "PREFIX uico: <"
	    			+ getModel().getConceptPrefix().toString()
	    			+ ">"
	    			+ "SELECT ?block "
	    			+ "WHERE "
	    			+	"{"
	    			+	"?block rdf:type uico:ResourceBlock."	
	    			+	"?block uico:hasStartTime ?begin_date."	
	    			+	"?block uico:hasEndTime ?end_date."	
	    			+  	"FILTER ("	
	    			+	"xsd:dateTime(?begin_date) > '"+startDate+"'^^xsd:dateTime &&"
   					+	"xsd:dateTime(?begin_date) < '"+endDate+"'^^xsd:dateTime ||"
   					+	"xsd:dateTime(?end_date) < '"+endDate+"'^^xsd:dateTime &&"
   					+	"xsd:dateTime(?end_date) > '"+startDate+"'^^xsd:dateTime ||"
   					+	"xsd:dateTime(?begin_date) <= '"+startDate+"'^^xsd:dateTime &&"
   					+	"xsd:dateTime(?end_date) >= '"+endDate+"'^^xsd:dateTime"
   					+  ")"
   					+ "}";
	    	
	    	logger.debug(sparql);
	    	
	    	// No bindings are passed, because the dates are already spliced into the query text.
	    	List<ResourceBlock> blocks = mEditor.get(sparql, null, ResourceBlock.class);
	    	
	    	logger.debug("Number of resource blocks found: "+blocks.size());
	    	long queryDurationTime = System.nanoTime();
	    	// Nanoseconds become seconds, so 250,000,000 ns logs as 0.25.
	    	float jsonDuration = (queryDurationTime - startTime)/1000000000f;
	    	logger.debug("Query Duration: "+jsonDuration);
	    	
	    	// This URL is built from the loopback address and the activator's port, and is only
	    	// logged.
	    	String openServer = "http://127.0.0.1:" + TDServiceActivator.PORT + "/";
	    	String resourceSubFolder = "images/";
	    	String resourceBlockRoot = openServer+resourceSubFolder;
	    	
	    	logger.debug("serverroot: "+resourceBlockRoot);
    		
	    	JSONArray json = new JSONArray();
	    	
	    	for (ResourceBlock block : blocks) 
	    	{
				Resource resource = block.getHasResource();
				Application app = block.getIsPartOfApplication();
				
				JSONObject jresource = new JSONObject();
				// The id is the block's string form, which a client can send back to the DELETE
				// route or to the duration lookup.
				jresource.put("id", block.toString());
				jresource.put("file_path", resource.getHasPath());
				jresource.put("color", resource.getHasColor());
				jresource.put("appColor", app.getHasColor());
				jresource.put("window_title", block.getHasWindowTitle());
				jresource.put("application", app.getHasName());
				jresource.put("start_date", block.getHasStartTime().toString());
				jresource.put("end_date", block.getHasEndTime().toString());
				logger.info("APP: "+app.getHasName()+" start: "+block.getHasStartTime()+" end: "+block.getHasEndTime());
				jresource.put("activity", "activity");
				
				Set<Event> events = block.getHasEvents();
				// Each focus event that has both images overwrites the screenshot and thumbnail
				// keys, so with several such events the one met last in the set's iteration order
				// wins.
				for (Event event : events) 
				{
					if(event instanceof ApplicationDidGetFocus)
					{
						Screenshot screenshot = ((ApplicationDidGetFocus) event).getHasScreenshot();
						Thumbnail thumbnail = ((ApplicationDidGetFocus) event).getHasThumbnail();
						// An event with only one of the two images adds nothing, so a block can
						// lack both keys.
						if(thumbnail!=null && screenshot!=null)
						{
							JSONObject jscreenshot = new JSONObject();
							jscreenshot.put("type", "image");
							jscreenshot.put("path", screenshot.getHasRelativePathAndFilename());
							jscreenshot.put("width", screenshot.getHasWidthInPixel());
							jscreenshot.put("height", screenshot.getHasHeightInPixel());
							jresource.put("screenshot", jscreenshot);
							
							JSONObject jthumbnail = new JSONObject();
							jthumbnail.put("type", "image");
							jthumbnail.put("path", thumbnail.getHasRelativePathAndFilename());
							jthumbnail.put("width", thumbnail.getHasWidthInPixel());
							jthumbnail.put("height", thumbnail.getHasHeightInPixel());
							jresource.put("thumbnail", jthumbnail);
							
						}
					}
				}
				json.add(jresource);
			}
	    	
	    	long jsonEndTime = System.nanoTime();
	    	// Measured from the end of the query, so this covers only the loop that builds the
	    	// JSON.
	    	jsonDuration = (jsonEndTime - queryDurationTime)/1000000000f;
	    	logger.debug("JSON Duration: "+jsonDuration);
	    	
	    	return(JSONValue.toJSONString(json));
    	}
    	// Reached when either date is missing, so the GET then answers with no JSON body.
    	return(null);
		
	}
	
	@Post
	public void addResourceBlock(String body)
	{
		logger.debug("@POST");
		logger.debug(body);
	}
	
	@Put
	public void modifyResourceBlock(String body)
	{
		logger.debug("@PUT");
		logger.debug(body);
	}
	@Delete
	public void removeResourceBlock()
	{
		// The route's id attribute is read as a blank node, or as a URI. A failure is logged and
		// answered with an error status.
		String id = (String)this.getAttribute("id");
		try 
		{
			// An id with the "_:" prefix is treated as a blank node and deleted as a
			// ResourceBlock. Any other id becomes a URI, and statements are removed with null in
			// the other three positions.
			if (id.startsWith("_:")) {
				BlankNode b = URIFactory.createBlankNode(id);
				mEditor.delete(ResourceBlock.class, b);
			} else {
				mEditor.removeStatement(URIFactory.createURI(id), null, null, null);
			}
		} 
		catch (Exception e) 
		{
			logger.debug(e.getMessage());
			// A missing id also ends up here, because id.startsWith throws inside the try block.
			throw new ResourceException(e);
		}
	}
}
