/*
 * Chooses the store from a framework property, builds the concept repository over it with the
 * kcuico interfaces and CONCEPT_PREFIX, and shares that one repository twice: as an OSGi service
 * and as a Restlet context attribute that every resource attached here reads. start attaches all
 * routes before startService opens the port, and stop uses the fields that start set.
 */
package at.ixdavan.knowcenter.knowself.server.tdservice.internal;

import at.ixdavan.knowcenter.knowse.api.ConceptModel;
import at.ixdavan.knowcenter.knowse.api.RDFStoreConfiguration.RDFStoreDataDirectory;
import at.ixdavan.knowcenter.knowse.api.RDFStoreConfiguration.RDFStorePersistence;
import at.ixdavan.knowcenter.knowse.api.RestServiceImpl;
import at.ixdavan.knowcenter.knowse.api.SesameConceptRepository;
import at.ixdavan.knowcenter.knowse.api.SesameConceptRepositoryFactory;
import at.ixdavan.knowcenter.knowself.server.tdservice.internal.resource.*;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import kcuico.*;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.restlet.Context;
import org.restlet.resource.Finder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Starts the time-diary service: the concept repository on the store that the RDFStorePersistence
 * property chooses (native by default, in dataDirectory), registered as the ConceptModel service,
 * and the REST resources on port 8182.
 */
public class TDServiceActivator implements BundleActivator {

	static Logger logger = LoggerFactory.getLogger(TDServiceActivator.class);

	/**
	 * Namespace given to the repository factory along with the concepts; the test's PREFIX is the
	 * same string.
	 */
	public static final String CONCEPT_PREFIX = "http://www.know-center.ixdavan.at/uico/2012/01#";

	public static final int PORT = 8182;

	private SesameConceptRepository repository;
	private RestServiceImpl restService;
	private Context restContext;

	public void start(BundleContext context) throws Exception {
		// Resource here is kcuico.Resource through the wildcard import, not the Sesame class.
		Set<Class<?>> concepts = new HashSet<Class<?>>(Arrays.asList(Activity.class, Application.class, ApplicationDidGetFocus.class, Category.class,
				Comment.class, Event.class, Notification.class, Project.class, Resource.class, ResourceBlock.class, Screenshot.class, Thumbnail.class, User.class));

		// equals is called on the constant, so a missing property (null) takes the native branch
		// instead of throwing.
		if (RDFStorePersistence.memoryRdfStore.equals(context.getProperty(RDFStorePersistence.identifier))) {
			repository = SesameConceptRepositoryFactory.createSesameConceptRepositoryUsingMemoryStore(concepts, CONCEPT_PREFIX);
		} else {
			String dataDirectory = context.getProperty(RDFStoreDataDirectory.identifier);
			// A relative directory, the default data included, is resolved against the process's
			// working directory before it becomes a file: URI.
			File directory = new File(dataDirectory == null ? "data" : dataDirectory).getAbsoluteFile();
			logger.info("native store in " + directory);
			repository = SesameConceptRepositoryFactory.createSesameConceptRepositoryUsingNativeStore(directory.toURI().toString(), concepts, CONCEPT_PREFIX);
		}
		context.registerService(ConceptModel.class.getName(), repository, null);

		restContext = new Context();
		// ServerResource.getModel reads the model back under this same key, so the two keys must
		// stay equal.
		restContext.getAttributes().put(ConceptModel.class.getName(), repository);
		restService = new RestServiceImpl(PORT);
		// a route matches the start of a path, so the longer routes come first
		attach(KCCredentialsResource.class, "/credentials");
		attach(KCCategoryResource.class, "/categories");
		attach(KCProjectResource.class, "/projects/{id}", "/projects");
		attach(KCObservationResource.class, "/observations/{id}", "/observations");
		// Stays above /notifications, so that /notifications/generate?mode=... reaches the
		// generator and not the notification listing.
		attach(KCRegularNotificationGenerator.class, "/notifications/generate");
		attach(KCNotificationResource.class, "/notifications");
		attach(KCResourceBlockResource.class, "/resourceblocks/{id}", "/resourceblocks");
		attach(KCResourceDurationResource.class, "/resourceduration");
		attach(KCImportResource.class, "/import");
		attach(KCExportResource.class, "/export/{id}", "/export");
		restService.startService();
		logger.info("time-diary service on 127.0.0.1:" + PORT);
	}

	/**
	 * One Finder per resource class serves all of its patterns; Restlet's Finder makes a new
	 * resource for each request, so each request gets its own editor in ServerResource.doInit.
	 */
	private void attach(Class<? extends ServerResource> resource, String... uriPatterns) {
		Finder finder = new Finder(restContext, resource);
		for (String uriPattern : uriPatterns) {
			restService.attach(uriPattern, finder);
		}
	}

	public void stop(BundleContext context) throws Exception {
		// The REST service stops before the repository is shut down.
		restService.stopService();
		repository.shutdown();
	}
}
