/*
 * Serves a GET listing notifications whose isShown value is false, as a JSON array of timestamp,
 * expiration date, message and action, and calls setIsShown(true) on each one while writing it
 * out.
 */
package at.ixdavan.knowcenter.knowself.server.tdservice.internal.resource;

import java.util.List;

import kcuico.Notification;

import org.json.JSONStringer;
import org.restlet.resource.Get;

public class KCNotificationResource extends ServerResource {

    @Get
    public String getNotifications() throws Exception {

        // All four triple patterns must match, so a notification without a timestamp, isShown or
        // action value never appears; the FILTER casts isShown to xsd:boolean and keeps only
        // false.
        String query =
                "PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>"
                + "PREFIX xsd: <http://www.w3.org/2001/XMLSchema#>"
                + "PREFIX uico: <" + getModel().getConceptPrefix().toString() + ">"
                + "SELECT ?notification "                
                + "WHERE { "
                + "?notification rdf:type uico:Notification. "
                + "?notification uico:hasTimestamp ?timestamp. "
                + "?notification uico:isShown ?isShown. "
                + "?notification uico:hasAction ?action. "
                + "FILTER (xsd:boolean(?isShown) = false)"
                + "}";

        logger.debug("query: " + query);

        List<Notification> notifications = mEditor.get(query, null, Notification.class);

        JSONStringer json = new JSONStringer();
        json.array();
        for (Notification notification : notifications) {
            json.object();
            json.key("timestamp").value(notification.getHasTimestamp());
            json.key("expirationDate").value(notification.getHasExpirationDate());
            json.key("message").value(notification.getHasMessage());
            json.key("action").value(notification.getHasAction());
            // Set before the response is returned, so the flag changes even when the client never
            // reads the list.
            notification.setIsShown(true);
            json.endObject();
        }
        json.endArray();

        logger.info(json.toString());

        return json.toString();
    }
}
