/*
 * Stand-in for the object repository's factory (not served by any registry here, see README).
 */
package org.openrdf.repository.object.config;

import org.openrdf.repository.Repository;
import org.openrdf.repository.object.ObjectRepository;

public class ObjectRepositoryFactory {

	/**
	 * Wraps the Sesame repository so that its connections also handle the configured concepts.
	 */
	public ObjectRepository createRepository(ObjectRepositoryConfig config, Repository repository) {
		return new ObjectRepository(repository, config.getConcepts());
	}
}
