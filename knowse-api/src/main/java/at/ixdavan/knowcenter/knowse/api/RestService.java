package at.ixdavan.knowcenter.knowse.api;

import org.restlet.Restlet;

// This is the interface for a service that is able to register restlets
public interface RestService {
	void attach(String uriPattern, Restlet target);

	/**
	 * Removes the target by identity, not by URI pattern.
	 */
	void detach(Restlet target);
}
