package at.ixdavan.knowcenter.knowse.api;

import java.io.File;

import org.openrdf.repository.Repository;
import org.openrdf.repository.sail.SailRepository;
import org.openrdf.sail.memory.MemoryStore;
import org.openrdf.sail.nativerdf.NativeStore;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SesameTripleRepositoryFactory {
	
	static Logger logger = LoggerFactory.getLogger(SesameTripleRepositoryFactory.class);

	/**
	 * Creates a triple repository of the given 'file' type, i.e., creates a Sesame repository in the specified file/directory or returns an 
	 * already opened RDF repository in the file/directory.
	 * @param repositoryPath A path to a directory or file of a Sesame repository, where the triples/graphs are stored or read from.
	 */
	public static Repository createFileRepository (File repositoryPath) throws Exception
	{
		logger.debug("createFileRepository: " + repositoryPath.toString());
		// The native store keeps its data in repositoryPath, so existing data in that directory is
		// opened rather than replaced.
		Repository repository = new SailRepository(new NativeStore(repositoryPath));
		logger.debug("created: " + repositoryPath.toString());
		// The repository must be initialized before any connection is requested from it.
		repository.initialize();
		logger.debug("initialized: " + repositoryPath.toString());
		return repository;
	}
	
	
	/**
	 * Creates a triple repository 'in memory', i.e. the triples are stored in the memory.
	 */
	public static Repository createInMemoryRepository () throws Exception
	{
		// Memory-store contents live only as long as this repository and are gone after shutdown.
		Repository repository = new SailRepository(new MemoryStore());
		repository.initialize();
		return repository;
	}
}
