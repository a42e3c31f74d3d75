package at.ixdavan.knowcenter.knowse.api;

import org.restlet.Component;
import org.restlet.Restlet;
import org.restlet.data.Protocol;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// This is a shared service implementation that makes it possible to register restlets to one central entry point
public final class RestServiceImpl implements RestService {

	private Component component = new Component();
	static Logger logger = LoggerFactory.getLogger(RestServiceImpl.class);

	public RestServiceImpl(int port) {

		// Create the HTTP server and listen on the given port
		this.component.getServers().add(Protocol.HTTP, "127.0.0.1", port);
		// The FILE client lets attached restlets read files from disk.
		this.component.getClients().add(Protocol.FILE);
	}

	@Override
	public void attach(String uriPattern, Restlet target) {
		logger.debug("attach" + uriPattern);
		this.component.getDefaultHost().attach(uriPattern, target);
	}

	@Override
	public void detach(Restlet target) {
		logger.debug("detach " + target.toString());
		// Removes every route pointing at target, whatever pattern it was attached under.
		this.component.getDefaultHost().detach(target);
	}

	public void startService() throws Exception {
		logger.debug("start restservice");
		this.component.start();
	}

	public void stopService() throws Exception {
		logger.debug("stop restservice");
		this.component.stop();
	}

}
