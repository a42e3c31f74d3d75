/*
 * Reports how many seconds were spent each day on the resource behind one block. The GET reads an
 * id query value and loads that block, then queries every block with the same resource by binding
 * ?resource. It adds each block's end-minus-start seconds to its start day in a sorted map. It
 * returns a JSON array of date and duration pairs.
 */
package at.ixdavan.knowcenter.knowself.server.tdservice.internal.resource;

import at.ixdavan.knowcenter.knowse.api.URIFactory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kcuico.Resource;
import kcuico.ResourceBlock;

import org.json.JSONStringer;
import org.restlet.data.Form;
import org.restlet.resource.Get;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KCResourceDurationResource extends ServerResource 
{
	static Logger logger = LoggerFactory.getLogger(KCResourceDurationResource.class);
	
	@Get
	public String resourceDuration() throws Exception
	{
		logger.debug("@GET");
		Form f = getRequest().getResourceRef().getQueryAsForm();
    	Map<String, String> map = f.getValuesMap();

    	// The id must be present, since it is dereferenced right away.
    	String id = map.get("id");
    	
    	// ids of blocks are blank-node ids or, for imported blocks, URIs
    	ResourceBlock resourceBlock = id.startsWith("_:") ? mEditor.get(ResourceBlock.class, URIFactory.createBlankNode(id))
    			: mEditor.get(ResourceBlock.class, getModel().createURI(id));
    	// An unknown block or a resource without a path gives an empty JSON array rather than an
    	// error.
    	if (resourceBlock == null)
            return "[]";
    	Resource resource = resourceBlock.getHasResource();

    	logger.debug(resource.toString());
    	logger.debug(resource.getHasPath());

    	if (resource.getHasPath() == null)
            return "[]";
        String sparql = 
            "PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>" +
            "PREFIX uico: <" + getModel().getConceptPrefix().toString() + ">" +
            "SELECT ?block " +
            "WHERE " +
            "{" +
            "?block rdf:type          uico:ResourceBlock;" +
            "       uico:hasResource  ?resource." +
            "}";

        Map<String,Object> bindings = new HashMap<String,Object>();
        // Binding ?resource to this block's resource limits the results to blocks of the same
        // resource, the requested block included.
        bindings.put("resource", resource);

        // Query 
	    List<ResourceBlock> blocks = mEditor.get(sparql, bindings, ResourceBlock.class);

        logger.debug("Number of resource blocks found: " + blocks.size());

        // Keys compare as strings, so a key for month 10 sorts before one for month 9, and the
        // output follows that order.
        TreeMap<String, Long> durations = new TreeMap<String,Long>();

	    for(ResourceBlock r: blocks)
        {
            try
            {
                // The key has no zero padding, so the fifth of March gives year-3-5; that is why
                // dayKeyParser uses single M and d.
                String key = (r.getHasStartTime().getYear() + "-" +
                              r.getHasStartTime().getMonth() + "-" +
                              r.getHasStartTime().getDay());

                long duration = 0;
                if (durations.containsKey(key))
                    duration = durations.get(key);

                // Milliseconds are divided down to whole seconds, so a block from 10:00:00 to
                // 10:02:30 adds 150. A block that crosses midnight counts in full on its start
                // day.
                long from = r.getHasStartTime().toGregorianCalendar().getTime().getTime()/1000;
                long to = r.getHasEndTime().toGregorianCalendar().getTime().getTime()/1000;
                duration += to-from;

                durations.put(key, duration);
            }
            catch (Exception ex)
            {
                // TODO: reaction on invalid time
                logger.error(ex.getMessage());
            }
        }

        logger.debug("Number of days found: " + durations.size());
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        // dayKeyParser parses the unpadded day key back into a date. dateFormatter prints it as
        // midnight with a literal Z character, not a converted zone.
        SimpleDateFormat dayKeyParser = new SimpleDateFormat("yyyy-M-d");

        JSONStringer json = new JSONStringer();
        json.array();
        for (String s: durations.keySet())
        {
            Date d = dayKeyParser.parse(s);

            json.object();
            json.key("date").value(dateFormatter.format(d));
            // The duration is the summed seconds for that day.
            json.key("duration").value(durations.get(s));
            json.endObject();
        }
        json.endArray();

    	return json.toString();
	}
}
