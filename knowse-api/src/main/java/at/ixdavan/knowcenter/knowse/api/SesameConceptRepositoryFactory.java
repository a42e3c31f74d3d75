package at.ixdavan.knowcenter.knowse.api;

import java.io.File;
import java.util.Set;

import org.openrdf.repository.Repository;
import org.openrdf.repository.object.ObjectRepository;
import org.openrdf.repository.object.config.ObjectRepositoryConfig;
import org.openrdf.repository.object.config.ObjectRepositoryFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SesameConceptRepositoryFactory {
	
	protected static Logger logger = LoggerFactory.getLogger(SesameConceptRepositoryFactory.class);
	
	/**
	 * Creates a concept repository for concept objects.
	 * @param repository An RDF repository or an already opened RDF repository.
	 * @param concepts A Set of Java classes or interfaces that represent the concepts.
	 */
	public static ObjectRepository createConceptRepository (Repository repository, Set<Class<?>> concepts, String uriPrefix) throws Exception
	{
		try {
			
			logger.debug("create repository configuration");
			ObjectRepositoryConfig repositoryConfiguration = new ObjectRepositoryConfig();
			logger.debug("created.");
			
			for (Class<?> concept : concepts) {
				logger.debug("Add concept: " + uriPrefix + concept.getSimpleName());
				repositoryConfiguration.addConcept(concept, uriPrefix + concept.getSimpleName());
				logger.debug("Added");
			}
			
			logger.debug("create object repository factory");
			ObjectRepositoryFactory factory = new ObjectRepositoryFactory();
			logger.debug("create object repository");
			ObjectRepository objectRepository = factory.createRepository(repositoryConfiguration, repository);
			
			return objectRepository;
		} catch (Exception e) {
			logger.error(e.getMessage());
			throw e;
		}
	}
	
	/**
	 * Creates a Sesame concept repository using a native store. Underlying is the simple interface of the {@link TripleRepository}-
	 */
	public static SesameConceptRepository createSesameConceptRepositoryUsingNativeStore (String absolutePathToTriplestore, Set<Class<?>> concepts, String conceptPrefix) throws Exception
	{
		// The path must be a URI string such as "file:/data/store", not a plain path.
		if (absolutePathToTriplestore == null) {
			throw new Exception("Null argument not allowed");
		}
		
		logger.debug("create triplestore in directory '" + absolutePathToTriplestore + "'");
		// new File(URI) only accepts an absolute URI with the file scheme.
		Repository repository = SesameTripleRepositoryFactory.createFileRepository(new File(new java.net.URI(absolutePathToTriplestore)));
		
		logger.debug("create object repository");
		ObjectRepository objectRepository = createConceptRepository(repository, concepts, conceptPrefix);
		
		logger.debug("create concept repository");
		SesameConceptRepository conceptRepository = new SesameConceptRepository(objectRepository, conceptPrefix);
		
		return conceptRepository;
	}
	
	/**
	 * Create a Sesame concept repository in main memory. Underlying is the simple interface of the {@link TripleRepository}-
	 */
	public static SesameConceptRepository createSesameConceptRepositoryUsingMemoryStore (Set<Class<?>> concepts, String conceptPrefix)
			throws Exception
	{
		Repository repository = SesameTripleRepositoryFactory.createInMemoryRepository();
		
		logger.debug("create object repository");
		ObjectRepository objectRepository = createConceptRepository(repository, concepts, conceptPrefix);
		
		logger.debug("create concept repository");
		SesameConceptRepository conceptRepository = new SesameConceptRepository(objectRepository, conceptPrefix);
		
		return conceptRepository;
	}
}
