package at.ixdavan.knowcenter.knowself.server.blockcomposer.internal;

import at.ixdavan.knowcenter.knowself.server.blockcomposer.BlockComposer;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * The activator is started as the first component when the
 * feature is started.
 * 
 * 
 */
public final class BlockComposerActivator implements BundleActivator {

	private BlockComposer blockComposer;

	/**
	 * Builds the composer with this bundle's context and then initializes it, so the composer
	 * exists before any other part of the bundle runs.
	 */
	public void start(BundleContext bc) throws Exception {
		this.blockComposer = new BlockComposer(bc);
		this.blockComposer.initializeElement();
	}

	/**
	 * Relies on start having assigned the composer.
	 */
	public void stop(BundleContext bc) throws Exception {
		this.blockComposer.finalizeElement();
	}

}
