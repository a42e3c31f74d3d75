/*
 * Imports a JSON export into the store in one POST: the body is cut down to its outermost
 * square-bracketed array, saved as import.txt in the JVM temp directory, parsed with Gson, and
 * then, after the editor's data is deleted, rebuilt section by section. Each top-level array
 * element is a preamble object or a section object with a "name" and a "values" array, and
 * getSectionValuesByName picks one section's values. Sections run in a fixed order (user,
 * Observations, Projects, Activities, Applications, Resources, ResourceBlocks) because Activities
 * look up Projects created earlier and ResourceBlocks link to the Application and Resource maps
 * built just before them. Only the ResourceBlocks step collects per-item problems in a status
 * string; an exception escaping any other step ends the import through the catch block and
 * setError.
 */
package at.ixdavan.knowcenter.knowself.server.tdservice.internal.resource;

import at.ixdavan.knowcenter.knowse.api.URI;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import kcuico.Activity;
import kcuico.Application;
import kcuico.Comment;
import kcuico.Project;
import kcuico.Resource;
import kcuico.ResourceBlock;
import kcuico.User;

import org.restlet.representation.Representation;
import org.restlet.resource.Post;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KCImportResource extends ServerResource {
    
    static Logger logger = LoggerFactory.getLogger(KCImportResource.class);
    
    /**
     * Digits for randomHexColor; its length of 16 bounds rnd.nextInt, so every drawn index is a
     * valid position.
     */
    static final String HEX = "0123456789ABCDEF";
    /**
     * Static, so one generator is shared by all instances; only randomHexColor draws from it, to
     * color resources and applications that ResourceBlocks name but the import did not define.
     */
    static Random rnd = new Random();
    
    /**
     * Synchronized on this instance, so two imports on the same instance cannot interleave their
     * delete and create steps; returns setSuccess() only when the block step reports "ok",
     * otherwise setError with the message.
     */
    @Post
    public synchronized String importData(Representation input) {

        
        
        try {
            logger.warn("Importing data");
            
            String completeInput = input.getText();
            logger.warn("Compleate text");
            
            // Keeps the text from the first '[' to the last ']' inclusive: for "x=[1,2]&y" begin
            // is 2, end is 6 and substring(2, 7) gives "[1,2]". With no '[' begin is -1, substring
            // throws, and the catch answers with an error before anything is deleted.
            int begin = completeInput.indexOf("[");
            int end = completeInput.lastIndexOf("]");
            
            String jsonContent = completeInput.substring(begin, end+1);
            
            // FileWriter truncates, so each import replaces the previous import.txt; the file is
            // only written here, never read back by this class.
            String tempFileName = "import.txt";
            String tempDir = System.getProperty("java.io.tmpdir");
            System.out.println(tempDir);
            File file = new File(tempDir + File.separator + tempFileName);
            BufferedWriter output = new BufferedWriter(new FileWriter(file));
            output.write(jsonContent);
            output.close();
            
            JsonParser jsonParser = new JsonParser();
            JsonElement root = jsonParser.parse(jsonContent);
            
            // getAsJsonArray throws IllegalStateException when the top-level value is not an
            // array, which ends the import with the store untouched.
            JsonArray jsonArray = root.getAsJsonArray();
            logger.warn("Got json as array");
    
            // get(0) throws on an empty array and getAsJsonObject throws when the first element is
            // not an object, both before the deletion.
            JsonObject userObject = jsonArray.get(0).getAsJsonObject();
            
            // deleted only once the input has been read as a JSON array
            mEditor.delete(); // delete all existing data
            logger.warn("Deleted data");
            
            // Without a "user" key no User is created and the import goes on; with id "42" the URI
            // passed to createURI is "user/42".
            if( userObject.has("user") ) {
                String userId = userObject.get("user").getAsString();

                logger.warn("Has user with id: " + userId);
                User user = mEditor.create(User.class, getModel().createURI("user/"+userId));
                user.setHasUserName(userId);
            }
    
            // An absent section yields null; every process method checks for null and returns
            // early, so any section may be left out of the input.
            JsonArray obsArray = getSectionValuesByName(jsonArray, "Observations");
            logger.warn("Found: " + (obsArray == null ? 0 : obsArray.size()) + " Observations");
            processObservations(obsArray);
            logger.warn("Done with Observations");
            
            JsonArray projectsArray = getSectionValuesByName(jsonArray, "Projects");    
            logger.warn("Found: " + (projectsArray == null ? 0 : projectsArray.size()) + " Projects");
            processProjects(projectsArray);
            logger.warn("Done with Projects");
    
            // Must run after processProjects, since each activity fetches its project by URI with
            // mEditor.get rather than creating it.
            JsonArray activitiesArray = getSectionValuesByName(jsonArray, "Activities");    
            processActivities(activitiesArray);
            
            JsonArray appsArray = getSectionValuesByName(jsonArray, "Applications");
            logger.warn("Found: " + (appsArray == null ? 0 : appsArray.size()) + " Applications");
            // The returned maps are keyed by each entry's "uri" string so processResourceBlocks
            // can reuse these objects instead of creating new ones.
            HashMap<String,Application> applicationsMap = processApplications(appsArray);
            logger.warn("Done with Applications");
    
            JsonArray resourceArray = getSectionValuesByName(jsonArray, "Resources");
            logger.warn("Found: " + (resourceArray == null ? 0 : resourceArray.size()) + " Resources");
            HashMap<String, Resource> resourcesMap = processResources(resourceArray);
            logger.warn("Done with Resources");
            
            JsonArray resourceBlockArray = getSectionValuesByName(jsonArray, "ResourceBlocks");
            logger.warn("Found: " + (resourceBlockArray == null ? 0 : resourceBlockArray.size()) + " ResourceBlocks");
            // The only step that returns a status; skipped or failed blocks become lines in it
            // instead of aborting the import.
            String status = processResourceBlocks(resourceBlockArray, resourcesMap, applicationsMap);
            logger.warn("Done with ResourceBlocks");
            
            logger.warn("Status: " + status);
            logger.warn("Done!");
            
            // A non-"ok" status, the newline-separated list of block problems, is sent through
            // setError even though all other sections were imported.
            if(status.equalsIgnoreCase("ok"))
                return setSuccess();  
            else
                return setError(status);
            
        } catch (Exception e) {
            // Work done before the exception, including the deletion, is left as it is; the
            // exception message is what setError returns.
            logger.error("DATA IMPORT - Data import failed");
            logger.error(e.getMessage());
            logger.error(e.toString());
            e.printStackTrace();
            return setError(e.getMessage());
        }
    }

    /**
     * Creates one Resource per entry from "uri", "path" and "color" and maps the uri to it;
     * returns an empty map for a missing section. A missing key makes get() return null, so
     * getAsString throws outside the try and aborts the whole import, while failures in createURI,
     * create or the setters are logged and only leave that uri out of the map.
     */
    private HashMap<String, Resource> processResources(JsonArray resourceArray) {
        HashMap<String, Resource> resourcesMap = new HashMap<String, Resource>();
        
        if(resourceArray==null) {
            logger.info("DATA IMPORT - no resources found to import");
            return resourcesMap;
        }
        
        Iterator<JsonElement> iter = resourceArray.iterator();
        while( iter.hasNext() ) {
            JsonElement elementItem = iter.next();
            JsonObject elementObject = elementItem.getAsJsonObject();
            
            String path = elementObject.get("path").getAsString();
            String color = elementObject.get("color").getAsString();
            
            String uri = elementObject.get("uri").getAsString();
            
            try {
                URI resourceURI = getModel().createURI(uri);
                Resource resource = mEditor.create(Resource.class, resourceURI);
                
                resource.setHasPath(path);
                resource.setHasColor(color);
                
                // A duplicate uri replaces the earlier map entry, so blocks link to the later
                // object.
                resourcesMap.put(uri, resource);
            } catch (Exception e) {
                logger.error("resource could not be created: " + uri);
                e.printStackTrace();
            }
        }
        
        return resourcesMap;
    }


    /**
     * Builds one ResourceBlock per entry with start and end time, window title, Resource and
     * Application, and returns "ok" or the accumulated problem lines.
     */
    private String processResourceBlocks(JsonArray resourceBlockArray, HashMap<String,Resource> resourcesMap, HashMap<String,Application> applicationsMap) {        
        // Empty means no problems so far; each problem appends a line starting with a newline, and
        // the return maps an empty status to "ok".
        String status = "";
        if(resourceBlockArray == null) {
            logger.info("DATA IMPORT - no resourceblocks found to import");
            return "ok";
        }
        
        int i=0;
        Iterator<JsonElement> iter = resourceBlockArray.iterator();
        while( iter.hasNext() ) {
            JsonElement elementItem = iter.next();
            JsonObject elementObject = elementItem.getAsJsonObject();
            String uri = elementObject.get("uri").getAsString();
            i++;
            
            // Prints progress at every 100th block, counting skipped blocks too, so the count
            // reaches 100 after the hundredth entry whatever its outcome.
            if(i%100==0)
                System.out.println(i);
            
            // A missing startTime, endTime or application key is recorded in status and the block
            // skipped.
            if(!elementObject.has("startTime")) {
                status += "\nResourceBlock with URI " + uri + " couldn't be imported. No start time set.";
                continue;
            }
            String startTime = elementObject.get("startTime").getAsString();
            
            if(!elementObject.has("endTime")) {
                status += "\nResourceBlock with URI " + uri + " couldn't be imported. No end time set.";
                continue;
            }
            
            // isJsonNull is checked first because getAsString on a JSON null throws; a null
            // endTime, or the text "null", skips the block below without a status line.
            String endTime = elementObject.get("endTime").isJsonNull() ? null : elementObject.get("endTime").getAsString();
            
            if(endTime == null || endTime.equalsIgnoreCase("null"))
                continue;
            
            // Read without a has() check: if "windowTitle" or "resource" is missing, getAsString
            // is called on null and the exception leaves this method, ending the whole import.
            String windowTitle = elementObject.get("windowTitle").getAsString();
            String resource = elementObject.get("resource").getAsString();
            
            if(!elementObject.has("application")) {
                status += "\nResourceBlock with URI " + uri + " couldn't be imported. No application set.";
                continue;
            }
            String app = elementObject.get("application").getAsString();
            
            try {
                URI resourceBlockURI = getModel().createURI(uri);
                ResourceBlock resourceBlock = mEditor.create(ResourceBlock.class, resourceBlockURI);
                
                // Start and end must be xsd:dateTime lexical strings; an invalid one throws
                // IllegalArgumentException, caught below into a status line, after the
                // ResourceBlock has already been created.
                XMLGregorianCalendar xmldate = DatatypeFactory.newInstance().newXMLGregorianCalendar(startTime);
                resourceBlock.setHasStartTime(xmldate);
                
                xmldate = DatatypeFactory.newInstance().newXMLGregorianCalendar(endTime);
                resourceBlock.setHasEndTime(xmldate);
                
                resourceBlock.setHasWindowTitle(windowTitle);
                
                Resource resourceObj = resourcesMap.get(resource);
                Application application = applicationsMap.get(app);
                
                // A resource uri not in the map, because it was absent from Resources or failed
                // there, gets a new Resource with an empty path and a random color; it is not put
                // into the map, so each later block naming that uri calls create again.
                if(resourceObj == null) {
                    URI resourceURI = getModel().createURI(resource);
                    resourceObj = mEditor.create(Resource.class, resourceURI);
                    resourceObj.setHasPath("");
                    resourceObj.setHasColor(randomHexColor());
                }
                
                if(application == null) {
                    // The name is the last '/'-separated segment of the uri: "apps/editor" splits
                    // into ["apps", "editor"] and gives "editor"; split drops trailing empty
                    // strings, so "apps/editor/" gives the same name.
                    String[] tokens = app.split("/");
                    
                    URI applicationURI = getModel().createURI(app);
                    application = mEditor.create(Application.class, applicationURI);
                    application.setHasName(tokens[tokens.length-1]);
                    application.setHasColor(randomHexColor());
                }
                
                resourceBlock.setHasResource(resourceObj);
                resourceBlock.setIsPartOfApplication(application);
            } catch (Exception e) {
                logger.error("resourceblock: " + uri);
                logger.error("resource: " + resource);
                e.printStackTrace();
                status += "\nResourceBlock with URI " + uri + " couldn't be imported. " + e.getMessage();
            }
        }
        
        return (status.equalsIgnoreCase("")?"ok":status);
    }

    /**
     * Same pattern as processResources with "name" instead of "path": missing keys abort the
     * import, creation failures are logged and the uri is left out of the returned map.
     */
    private HashMap<String, Application> processApplications(JsonArray appsArray) {
        HashMap<String, Application> applicationsMap = new HashMap<String, Application>();
        
        if(appsArray==null) {
            logger.info("DATA IMPORT - no applications found to import");
            return applicationsMap;
        }
        
        Iterator<JsonElement> iter = appsArray.iterator();
        while( iter.hasNext() ) {
            JsonElement elementItem = iter.next();
            JsonObject elementObject = elementItem.getAsJsonObject();
            
            String name = elementObject.get("name").getAsString();
            String color = elementObject.get("color").getAsString();
            
            String uri = elementObject.get("uri").getAsString();
            
            try {
                URI applicationURI = getModel().createURI(uri);
                Application application = mEditor.create(Application.class, applicationURI);
                
                application.setHasName(name);
                application.setHasColor(color);
                
                applicationsMap.put(uri, application);
            } catch (Exception e) {
                logger.error("application could not be created: " + uri);
                e.printStackTrace();
            }
        }
        
        return applicationsMap;
    }

    /**
     * Creates an Activity per entry from name, start and end time, uri and projectUri; with no
     * per-item try, a missing key, a bad dateTime or a failing lookup aborts the import with the
     * earlier sections already written.
     */
    private void processActivities(JsonArray activities) throws Exception {
        if(activities==null) {
            logger.info("DATA IMPORT - no activities found to import");
            return;
        }
        
        Iterator<JsonElement> iter = activities.iterator();
        while( iter.hasNext() ) {
            JsonElement elementItem = iter.next();
            JsonObject elementObject = elementItem.getAsJsonObject();
            
            String name = elementObject.get("name").getAsString();
            
            String startTime = elementObject.get("startTime").getAsString();
            String endTime = elementObject.get("endTime").getAsString();
            
            String uri = elementObject.get("uri").getAsString();
            String projectUriString = elementObject.get("projectUri").getAsString();
            
            URI activityURI = getModel().createURI(uri);
            Activity activity = mEditor.create(Activity.class, activityURI);
            
            activity.setHasName(name);
            
            XMLGregorianCalendar xmldate = DatatypeFactory.newInstance().newXMLGregorianCalendar(startTime);
            activity.setHasStartTime(xmldate);
            xmldate = DatatypeFactory.newInstance().newXMLGregorianCalendar(endTime);
            activity.setHasEndTime(xmldate);
            
            // projectUri must be a uri created in the Projects section, since the project is
            // looked up here rather than created.
            URI projectUri = getModel().createURI(projectUriString);
            Project project = mEditor.get(Project.class, projectUri);
            
            activity.setIsPartOfProject(project);
            // Every imported activity is marked valid.
            activity.setIsValid(true);
        }
    }
    
    /**
     * Creates a Project per entry from uri, name and color; any failure propagates and aborts the
     * import.
     */
    private void processProjects(JsonArray projectsArray) throws Exception {
        
        if(projectsArray==null) {
            logger.info("DATA IMPORT - no projects found to import");
            return;
        }// make sure array is not null
        
        Iterator<JsonElement> iter = projectsArray.iterator();
        while( iter.hasNext() ) {
            JsonElement elementItem = iter.next();
            JsonObject elementObject = elementItem.getAsJsonObject();
            
            String name = elementObject.get("name").getAsString();
            String color = elementObject.get("color").getAsString();
            
            String uri = elementObject.get("uri").getAsString();
            
            URI projectURI = getModel().createURI(uri);
            Project project = mEditor.create(Project.class, projectURI);
            project.setHasColor(color);
            project.setHasName(name);
        }
    }
    
    /**
     * Each observation becomes a Comment at its own uri; "goalType" is stored as the comment's
     * type and "category" as its comment category, and any missing key or bad dateTime aborts the
     * import.
     */
    private void processObservations(JsonArray obsArray) throws Exception  {
        
        if(obsArray==null) {
            logger.info("DATA IMPORT - no observations found to import");
            return;
        }// make sure array is not null
        
        Iterator<JsonElement> iter = obsArray.iterator();
        while( iter.hasNext() ) {
            JsonElement elementItem = iter.next();
            JsonObject elementObject = elementItem.getAsJsonObject();
            
            String timestamp = elementObject.get("timeStamp").getAsString();
            String date = elementObject.get("belongsToDate").getAsString();
            
            String label = elementObject.get("label").getAsString();
            String msg = elementObject.get("comment").getAsString();
            
            String uri = elementObject.get("uri").getAsString();
            
            URI commentURI = getModel().createURI(uri);
            Comment comment = mEditor.create(Comment.class, commentURI);
            
            comment.setHasLabel(label);
            comment.setHasComment(msg);
            comment.setHasType(elementObject.get("goalType").getAsString());
            comment.setHasCommentCategory(elementObject.get("category").getAsString());
            
            XMLGregorianCalendar xmlTimeStamp = DatatypeFactory.newInstance().newXMLGregorianCalendar(timestamp);
            comment.setHasTimestamp(xmlTimeStamp);
            XMLGregorianCalendar xmlDate = DatatypeFactory.newInstance().newXMLGregorianCalendar(date);
            comment.setBelongsToDate(xmlDate);
        }
    }
    
    /**
     * Returns the "values" of the first element whose "name" equals sectionName exactly, or null
     * when none matches. Every element scanned, preamble included, must be an object, since
     * getAsJsonObject throws otherwise; a matching section without "values" also yields null.
     */
    private JsonArray getSectionValuesByName(JsonArray data, String sectionName) {
        Iterator<JsonElement> iter = data.iterator();
        
        while(iter.hasNext()) {
            JsonElement element = iter.next();
            
            JsonObject o = element.getAsJsonObject();
            if(o.has("name")) {
                String section = o.get("name").getAsString();
                
                if(section.equals(sectionName)) {
                    return o.getAsJsonArray("values");
                }
            } // ignore preambles
        }
        
        return null; // did not find section
    }
    
    /**
     * Returns "#" plus six hex digits each drawn uniformly, seven characters in all, which is the
     * builder's capacity.
     */
    private String randomHexColor() {        
        StringBuilder sb = new StringBuilder(7);

        sb.append("#");
        for( int i = 0; i < 6; i++ )
           sb.append( HEX.charAt( rnd.nextInt(HEX.length()) ) );

        return sb.toString();
     }
}
