package at.ixdavan.knowcenter.knowself.server.tdservice.internal.resource;

import at.ixdavan.knowcenter.knowse.api.ConceptEditor;
import at.ixdavan.knowcenter.knowse.api.ConceptModel;

import net.minidev.json.JSONObject;

import org.restlet.data.Reference;
import org.restlet.resource.ResourceException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base of the time-diary resources: each request gets its own editor on the model that the
 * service's start put into the Restlet context, and the editor is closed after the request.
 */
public class ServerResource extends org.restlet.resource.ServerResource {

	protected static Logger logger = LoggerFactory.getLogger(ServerResource.class);

	protected ConceptEditor mEditor;

	protected ConceptModel getModel() {
		return (ConceptModel) getContext().getAttributes().get(ConceptModel.class.getName());
	}

	@Override
	protected void doInit() throws ResourceException {
		// ids are URIs or blank-node ids, sent percent-encoded in the path
		String id = (String) getRequestAttributes().get("id");
		if (id != null) {
			getRequestAttributes().put("id", Reference.decode(id));
		}
		try {
			mEditor = getModel().createEditor();
		} catch (Exception e) {
			throw new ResourceException(e);
		}
	}

	@Override
	protected void doRelease() throws ResourceException {
		try {
			mEditor.close();
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
	}

	protected String setSuccess() {
		JSONObject returnValue = new JSONObject();
		returnValue.put("status", "success");
		return returnValue.toJSONString();
	}

	protected String setError(String message) {
		JSONObject returnValue = new JSONObject();
		returnValue.put("status", "error");
		returnValue.put("message", message);
		return returnValue.toJSONString();
	}
}
