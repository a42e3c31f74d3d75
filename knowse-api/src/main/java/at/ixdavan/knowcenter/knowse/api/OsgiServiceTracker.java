/*
 * Wraps an OSGi ServiceTracker for one service class and caches the current service object. It
 * forwards add, modify and remove events, narrowed to that class, to a ServiceTrackerCallback.
 * Nothing is tracked until openTracker is called, and closeTracker needs openTracker to have run
 * first.
 */
package at.ixdavan.knowcenter.knowse.api;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

public class OsgiServiceTracker<ObjectType> {

	private Class<ObjectType> classOfService;

	private ObjectType service;
	private BundleContext bundleContext;
	private ServiceTracker serviceTracker;
	private ServiceTrackerCallback<ObjectType> serviceTrackerCallback;

	public OsgiServiceTracker(BundleContext bundleContext, Class<ObjectType> classOfService, final ServiceTrackerCallback<ObjectType> serviceTrackerCallback) {

		this.bundleContext = bundleContext;
		this.classOfService = classOfService;
		this.serviceTrackerCallback = serviceTrackerCallback;
		this.service = null;
	}

	public BundleContext getBundleContext() {
		return bundleContext;
	}

	public void openTracker() {

		serviceTracker = new ServiceTracker(bundleContext, classOfService.getName(), new ServiceTrackerCustomizer() {

			public Object addingService(ServiceReference serviceReference) {

				Object trackedService = bundleContext.getService(serviceReference);
				// A reference whose object is not of the class is released at once and null is
				// returned, so the tracker ignores it.
				if (serviceReference != null && classOfService.isInstance(trackedService)) {
					// The field is set before the callback runs, so getTrackedService already
					// returns the new service inside the callback.
					service = (ObjectType) trackedService;
					serviceTrackerCallback.addingService(service);
					// Returning the service tells ServiceTracker to track this reference, so
					// modifiedService and removedService are called for it.
					return trackedService;
				}
				bundleContext.ungetService(serviceReference);
				return null;
			}

			public void modifiedService(ServiceReference serviceReference, Object o) {

				if (serviceReference != null && classOfService.isInstance(o)) {
					service = (ObjectType) o;
					serviceTrackerCallback.modifiedService(service);
				}
			}

			public void removedService(ServiceReference serviceReference, Object o) {

				if (serviceReference != null && classOfService.isInstance(o)) {
					// Another tracked service of the class, or null when none is left.
					service = (ObjectType) serviceTracker.getService();
					// The callback receives the removed object before ungetService releases it
					// below.
					serviceTrackerCallback.removedService((ObjectType) o);
				}
				bundleContext.ungetService(serviceReference);
			}
		});

		serviceTracker.open();

	}

	public void closeTracker() {
		serviceTracker.close();
	}

	/**
	 * Null before any matching service is tracked. Otherwise it is the most recently added or
	 * modified service, or the replacement chosen on removal.
	 */
	public ObjectType getTrackedService() {
		return service;
	}

}
