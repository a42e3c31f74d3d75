/*
 * Starts one Felix framework for all tests, with the EventAdmin activator and the api activator as
 * system bundle activators. The tests check that the MessageDispatcher is registered and that
 * messages reach a subscribed listener synchronously or asynchronously until it unsubscribes. A
 * separate framework without EventAdmin shows that the dispatcher only sends and stays registered
 * while an EventAdmin is tracked. The last test checks that NotificatorImpl forwards only Event
 * objects to EventAdmin.
 */
package at.ixdavan.knowcenter.knowse.api;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.apache.felix.framework.Felix;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;
import org.osgi.service.event.EventConstants;
import org.osgi.service.event.EventHandler;

import at.ixdavan.knowcenter.knowse.api.internal.KnowSeApiActivator;

/**
 * The api bundle started in Felix beside EventAdmin, as the program starts it.
 */
public class ApiBundleTest {

	/**
	 * Shared by all tests and set once in startFramework, so a test must leave only its own
	 * listeners behind.
	 */
	static Felix felix;
	static BundleContext context;

	static class Ping implements Message {
		public String getTopic() {
			return "Ping";
		}
	}

	/**
	 * Messages are kept in a copy-on-write list because postMessage may deliver them on another
	 * thread while the test reads the list.
	 */
	static class PingListener extends ModelListener<Ping> {
		final List<Ping> received = new CopyOnWriteArrayList<Ping>();

		PingListener() {
			super(Ping.class);
		}

		public void handleMessage(Ping message) {
			received.add(message);
		}
	}

	@BeforeClass
	public static void startFramework() throws Exception {
		Map<String, Object> config = new HashMap<String, Object>();
		config.put("org.osgi.framework.storage", Files.createTempDirectory("felix").toString());
		// Both activators run with the system bundle, so the api bundle finds EventAdmin without
		// installing any jars.
		config.put("felix.systembundle.activators", Arrays.asList(new org.apache.felix.eventadmin.impl.Activator(), new KnowSeApiActivator()));
		felix = new Felix(config);
		felix.start();
		context = felix.getBundleContext();
	}

	@AfterClass
	public static void stopFramework() throws Exception {
		felix.stop();
		felix.waitForStop(10000);
	}

	static MessageDispatcher dispatcher() {
		return (MessageDispatcher) context.getService(context.getServiceReference(MessageDispatcher.class.getName()));
	}

	@Test
	public void startRegistersTheMessageDispatcher() {
		assertNotNull(context.getServiceReference(MessageDispatcher.class.getName()));
	}

	@Test
	public void messagesReachASubscribedListenerUntilItUnsubscribes() throws Exception {
		MessageDispatcher dispatcher = dispatcher();
		PingListener listener = new PingListener();
		dispatcher.subscribeMessageListener(listener);

		Ping sent = new Ping();
		dispatcher.sendMessage(sent);
		// sendMessage has delivered before it returns, so the list is checked at once.
		assertEquals(Arrays.asList(sent), listener.received);

		dispatcher.postMessage(new Ping());
		// postMessage is asynchronous, so the test polls for up to 100 rounds of 50 ms, about five
		// seconds.
		for (int i = 0; i < 100 && listener.received.size() < 2; i++) {
			Thread.sleep(50);
		}
		assertEquals(2, listener.received.size());

		dispatcher.unsubscribeMessageListener(listener);
		dispatcher.sendMessage(new Ping());
		assertEquals(2, listener.received.size());
		try {
			// A second unsubscribe of the same listener must throw.
			dispatcher.unsubscribeMessageListener(listener);
			fail("a listener that is gone cannot be unsubscribed again");
		} catch (Exception expected) {
		}
	}

	@Test
	public void theDispatcherSendsAndIsRegisteredOnlyWhileEventAdminIsTracked() throws Exception {
		// This framework has no EventAdmin, so the dispatcher built here starts without one.
		Felix bare = new Felix(Map.of("org.osgi.framework.storage", Files.createTempDirectory("felix").toString()));
		bare.start();
		try {
			BundleContext bareContext = bare.getBundleContext();
			MessageDispatcher dispatcher = new MessageDispatcher(bareContext);
			assertEquals("Event Administration Service not initialized", assertThrows(Exception.class, () -> dispatcher.sendMessage(new Ping())).getMessage());

			List<Event> sent = new CopyOnWriteArrayList<Event>();
			EventAdmin admin = new EventAdmin() {
				public void postEvent(Event event) {
					sent.add(event);
				}

				public void sendEvent(Event event) {
					sent.add(event);
				}
			};
			ServiceRegistration registration = bareContext.registerService(EventAdmin.class.getName(), admin, null);
			dispatcher.sendMessage(new Ping());
			assertEquals(1, sent.size());
			registration.unregister();
			// Once EventAdmin is gone, the dispatcher's own service registration must be gone too.
			assertNull(bareContext.getServiceReference(MessageDispatcher.class.getName()));
			assertThrows(Exception.class, () -> dispatcher.sendMessage(new Ping()));
			bareContext.registerService(EventAdmin.class.getName(), admin, null);
			// After EventAdmin returns, the dispatcher must be registered exactly once, with no
			// leftover registration.
			assertEquals(1, bareContext.getServiceReferences(MessageDispatcher.class.getName(), null).length);

			dispatcher.subscribeMessageListener(new PingListener());
			dispatcher.unsubscribeAllMessageListeners();
			// Unlike unsubscribing one listener, clearing all listeners twice must not throw.
			dispatcher.unsubscribeAllMessageListeners();
		} finally {
			bare.stop();
		}
	}

	@Test
	public void notificatorForwardsOnlyOsgiEvents() throws Exception {
		List<Event> received = new CopyOnWriteArrayList<Event>();
		EventHandler handler = received::add;
		// The handler only hears topics under note/, so events from other tests do not reach it.
		context.registerService(EventHandler.class.getName(), handler, new Hashtable<String, Object>(Map.of(EventConstants.EVENT_TOPIC, "note/*")));
		ServiceReference reference = context.getServiceReference(EventAdmin.class.getName());
		NotificatorImpl notificator = new NotificatorImpl();
		notificator.setEventAdminService((EventAdmin) context.getService(reference));

		Event sent = new Event("note/sent", new HashMap<String, Object>());
		notificator.send(sent);
		// An object that is not an Event must not be forwarded, so the list must hold only the
		// first event.
		notificator.send("not an event");
		assertEquals(new ArrayList<Event>(List.of(sent)), new ArrayList<Event>(received));

		Event posted = new Event("note/posted", new HashMap<String, Object>());
		notificator.post(posted);
		long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(5);
		// post is asynchronous, so the test waits for the second event until a five-second
		// deadline.
		while (received.size() < 2 && System.nanoTime() < deadline) {
			Thread.sleep(50);
		}
		assertEquals(List.of(sent, posted), new ArrayList<Event>(received));
	}
}
