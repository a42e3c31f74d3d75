/*
 * Exports the user's stored data to files in the server's working directory and serves them
 * through one GET endpoint, whose "id" route attribute picks the action: none reports status,
 * "download" sends the newest export, and "csv" or "json" builds one. Both builders write to
 * "<name>.tmp" first and only afterwards move the result to "<name>.csv" or "<name>.txt", so the
 * status check reads a present temp file as an export in progress. The base name comes from the
 * "uCode" query value or, without it, from this host's address. Query flags equal to "1" choose
 * which data sections are included and which texts are replaced by MD5 hashes. The JSON writers
 * all stream through one Jackson generator, and each adds one named object with a "values" array.
 */
package at.ixdavan.knowcenter.knowself.server.tdservice.internal.resource;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.xml.datatype.XMLGregorianCalendar;

import kcuico.Activity;
import kcuico.Application;
import kcuico.Comment;
import kcuico.Notification;
import kcuico.Project;
import kcuico.Resource;
import kcuico.ResourceBlock;
import kcuico.User;

import net.minidev.json.JSONObject;

import org.codehaus.jackson.JsonEncoding;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonProcessingException;
import org.openrdf.query.QueryEvaluationException;
import org.openrdf.result.Result;
import org.restlet.data.Disposition;
import org.restlet.data.Form;
import org.restlet.data.MediaType;
import org.restlet.representation.FileRepresentation;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.resource.Get;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KCExportResource extends ServerResource
{
    static Logger logger = LoggerFactory.getLogger(KCExportResource.class);

    /**
     * Turns the byte length into whole kilobytes by integer division, so 3000 bytes gives "2 kb
     * processed" and any file under 1024 bytes reports 0 kb.
     */
    private String getFileSize(File file) throws IOException {
    	long filesize = file.length() / 1024;
        return filesize+" kb processed";
    }
    
    /**
     * Status check for the export named by the request: the reply is a JSON object whose "status"
     * is inProgress (with the temp file's size so far), error or done. It does not tell which
     * format finished, since either a .txt or a .csv counts as done.
     */
    private Representation getDump(Map<String, String> parameters) throws Exception{
    	logger.info("getDump");
    	String fileName = getFileName(parameters); 
    	File file = new File(fileName+".txt");
    	File fileCSV = new File(fileName+".csv");
    	File tmpFile = new File(fileName+".tmp");

    	JSONObject returnValue = new JSONObject();
    	// A running export's temp file means in progress, even beside an older export file.
    	if((!file.exists() && !fileCSV.exists()) || tmpFile.exists()) {
    		logger.error("triplestore export file doesn't exist");
    		if(tmpFile.exists()){
    			logger.info("triplestore tmp file exists");
    			returnValue.put("status","inProgress");
    			returnValue.put("message",getFileSize(tmpFile));   
    		}else{
    			logger.error("triplestore export and tmp file missing");
    			returnValue.put("status","error");
    		}
    	} else {
    		logger.info("triplestore file exists, ready for download");
    		returnValue.put("status","done");   		
    	}
    	return new StringRepresentation(returnValue.toJSONString());
    }
    
    /**
     * Builds the JSON export: a top-level array holding a user object, then one named section per
     * enabled flag, written to the temp file and copied to "<name>.txt" when complete. Sections
     * appear in a fixed order, and Notifications are always included. It returns null, so the
     * client learns of completion through the status request rather than from this response.
     */
    private Representation generateJSONDump(Map<String, String> parameters) throws Exception
    {
    	String fileName = getFileName(parameters);
    	File f = new File(fileName+".txt");
    	// Deleting the previous JSON export first means that, if this run fails, no outdated .txt
    	// stays behind to be reported as done or downloaded.
    	f.delete();
    	File file = new File(fileName+".tmp");

        FileWriter out = new FileWriter(file);
        BufferedWriter bufWriter = new BufferedWriter(out, 8192); 
        
        JsonFactory jf = new JsonFactory();
        // The generator writes the temp file directly in UTF-8; pretty printing only affects
        // layout, not the data.
        JsonGenerator jsonGen = jf.createJsonGenerator(file, JsonEncoding.UTF8);
        try {
            jsonGen.useDefaultPrettyPrinter();
            jsonGen.writeStartArray();

            logger.error("create JSON Export with Parameters");
            logger.error(parameters.toString());
        
            logger.error("add User");
            List<User> users = mEditor.get(User.class);
            // Only the first stored User is exported, and with no users the user object is
            // omitted, so the array then starts with a section.
            if(users.size()>0){
            	writeUser(users.get(0), jsonGen);
            }
            logger.error("add Observations");
            if(isSet(parameters.get("dObs"))){
    	        Result<Comment> observations = mEditor.getResult(Comment.class);
    	        writeComments(observations, isSet(parameters.get("pObs")), jsonGen);
            }
        
            logger.error("add Projects");
            // The "dAct" flag enables both Projects and Activities, while hashing for each is
            // chosen separately by "pPro" and "pAct".
            if(isSet(parameters.get("dAct"))){
    	        Result<Project> projects = mEditor.getResult(Project.class);
    	        writeProjects(projects,isSet(parameters.get("pPro")), jsonGen);
            }
        
            logger.error("add Activities");
            if(isSet(parameters.get("dAct"))){
    	        Result<Activity> activities = mEditor.getResult(Activity.class);
    	        writeActivities(activities, isSet(parameters.get("pAct")), jsonGen);
            }
        
            // Under "dRes" three sections follow: Applications unhashed, then ResourceBlocks and
            // Resources, whose window titles and paths are hashed when "pWin" is 1.
            if(isSet(parameters.get("dRes"))){
            	logger.error("add Applications");
    	        Result<Application> applications = mEditor.getResult(Application.class);
    	        writeApplications(applications, jsonGen);
	
    	        logger.error("add ResourceBlocks");
    	        Result<ResourceBlock> rBlocks = mEditor.getResult(ResourceBlock.class);
    	        writeResourceBlocks(rBlocks, isSet(parameters.get("pWin")), bufWriter, jsonGen);
	
    	        logger.error("add Resources");
    	        Result<Resource> resources = mEditor.getResult(Resource.class);
    	        writeResources(resources, isSet(parameters.get("pWin")), jsonGen);
            }
        
            // Notifications have no flag and are written on every JSON export.
            logger.error("add Notifications");
            Result<Notification> notifications = mEditor.getResult(Notification.class);
            writeNotifications(notifications, jsonGen);
        } catch (Exception e) {
        	// A failed export closes and removes its temp file, so no export shows as in progress.
        	jsonGen.close();
        	bufWriter.close();
        	file.delete();
        	throw e;
        }

        
        // Ending the array and closing the generator here completes the temp file before it is
        // copied; a section that throws skips this and goes through the cleanup in the catch block
        // instead.
        jsonGen.writeEndArray();
        jsonGen.close();
        jsonGen.flush();
        bufWriter.close();
        
        logger.error("rename file");
        try{
            File newName = new File(fileName+".txt");
            // The finished temp file is copied to "<name>.txt", and the finally block deletes the
            // temp file even when the copy fails, so the status check stops reporting progress
            // either way.
            copyFile(file, newName);
    	} catch (Exception e) {
    		logger.error(e.getMessage());
    		throw e;
    	} finally {
    		file.delete();
    	}
        return null;
    }

	/**
	 * Base name shared by the export, status and download requests; they find the same files only
	 * when given the same uCode, or when all of them omit it on the same host.
	 */
	private String getFileName(Map<String, String> parameters) {
		// Only the last name of the user code counts, so the files stay in the working directory.
		if(parameters.get("uCode")!= null )
			return "tripleStore-"+new File(parameters.get("uCode")).getName();
    	// Without uCode the name uses this host's address, or becomes "tripleStore-no_ip" when the
    	// address can't be resolved.
    	return "tripleStore-"+ getCurrentIP();
	}

    /**
     * Copies the whole source into dest with one channel transfer, starting at position 0 for the
     * source's size. Opening a FileOutputStream truncates an existing dest, so older content is
     * replaced. Both channels are closed in finally whether or not the transfer throws.
     */
    public static void copyFile(File source, File dest) throws IOException {
        if (!dest.exists()) {
            dest.createNewFile();
        }
        FileChannel sourceChannel = null;
        FileChannel destinationChannel = null;
        try {
            sourceChannel = new FileInputStream(source).getChannel();
            destinationChannel = new FileOutputStream(dest).getChannel();
            destinationChannel.transferFrom(sourceChannel, 0, sourceChannel.size());
        } finally {
            if (sourceChannel != null) {
                sourceChannel.close();
            }
            if (destinationChannel != null) {
                destinationChannel.close();
            }
        }
    }    
    
    /**
     * Builds the CSV export: a semicolon-separated table of resource blocks written to the temp
     * file and renamed to "<name>.csv" when done. It returns null, so completion is read through
     * the status request.
     */
    private Representation generateCSVDump(Map<String, String> parameters) throws Exception
    {
    	logger.info("generate CSV Dump with Parameters");
    	logger.info(parameters.toString());    
    	String fileName = getFileName(parameters);
    	// Removing the previous CSV first keeps a failed run from leaving an outdated .csv to be
    	// reported as done.
    	File f = new File(fileName+".csv");
    	f.delete();
    	File file = new File(fileName+".tmp");
        
        FileWriter out = new FileWriter(file);
        BufferedWriter bufWriter = new BufferedWriter(out, 8192); 
        
        try {
            String sResourceBlock = "";
        	Date startDate = new Date();
        	Date endDate = new Date();
        	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        	// Unless "dRes" is 1, nothing is written, not even the header row, and the resulting
        	// .csv is empty.
        	if(isSet(parameters.get("dRes")) ){
        		//title row
        		sResourceBlock = "Start;End;Application;Path/URL;WindowTitle\n";
        		bufWriter.write(sResourceBlock);
    	
    	        logger.info("start query");
    	    	Result<ResourceBlock> rBlocks = mEditor.getResult(ResourceBlock.class);
	        
    			while(rBlocks.hasNext()){
    				ResourceBlock rb = rBlocks.next();
    				// Rows are written only for blocks that have both a start and an end time;
    				// other blocks are skipped without notice.
    				if(rb.getHasStartTime() != null && rb.getHasEndTime() != null){
    					sResourceBlock = "";
    					// Times are converted through GregorianCalendar to Date and printed as
    					// yyyy-MM-dd HH:mm:ss in 24-hour form, in the server's default time zone.
    					startDate = rb.getHasStartTime().toGregorianCalendar().getTime();
    					endDate = rb.getHasEndTime().toGregorianCalendar().getTime();
    					sResourceBlock += formatter.format(startDate) + ";";
    					sResourceBlock += formatter.format(endDate) + ";";
					
    					Application app = rb.getIsPartOfApplication();
    					if(app != null){					
    						sResourceBlock += app.getHasName() +";";
    					}
					
    					// A block without a resource still gets an empty Path/URL field; with
    					// "pPat" set to 1, the path is replaced by its MD5 hash.
    					Resource res = rb.getHasResource();
    					if(res != null){
    						if(isSet(parameters.get("pPat")))
    							sResourceBlock += hash(res.getHasPath()) +";";
    						else
    							sResourceBlock += res.getHasPath() +";";
    					}else {
    						sResourceBlock += ";";
    					}
    					// With "pWin" set to 1, the window title is replaced by its hash and a
    					// null title gives an empty field; unhashed, a null title prints as
    					// "null".
    					if(isSet(parameters.get("pWin")))
    						sResourceBlock += hash(rb.getHasWindowTitle()) +";";
    					else 
    						sResourceBlock += rb.getHasWindowTitle() +";";					sResourceBlock += "\n"; 					
    					bufWriter.write(sResourceBlock);
    				}
    			}
    		}
        } catch (Exception e) {
        	// A failed export closes and removes its temp file, so no export shows as in progress.
        	bufWriter.close();
        	file.delete();
        	throw e;
        }
        // Flushing and closing before the rename ensures the .csv holds every row; on an
        // exception, the catch block has already closed and deleted the temp file.
        bufWriter.flush();
        bufWriter.close();
        
        File output = new File(fileName+".csv");
        file.renameTo(output);
        return null;
     }
    
    /**
     * Serves whichever of "<name>.txt" and "<name>.csv" was modified later, as a plain-text
     * attachment named after that file.
     */
    private Representation downloadDump(Map<String, String> parameters){
    	String fileName = getFileName(parameters);
    	File file = new File(fileName+".txt");
    	File fileCSV = new File(fileName+".csv");
    	// A missing file has lastModified 0, so the existing one wins; on a tie, including when
    	// both are missing, the .csv is chosen. For example, a .txt at 5000 and a .csv at 4000
    	// gives the .txt.
    	File requiredFile = (file.lastModified() > fileCSV.lastModified())? file : fileCSV;
    	logger.info("Found export file " + requiredFile.getName() + " with size: " + requiredFile.length());
    	FileRepresentation rep = new FileRepresentation(requiredFile, MediaType.TEXT_PLAIN);
    	Disposition disp = new Disposition("attachment");
    	disp.setFilename(requiredFile.getName());
    	disp.setSize(requiredFile.length());
    	rep.setDisposition(disp);
		return rep;
    }
	
    /**
     * Entry point for GET. The "id" route attribute is compared ignoring case, so "CSV" and "csv"
     * both start a CSV export. All query parameters are passed on as a name-to-value map.
     */
    @Get
    public Representation generateDump() throws Exception
    {
        String id = getAttribute("id");
        logger.info("GET method called with id: " + id);

        Form form = getRequest().getResourceRef().getQueryAsForm();
        Map<String, String> map = form.getValuesMap();
        
        if(id == null){
        	logger.info("Check if file is ready for download");
        	return getDump(map);        	  
        } else if(id.equalsIgnoreCase("download")){
        	logger.info("Start downloading file");
        	return downloadDump(map);
        } else if(id.equalsIgnoreCase("csv")){
        	logger.info("Start creating csv file of triplestore");
        	return generateCSVDump(map);        	  
        } else if(id.equalsIgnoreCase("json")){
        	logger.info("Start creating json file of triplestore");
        	return generateJSONDump(map);        	  
        } else {
        	logger.error("Method for " + id + " not implemented yet");
        	JSONObject returnValue = new JSONObject();
        	returnValue.put("status","error");   
        	return new StringRepresentation(returnValue.toJSONString());
        }
    }
    
    /**
     * Writes the single object holding the "user" name, which opens the JSON array.
     */
    private void writeUser(User user, JsonGenerator jsonGen ) throws JsonGenerationException, IOException{
        jsonGen.writeStartObject();
        jsonGen.writeStringField("user", user.getHasUserName());
        jsonGen.writeEndObject();
    }
    
    /**
     * Each notification becomes an object with timestamp, action and wasShown, all taken through
     * toString. There is no per-entry catch here, so a missing value throws and aborts the whole
     * export.
     */
    private void writeNotifications(Result<Notification> notifications, JsonGenerator jsonGen) throws QueryEvaluationException, JsonGenerationException, IOException{
        jsonGen.writeStartObject();
        jsonGen.writeStringField("name", "Notifications");
        jsonGen.writeFieldName("values");
        jsonGen.writeStartArray();
        
        while(notifications.hasNext()){
        	Notification notification = notifications.next();
        	jsonGen.writeStartObject();
        	jsonGen.writeStringField("timestamp", notification.getHasTimestamp().toString());
        	jsonGen.writeStringField("action", notification.getHasAction().toString());
        	jsonGen.writeStringField("wasShown", notification.getIsShown().toString());
            jsonGen.writeEndObject();
        }
        
        jsonGen.writeEndArray();
        jsonGen.writeEndObject();    	
    }
    
    /**
     * Writes the Observations section. With the flag set, label and comment are each replaced by
     * the same "---" rather than a hash; otherwise both are URL-decoded as UTF-8.
     */
    private void writeComments(Result<Comment> commentList, Boolean hashed, JsonGenerator jsonGen) throws QueryEvaluationException, JsonGenerationException, IOException{
        jsonGen.writeStartObject();
        jsonGen.writeStringField("name", "Observations");
        jsonGen.writeFieldName("values");
        jsonGen.writeStartArray();
        
        while(commentList.hasNext()){
        	Comment comment = commentList.next();
        	jsonGen.writeStartObject();
        	jsonGen.writeStringField("uri", comment.toString());
        	if (hashed){
        		jsonGen.writeStringField("label", "---");
        		jsonGen.writeStringField("comment", "---");
        	} else {
        		jsonGen.writeStringField("label", java.net.URLDecoder.decode(comment.getHasLabel(), "UTF-8"));
        		jsonGen.writeStringField("comment", java.net.URLDecoder.decode(comment.getHasComment(), "UTF-8"));
        	}  
        	// The category is always URL-decoded, and the unselected value "Choose a category", in
        	// any letter case, is exported as "none".
        	String category = comment.getHasCommentCategory();
            if(category.equalsIgnoreCase("Choose a category")){
            	category = "none";
            }
            jsonGen.writeStringField("category", java.net.URLDecoder.decode(category, "UTF-8"));
            jsonGen.writeStringField("goalType", comment.getHasType());
            // If belongsToDate is missing, the exception skips both date fields; if only the
            // timestamp is missing, belongsToDate is already written and stays.
            try{
            	jsonGen.writeStringField("belongsToDate", comment.getBelongsToDate().toString());
            	jsonGen.writeStringField("timeStamp", comment.getHasTimestamp().toString());            	
            }catch(Exception e){
            	//do nothing, no info available
            }
            jsonGen.writeEndObject();
        }
        
        jsonGen.writeEndArray();
        jsonGen.writeEndObject();    	
    }
    
    /**
     * Writes the Projects section. With hashing, both the project URI and its decoded name are
     * hashed, so those URIs no longer match the activities' projectUri values, which stay plain.
     */
    private void writeProjects(Result<Project> projectList, Boolean hashed, JsonGenerator jsonGen) throws QueryEvaluationException, JsonGenerationException, IOException{
        jsonGen.writeStartObject();
        jsonGen.writeStringField("name", "Projects");
        jsonGen.writeFieldName("values");
        jsonGen.writeStartArray();
        
        while(projectList.hasNext()){
        	Project project = projectList.next();
        	jsonGen.writeStartObject();
        	if(hashed){
        		jsonGen.writeStringField("uri", hash(project.toString()));
            	jsonGen.writeStringField("name", hash(java.net.URLDecoder.decode(project.getHasName(), "UTF-8")));
        	} else {
        		jsonGen.writeStringField("uri", project.toString());
        		jsonGen.writeStringField("name", java.net.URLDecoder.decode(project.getHasName(), "UTF-8"));
        	}
        	jsonGen.writeStringField("color", project.getHasColor());
        	
            jsonGen.writeEndObject();
        }
        
        jsonGen.writeEndArray();
        jsonGen.writeEndObject();   	
    }

    /**
     * Writes the Activities section. The activity URI is never hashed, and the name is URL-decoded
     * before being hashed or written.
     */
    private void writeActivities(Result<Activity> activityList, Boolean hashed, JsonGenerator jsonGen) throws QueryEvaluationException, JsonGenerationException, IOException{
        jsonGen.writeStartObject();
        jsonGen.writeStringField("name", "Activities");
        jsonGen.writeFieldName("values");
        jsonGen.writeStartArray();
        
        while(activityList.hasNext()){
        	Activity activity = activityList.next();
        	jsonGen.writeStartObject();
        	jsonGen.writeStringField("uri", activity.toString());
        	if(hashed)
        		jsonGen.writeStringField("name", hash(java.net.URLDecoder.decode(activity.getHasName(), "UTF-8")));
        	else
        		jsonGen.writeStringField("name", java.net.URLDecoder.decode(activity.getHasName(), "UTF-8"));
        	
        	// projectUri is left out for activities that belong to no project.
        	if(activity.getIsPartOfProject() != null)
            	jsonGen.writeStringField("projectUri", activity.getIsPartOfProject().toString());
        	// Missing times are handled as for comments: a missing start skips both times, while a
        	// missing end keeps the start already written.
        	try{
	        	jsonGen.writeStringField("startTime", activity.getHasStartTime().toString());
	        	jsonGen.writeStringField("endTime", activity.getHasEndTime().toString());
        	}catch(Exception e){
            	//do nothing, no info available
            }
            jsonGen.writeEndObject();
        }
        
        jsonGen.writeEndArray();
        jsonGen.writeEndObject();    	
    }
    
    /**
     * Writes the Applications section with URI, name and color, never hashed; resource blocks
     * refer to these URIs in their "application" field.
     */
    private void writeApplications(Result<Application> applicationList, JsonGenerator jsonGen) throws QueryEvaluationException, JsonGenerationException, IOException{
        jsonGen.writeStartObject();
        jsonGen.writeStringField("name", "Applications");
        jsonGen.writeFieldName("values");
        jsonGen.writeStartArray();
        
        while(applicationList.hasNext()){
        	Application app = applicationList.next();
        	jsonGen.writeStartObject();
        	jsonGen.writeStringField("uri", app.toString());
        	jsonGen.writeStringField("name", app.getHasName());
        	jsonGen.writeStringField("color", app.getHasColor());
        	
            jsonGen.writeEndObject();
        }
        
        jsonGen.writeEndArray();
        jsonGen.writeEndObject();    	
    }

    /**
     * Writes the ResourceBlocks section. Start and end times are added only when present, in
     * XMLGregorianCalendar's XML lexical form.
     */
    private void writeResourceBlocks(Result<ResourceBlock> rBlockList, Boolean hashed, BufferedWriter bufWriter, JsonGenerator jsonGen) throws QueryEvaluationException, JsonProcessingException, IOException{
        jsonGen.writeStartObject();
        jsonGen.writeStringField("name", "ResourceBlocks");
        jsonGen.writeFieldName("values");
        jsonGen.writeStartArray();

        while(rBlockList.hasNext()){
            ResourceBlock rb = rBlockList.next();
            jsonGen.writeStartObject();
            jsonGen.writeStringField("uri", rb.toString());
            XMLGregorianCalendar xmlCal = rb.getHasStartTime();
            if(xmlCal != null)
            	jsonGen.writeStringField("startTime", xmlCal.toString());
            xmlCal = rb.getHasEndTime();
            if(xmlCal != null)                    
            	jsonGen.writeStringField("endTime", xmlCal.toString());

            // If hashing the window title throws, "---" is written so the entry still has its
            // windowTitle field.
            if(hashed){
            	try{
            		jsonGen.writeStringField("windowTitle", hash(rb.getHasWindowTitle()));
            	}catch(Exception e){
            		jsonGen.writeStringField("windowTitle", "---");
            	}

            }else{
            	jsonGen.writeStringField("windowTitle", rb.getHasWindowTitle());
            }
            
            // The resource URI is always hashed, matching the hashed uri that writeResources
            // writes so the two sections can be joined; blocks without a resource get an empty
            // string.
            Resource res = rb.getHasResource();
            if(res != null){
            	jsonGen.writeStringField("resource", hash(res.toString()));
            }else {
            	jsonGen.writeStringField("resource", "");
            }
            
            // The application URI stays plain so it matches the Applications section; the field is
            // omitted when the block has no application.
            Application app = rb.getIsPartOfApplication();
            if(app != null){
            	jsonGen.writeStringField("application", app.toString());
            }
            jsonGen.writeEndObject();
        }
        jsonGen.writeEndArray();
        jsonGen.writeEndObject();
    }

    /**
     * Writes the Resources section. The URI is always hashed, the path only with the flag, and
     * color stays plain.
     */
    private void writeResources(Result<Resource> resourceList, Boolean hashed, JsonGenerator jsonGen) throws QueryEvaluationException, JsonGenerationException, IOException{
        jsonGen.writeStartObject();
        jsonGen.writeStringField("name", "Resources");
        jsonGen.writeFieldName("values");
        jsonGen.writeStartArray();

        while(resourceList.hasNext()){
        	Resource res = resourceList.next();
            jsonGen.writeStartObject();
            jsonGen.writeStringField("uri", hash(res.toString()));
            if(hashed)
            	jsonGen.writeStringField("path", hash(res.getHasPath()));
            else
            	jsonGen.writeStringField("path", res.getHasPath());
            jsonGen.writeStringField("color", res.getHasColor());
                        
            jsonGen.writeEndObject();
        }
        jsonGen.writeEndArray();
        jsonGen.writeEndObject();    	
    }

    /**
     * Only the exact value "1" switches a flag on; values such as "true" or "yes" count as off.
     */
    private Boolean isSet(String parameter){
    	// A flag left out of the request counts as not set.
    	if(parameter != null && parameter.equalsIgnoreCase("1")){
    		return true;
    	}else {
    		return false;
    	}
    }
    
    /**
     * Returns the MD5 digest of the text as 32 uppercase hex digits. Null or empty input, and an
     * unavailable MD5 algorithm, both yield an empty string.
     */
    private String hash(String pass){
    	if(pass == null || pass.isEmpty())
    		return "";
        try {
            MessageDigest m = MessageDigest.getInstance("MD5");     
            // getBytes uses the platform's default charset, so non-ASCII text may hash differently
            // on servers with other defaults.
            byte[] data = pass.getBytes(); 
            m.update(data,0,data.length); 
            // Signum 1 keeps the digest non-negative, and %032X pads leading zeros, so a digest
            // starting with a zero byte still gives 32 characters.
            BigInteger i = new BigInteger(1,m.digest()); 
            return String.format("%1$032X", i);
     
        } catch (NoSuchAlgorithmException e) {
            return "";
        } 
    }

    
    /**
     * Returns the local host's address as text, used only to name export files when no uCode is
     * given; any lookup failure gives "no_ip".
     */
    private String getCurrentIP() {
    	try {
    		InetAddress ip = InetAddress.getLocalHost();
    		return ip.getHostAddress();
    	} catch (Exception e) {
    		return "no_ip";
		}
    }
    
}
