/*
 * REST endpoint for Comments: GET lists comments whose belongsToDate lies between the start_date
 * and end_date query parameters, sorted by timestamp; POST creates a comment from a JSON body and
 * returns its id; PUT changes the type of the comment named by the "id" attribute; DELETE removes
 * it. POST creates comments without a URI, and PUT and DELETE look them up by building a blank
 * node from the id attribute.
 */
package at.ixdavan.knowcenter.knowself.server.tdservice.internal.resource;

import at.ixdavan.knowcenter.knowse.api.BlankNode;
import at.ixdavan.knowcenter.knowse.api.URIFactory;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import kcuico.Comment;

import org.json.JSONObject;
import org.json.JSONStringer;
import org.restlet.data.Form;
import org.restlet.resource.Delete;
import org.restlet.resource.Get;
import org.restlet.resource.Post;
import org.restlet.resource.Put;
import org.restlet.resource.ResourceException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KCObservationResource extends ServerResource {

    static Logger logger = LoggerFactory.getLogger(KCObservationResource.class);

    @Get
    public String getComments() throws Exception {

        Form form = getRequest().getResourceRef().getQueryAsForm();
        Map<String, String> map = form.getValuesMap();

        String beginDate = map.get("start_date");
        String endDate = map.get("end_date");
        
        logger.info("STARTDATE: " + beginDate + " ENDDATE: " + endDate);
        
        // Both bounds are required; with either missing the answer is an empty JSON array, not an
        // error.
        if (beginDate != null && endDate != null) {

            // escape the request values for use inside single-quoted SPARQL literals
            String safeBeginDate = beginDate.replace("\\", "\\\\").replace("'", "\\'");
            String safeEndDate = endDate.replace("\\", "\\\\").replace("'", "\\'");

            // The bounds are compared as xsd:dateTime and both ends are inclusive, so a comment
            // dated exactly on a bound is returned; parameters must be dateTime lexical forms.
            String query =
                    "PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>"
                    + "PREFIX xsd: <http://www.w3.org/2001/XMLSchema#>"
                    + "PREFIX uico: <" + getModel().getConceptPrefix().toString() + ">"
                    + "SELECT ?comment "
                    + "WHERE "
                    + "{"
                    + "?comment rdf:type uico:Comment."
                    + "?comment uico:belongsToDate ?date."
                    + "FILTER ("
                    + "xsd:dateTime(?date) >= '" + safeBeginDate + "'^^xsd:dateTime && "
                    + "xsd:dateTime(?date) <= '" + safeEndDate + "'^^xsd:dateTime"
                    + ")"
                    + "}";

            List<Comment> comments = mEditor.get(query, null, Comment.class);
            logger.debug("Number of comments found: " + comments.size());
            
            // Ascending by XMLGregorianCalendar.compare, which yields -1, 0, 1, or 2 when the
            // order is indeterminate, so an indeterminate pair sorts as if c1 were later.
            Collections.sort(comments, new Comparator<Comment>(){
                @Override
                public int compare(Comment c1, Comment c2) {
                    // comments without a timestamp come first
                    if(c1.getHasTimestamp() != null && c2.getHasTimestamp() != null)
                        return c1.getHasTimestamp().compare(c2.getHasTimestamp());
                    else if(c1.getHasTimestamp() == null && c2.getHasTimestamp() == null)
                        return 0;
                    else
                        return c1.getHasTimestamp() == null ? -1 : 1;
                    }
                });
            
            JSONStringer json = new JSONStringer();
            json.array();
            for (Comment comment : comments) {
                json.object();
                // The id is the comment's toString(), the same string PUT and DELETE expect in
                // their "id" attribute.
                json.key("id").value(comment.toString());
                json.key("time_stamp").value(comment.getHasTimestamp());
                json.key("date").value(comment.getBelongsToDate());
                json.key("label").value(comment.getHasLabel());
                json.key("message").value(comment.getHasComment());
                json.key("type").value(comment.getHasType());
                json.key("category").value(comment.getHasCommentCategory());
                json.endObject();
            }
            json.endArray();

            return json.toString();
        } else {
            return "[]";
        }

    }

    /**
     * All six keys are required, since JSONObject.getString throws JSONException for a missing
     * one; time_stamp and date must be xsd:dateTime lexical strings.
     */
    @Post
    public String createComment(String body) throws Exception {

        JSONObject jsonObject = new JSONObject(body);
        String timeStamp = jsonObject.getString("time_stamp");
        String date = jsonObject.getString("date");
        String label = jsonObject.getString("label");
        String message = jsonObject.getString("message");
        String type = jsonObject.getString("type");
        String category = jsonObject.getString("category");

        logger.info("comment: " + message);

        Comment comment = mEditor.create(Comment.class);
        comment.setHasLabel(label);
        comment.setHasComment(message);
        comment.setHasType(type);

        XMLGregorianCalendar xmlTimeStamp = DatatypeFactory.newInstance().newXMLGregorianCalendar(timeStamp);
        comment.setHasTimestamp(xmlTimeStamp);
        XMLGregorianCalendar xmlDate = DatatypeFactory.newInstance().newXMLGregorianCalendar(date);
        comment.setBelongsToDate(xmlDate);

        comment.setHasCommentCategory(category);
        
        JSONStringer json = new JSONStringer();
        json.object();
        json.key("id").value(comment.toString());
        json.endObject();

        return json.toString();
    }

    /**
     * Only "type" is read from the body and changed; other keys are ignored and exceptions reach
     * the caller unwrapped.
     */
    @Put
    public void updateComment(String body) throws Exception {

        String id = (String) getAttribute("id");

        JSONObject jsonObject = new JSONObject(body);
        String type = jsonObject.getString("type");

        BlankNode blankNode = URIFactory.createBlankNode(id);
        Comment comment = mEditor.get(Comment.class, blankNode);

        comment.setHasType(type);
    }

    /**
     * A failing lookup or delete is logged at debug level and rethrown as a ResourceException.
     */
    @Delete
    public void removeComment() {

        String id = (String) getAttribute("id");

        try {
            BlankNode blankNode = URIFactory.createBlankNode(id);
            mEditor.delete(Comment.class, blankNode);
        } catch (Exception e) {
            logger.debug(e.getMessage());
            throw new ResourceException(e);
        }
    }
}
