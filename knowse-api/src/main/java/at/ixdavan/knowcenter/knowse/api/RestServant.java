/*
 * Registers and unregisters RestService resources.
 */
package at.ixdavan.knowcenter.knowse.api;

public interface RestServant {

	void register(RestService resource);

	void unregister(RestService resource);
}
