/*
 * Adapts one MessageListener to the OSGi EventHandler interface by taking the message from the
 * event property named by the listener's topic and passing it on.
 */
package at.ixdavan.knowcenter.knowse.api;

import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OsgiEventHandler<TypeOfMessage extends Message> implements EventHandler {

	static Logger logger = LoggerFactory.getLogger(OsgiEventHandler.class);
	private MessageListener<TypeOfMessage> listener;

	public OsgiEventHandler(MessageListener<TypeOfMessage> listener) {
		this.listener = listener;
	}

	@Override
	public void handleEvent(Event osgiEvent) {

		logger.debug("got to handle an event.");

		// Events without that property are ignored. The cast is unchecked, so a value of another
		// type is not caught here.
		if (osgiEvent.getProperty(listener.getTopic()) != null) {

			logger.debug("dispatch message to message listener");
			listener.handleMessage((TypeOfMessage) osgiEvent.getProperty(listener.getTopic()));
		}
	}
}
