package at.ixdavan.knowcenter.knowse.api.internal;

import at.ixdavan.knowcenter.knowse.api.MessageDispatcher;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Simple bundle activator for OSGi environment.
 * Creates the message dispatcher on start and unsubscribes all message listeners on stop.
 */
public class KnowSeApiActivator implements BundleActivator {

    /** The logger. */
    static Logger logger = LoggerFactory.getLogger(KnowSeApiActivator.class);
    
    /** The message dispatcher. */
    MessageDispatcher messageDispatcher;

    /* (non-Javadoc)
     * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
     */
    public void start(BundleContext context) throws Exception {
        logger.debug("STARTING at.ixdavan.knowcenter.knowse.api");

        // create message dispatcher
        messageDispatcher = new MessageDispatcher(context);
        // Reached only if the MessageDispatcher constructor did not throw; otherwise start fails
        // and the bundle never becomes active.
        logger.debug("message dispatcher created");

    }

    /* (non-Javadoc)
     * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
     */
    public void stop(BundleContext context) throws Exception {
        // The framework calls stop only after start returned normally, so the dispatcher field is
        // set here; each start creates a new dispatcher, so this clears the latest one's
        // listeners.
        logger.debug("STOPPING at.ixdavan.knowcenter.knowse.api");

        // unsubscribe all message listeners
        messageDispatcher.unsubscribeAllMessageListeners();
    }

}
