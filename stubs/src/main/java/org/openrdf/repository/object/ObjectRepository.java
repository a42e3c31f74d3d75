/*
 * Stand-in for the object repository (not served by any registry here, see README): a Sesame
 * repository whose connections are ObjectConnections.
 */
package org.openrdf.repository.object;

import java.util.LinkedHashMap;
import java.util.Map;

import org.openrdf.model.URI;
import org.openrdf.model.impl.URIImpl;
import org.openrdf.repository.Repository;
import org.openrdf.repository.RepositoryException;
import org.openrdf.repository.base.RepositoryWrapper;

public class ObjectRepository extends RepositoryWrapper {

	private final Map<Class<?>, URI> concepts = new LinkedHashMap<Class<?>, URI>();

	public ObjectRepository(Repository repository, Map<Class<?>, String> concepts) {
		super(repository);
		for (Map.Entry<Class<?>, String> concept : concepts.entrySet()) {
			this.concepts.put(concept.getKey(), new URIImpl(concept.getValue()));
		}
	}

	/**
	 * The registered concept interfaces and their RDF classes.
	 */
	public Map<Class<?>, URI> getConcepts() {
		return concepts;
	}

	@Override
	public ObjectConnection getConnection() throws RepositoryException {
		return new ObjectConnection(this, getDelegate().getConnection());
	}
}
