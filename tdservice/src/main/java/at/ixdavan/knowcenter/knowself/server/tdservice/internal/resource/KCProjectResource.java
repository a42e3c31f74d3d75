/*
 * REST endpoint for Projects: GET lists all projects, or only those whose name matches the "name"
 * query parameter ignoring case, and first creates two default projects when none exist; POST
 * creates a project whose URI comes from the Base64 of its name; PUT overwrites name and color;
 * DELETE removes the statements of every activity of a project with that name and then those of
 * the project.
 */
package at.ixdavan.knowcenter.knowself.server.tdservice.internal.resource;

import at.ixdavan.knowcenter.knowse.api.URI;
import at.ixdavan.knowcenter.knowse.api.URIFactory;

import java.util.List;
import java.util.Map;

import kcuico.Activity;
import kcuico.Project;

import org.json.JSONObject;
import org.json.JSONStringer;
import org.restlet.data.Form;
import org.restlet.engine.util.Base64;
import org.restlet.resource.Delete;
import org.restlet.resource.Get;
import org.restlet.resource.Post;
import org.restlet.resource.Put;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KCProjectResource extends ServerResource {

    static Logger logger = LoggerFactory.getLogger(KCProjectResource.class);

    @Get
    public String getProjects() throws Exception {

        List<Project> projects = mEditor.get(Project.class);

        // The defaults are made through createProject, so they get name-derived URIs; the list is
        // fetched again afterwards so the response includes them.
        if (projects == null || projects.size() == 0) {
            createProject("{\"name\":\"Meeting\",\"color\":\"#58D3F7\"}");
            createProject("{\"name\":\"Phone call\",\"color\":\"#9FF781\"}");
        }

        projects = mEditor.get(Project.class);

        Form form = getRequest().getResourceRef().getQueryAsForm();
        Map<String, String> map = form.getValuesMap();
        String projectName = map.get("name");

        JSONStringer json = new JSONStringer();
        json.array();
        // The name filter compares ignoring case, so "meeting" matches the default "Meeting"; with
        // no parameter every project is listed.
        if (projectName != null) {
            for (Project project : projects) {
                if (projectName.equalsIgnoreCase(project.getHasName())) {
                    json.object();
                    json.key("id").value(project.toString());
                    json.key("name").value(project.getHasName());
                    json.key("color").value(project.getHasColor());
                    json.endObject();
                }
            }

        } else {
            for (Project project : projects) {
                json.object();
                json.key("id").value(project.toString());
                json.key("name").value(project.getHasName());
                json.key("color").value(project.getHasColor());
                json.endObject();
            }
        }
        json.endArray();

        return json.toString();
    }

    @Post
    public String createProject(String body) throws Exception {

        JSONObject jsonObject = new JSONObject(body);
        String projectString = jsonObject.getString("name");
        String colorString = jsonObject.getString("color");
        logger.debug("color: " + colorString);
        
        // Base64 without line breaks of the name's bytes in the platform default charset:
        // "Meeting" becomes "TWVldGluZw==", so equal names always give the same string for
        // createURI.
        String encodedProject = Base64.encode(projectString.getBytes(), false);
        URI projectURI = getModel().createURI(encodedProject);
        Project project = mEditor.create(Project.class, projectURI);
        project.setHasColor(colorString);
        project.setHasName(projectString);

        JSONStringer json = new JSONStringer();
        json.object();
        json.key("id").value(project.toString());
        json.endObject();

        return json.toString();
    }

    @Put
    public void updateProject(String body) throws Exception {

        String id = (String) getAttribute("id");

        JSONObject jsonObject = new JSONObject(body);
        String projectString = jsonObject.getString("name");
        String colorString = jsonObject.getString("color");

        // The id attribute goes to URIFactory.createURI as it is; name and color are both required
        // and both overwritten.
        URI projectURI = URIFactory.createURI(id);
        Project project = mEditor.get(Project.class, projectURI);
        
        project.setHasColor(colorString);
        project.setHasName(projectString);

    }

    @Delete
    public void removeProject() throws Exception {

        String id = (String) getAttribute("id");

        try {
            // Activities are matched by project name, not by project URI, so activities of any
            // project sharing that name are removed too.
            URI projectURI = getModel().createURI(id);
            Project project = mEditor.get(Project.class, projectURI);
            String projectName = project.getHasName();
            // escape the name for use inside a double-quoted SPARQL literal
            String safeProjectName = projectName == null ? null : projectName.replace("\\", "\\\\").replace("\"", "\\\"");
            String query =
                    "PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>"
                    + "PREFIX xsd: <http://www.w3.org/2001/XMLSchema#>"
                    + "PREFIX uico: <" + getModel().getConceptPrefix().toString() + ">"
                    + "SELECT ?block "
                    + "WHERE "
                    + "{"
                    + "?block rdf:type uico:Activity."
                    + "?block uico:isPartOfProject ?project."
                    + "?project uico:hasName ?project_name. \n"
                    + "FILTER ("
                    + "\t\t\t?project_name = " + "\"" + safeProjectName + "\"^^xsd:string \n"
                    + ")"
                    + "}";
            
            List<Activity> activities = mEditor.get(query, null, Activity.class);
            logger.debug("Number of activities found for project to delete: " + activities.size());
            // Each activity and then the project is removed by passing its URI as subject with the
            // other three arguments null.
            for (Activity activity : activities) {
                mEditor.removeStatement(getModel().createURI(activity.toString()), null, null, null);
            }

            mEditor.removeStatement(projectURI, null, null, null);

        } catch (Exception e) {
            logger.debug(e.getMessage());
            throw e;
        }
    }
}
