/*
 * Checks that a Restlet attached to RestServiceImpl answers 200 over HTTP and that the same path
 * gives 404 after it is detached.
 */
package at.ixdavan.knowcenter.knowse.api;

import static org.junit.Assert.assertEquals;

import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;

import org.junit.Test;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.Restlet;
import org.restlet.data.MediaType;

public class RestServiceImplTest {

	static int status(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			return connection.getResponseCode();
		} finally {
			connection.disconnect();
		}
	}

	@Test
	public void attachedRestletAnswersUntilDetached() throws Exception {
		int port;
		// Binding port 0 finds a free port; the socket is closed so that the service can bind the
		// same port.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		RestServiceImpl service = new RestServiceImpl(port);
		Restlet hello = new Restlet() {
			@Override
			public void handle(Request request, Response response) {
				response.setEntity("hello", MediaType.TEXT_PLAIN);
			}
		};
		service.attach("/hello", hello);
		service.startService();
		try {
			String url = "http://127.0.0.1:" + port + "/hello";
			assertEquals(200, status(url));
			service.detach(hello);
			assertEquals(404, status(url));
		} finally {
			// Stops the service even when an assertion fails, so the port is released.
			service.stopService();
		}
	}
}
