/*
 * Bridges typed Message objects onto the OSGi EventAdmin service. The constructor opens a tracker
 * whose callback stores EventAdmin when it appears and then registers the dispatcher itself as a
 * service; it clears both when EventAdmin goes. Each outgoing message becomes an Event whose topic
 * and single property key are both the message topic. Subscribed listeners are wrapped in
 * OsgiEventHandler services filtered on their topic, and each handler reads the message back from
 * that property. Sending and posting throw until EventAdmin has been tracked.
 */
package at.ixdavan.knowcenter.knowse.api;

import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;
import org.osgi.service.event.EventConstants;
import org.osgi.service.event.EventHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageDispatcher {

	static Logger logger = LoggerFactory.getLogger(MessageDispatcher.class);

	private EventAdmin adminService;

	private ServiceRegistration registration;

	private final BundleContext bundleContext;

	private OsgiServiceTracker<EventAdmin> eventAdminTracker;
	private ServiceTrackerCallback<EventAdmin> eventAdminTrackerCallback;

	/**
	 * Keeps each listener's handler registration so it can be unregistered later; lookups use the
	 * listener's equals and hashCode.
	 */
	private Map<MessageListener<? extends Message>, ServiceRegistration> listeners;

	public MessageDispatcher(BundleContext bundleContext) throws Exception {

		if (bundleContext == null) {
			throw new Exception("bundle context is not initialized");
		}

		this.bundleContext = bundleContext;
		this.adminService = null;
		listeners = new HashMap<MessageListener<? extends Message>, ServiceRegistration>();

		// Inside the anonymous callback, this refers to the callback, so the enclosing dispatcher
		// is captured here for it.
		final MessageDispatcher messageDispatcher = this;

		eventAdminTrackerCallback = new ServiceTrackerCallback<EventAdmin>() {

			@Override
			public void modifiedService(EventAdmin serviceObject) {
			}

			@Override
			public void addingService(EventAdmin eventAdminService) {

				logger.debug("tracked OSGi Event Administration Service");

				messageDispatcher.adminService = eventAdminService;

				// we register ourself to the osgi service register, so that
				// other modules can find us here
				messageDispatcher.registration = bundleContext.registerService(MessageDispatcher.class.getName(), messageDispatcher, null);

				logger.debug("registered message dispatcher @ osgi service registry");

			}

			@Override
			public void removedService(EventAdmin serviceObject) {

				// Sending stops and the dispatcher leaves the registry until EventAdmin is tracked
				// again, when addingService registers it anew.
				messageDispatcher.adminService = null;
				messageDispatcher.registration.unregister();
			}
		};

		eventAdminTracker = new OsgiServiceTracker<EventAdmin>(bundleContext, EventAdmin.class, eventAdminTrackerCallback);
		// Opening can call addingService at once for an EventAdmin that is already present, so the
		// dispatcher may be registered before this constructor returns.
		eventAdminTracker.openTracker();
	}

	/**
	 * Delivers through EventAdmin.sendEvent, which returns only after matching handlers have run.
	 */
	public void sendMessage(Message message) throws Exception {

		if (this.adminService == null) {
			throw new Exception("Event Administration Service not initialized");
		}

		logger.debug("got message to send");

		// The message is stored under its own topic as the key, which is the property
		// OsgiEventHandler looks up.
		Dictionary<String, Object> dict = new Hashtable<String, Object>();
		dict.put(message.getTopic(), message);

		Event osgiEvent = new Event(message.getTopic(), dict);

		send(osgiEvent);

		logger.debug("message sent");
	}

	/**
	 * Builds the same event as sendMessage, but postEvent queues delivery and returns without
	 * waiting for handlers.
	 */
	public void postMessage(Message message) throws Exception {

		if (this.adminService == null) {
			throw new Exception("Event Administration Service not initialized");
		}

		logger.debug("got message to post");

		Dictionary<String, Object> dict = new Hashtable<String, Object>();
		dict.put(message.getTopic(), message);

		Event osgiEvent = new Event(message.getTopic(), dict);

		post(osgiEvent);

		logger.debug("message posted.");
	}

	/**
	 * Registers a handler service whose EVENT_TOPIC property makes EventAdmin deliver only events
	 * on the listener's topic. That topic must equal what the listener's messages return from
	 * getTopic, or the handler never receives them.
	 */
	public <TypeOfMessage extends Message> void subscribeMessageListener(MessageListener<TypeOfMessage> listener) {

		String[] topic = new String[] { listener.getTopic() };

		Dictionary<String, String[]> dict = new Hashtable<String, String[]>();
		dict.put(EventConstants.EVENT_TOPIC, topic);

		logger.debug("create event handler with listener, topic = " + listener.getTopic());

		OsgiEventHandler<TypeOfMessage> osgiEventHandler = new OsgiEventHandler<TypeOfMessage>(listener);
		ServiceRegistration serviceRegistration = bundleContext.registerService(EventHandler.class.getName(), osgiEventHandler, dict);

		listeners.put(listener, serviceRegistration);

		logger.debug("subscribed message listener @ message dispatcher"+", topic = " + listener.getTopic());
	}

	/**
	 * Unregisters every stored handler and then empties the map, so listeners can be subscribed
	 * again afterwards.
	 */
	public void unsubscribeAllMessageListeners() {

		for (ServiceRegistration serviceRegistration : listeners.values()) {
			serviceRegistration.unregister();
			logger.debug("unsubscribed event handler from osgi service registry");
		}
		listeners.clear();
	}

	/**
	 * A listener that was never subscribed, or was already removed, raises an exception rather
	 * than being ignored.
	 */
	public <TypeOfMessage extends Message> void unsubscribeMessageListener(MessageListener<TypeOfMessage> listener) throws Exception {

		if (listeners.containsKey(listener)) {
			listeners.get(listener).unregister();
			listeners.remove(listener);
			logger.debug("unsubscribed message listener from message dispatcher");
		} else {
			throw new Exception("no listener to unsubscribe found!");
		}
	}

	/**
	 * The public callers check adminService first; these helpers assume it is set.
	 */
	private void send(Event osgiEvent) {
		adminService.sendEvent(osgiEvent);
	}

	private void post(Event osgiEvent) {
		adminService.postEvent(osgiEvent);
	}

}
