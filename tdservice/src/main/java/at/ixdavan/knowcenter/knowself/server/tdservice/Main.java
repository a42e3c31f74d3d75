package at.ixdavan.knowcenter.knowself.server.tdservice;

import at.ixdavan.knowcenter.knowse.api.internal.KnowSeApiActivator;
import at.ixdavan.knowcenter.knowself.server.blockcomposer.internal.BlockComposerActivator;
import at.ixdavan.knowcenter.knowself.server.tdservice.internal.TDServiceActivator;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.felix.framework.Felix;
import org.osgi.framework.Constants;

/**
 * Starts the program: a Felix framework whose system bundle runs EventAdmin and the activators of
 * the api, the block composer and the time-diary service. Settings such as RDFStorePersistence and
 * dataDirectory come from system properties (-D).
 */
public class Main {

	public static void main(String[] args) throws Exception {
		final Felix felix = start(new HashMap<String, Object>());
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				try {
					felix.stop();
					felix.waitForStop(10000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		felix.waitForStop(0);
	}

	public static Felix start(Map<String, Object> config) throws Exception {
		config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		// Felix stops these in the order listed: the block composer first, before the api and the
		// time-diary service whose listener and editor it holds.
		config.put("felix.systembundle.activators", Arrays.asList(new BlockComposerActivator(), new org.apache.felix.eventadmin.impl.Activator(),
				new KnowSeApiActivator(), new TDServiceActivator()));
		Felix felix = new Felix(config);
		felix.start();
		return felix;
	}
}
