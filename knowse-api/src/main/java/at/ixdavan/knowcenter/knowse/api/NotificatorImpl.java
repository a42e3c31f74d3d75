/*
 * Forwards OSGi Events to the EventAdmin set through setEventAdminService, synchronously through
 * send or queued through post. Until the setter is called, forwarding an Event throws
 * NullPointerException.
 */
package at.ixdavan.knowcenter.knowse.api;

import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NotificatorImpl implements Notificator {

	private EventAdmin adminService = null;
	static Logger logger = LoggerFactory.getLogger(NotificatorImpl.class);

	public void setEventAdminService(EventAdmin adminService) {
		this.adminService = adminService;
	}

	@Override
	public <T> void send(T notification) {
		// The name comparison matches only objects whose runtime class is exactly Event, so
		// subclasses and other types are dropped silently. The cast then selects the private Event
		// overload.
		if (notification.getClass().getName().equalsIgnoreCase(Event.class.getName())) {
			send((Event) notification);
		}
	}

	@Override
	public <T> void post(T notification) {
		if (notification.getClass().getName().equalsIgnoreCase(Event.class.getName())) {
			post((Event) notification);
		}
	}

	private void send(Event notification) {
		adminService.sendEvent(notification);
	}

	private void post(Event notification) {
		adminService.postEvent(notification);
	}

}
