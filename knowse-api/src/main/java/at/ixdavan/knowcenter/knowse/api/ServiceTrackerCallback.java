/*
 * Receives the add, modify and remove events forwarded by OsgiServiceTracker, each with the
 * affected service object.
 */
package at.ixdavan.knowcenter.knowse.api;

public interface ServiceTrackerCallback<ServiceObject> {
	public void addingService(ServiceObject serviceObject);

	public void modifiedService(ServiceObject serviceObject);

	public void removedService(ServiceObject serviceObject);
}
