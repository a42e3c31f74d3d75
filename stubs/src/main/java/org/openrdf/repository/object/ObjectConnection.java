/*
 * Stand-in for the object repository's connection (not served by any registry here, see README):
 * a Sesame connection that also creates, finds, queries and undesignates concept objects.
 */
package org.openrdf.repository.object;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.openrdf.model.Resource;
import org.openrdf.model.Statement;
import org.openrdf.model.URI;
import org.openrdf.model.vocabulary.RDF;
import org.openrdf.query.MalformedQueryException;
import org.openrdf.query.QueryLanguage;
import org.openrdf.repository.RepositoryConnection;
import org.openrdf.repository.RepositoryException;
import org.openrdf.repository.RepositoryResult;
import org.openrdf.repository.base.RepositoryConnectionWrapper;
import org.openrdf.result.Result;

public class ObjectConnection extends RepositoryConnectionWrapper {

	private final ObjectRepository repository;
	private final ObjectFactory objectFactory;

	public ObjectConnection(ObjectRepository repository, RepositoryConnection delegate) {
		super(repository, delegate);
		this.repository = repository;
		this.objectFactory = new ObjectFactory(this);
	}

	@Override
	public ObjectRepository getRepository() {
		return repository;
	}

	public ObjectFactory getObjectFactory() {
		return objectFactory;
	}

	/**
	 * Designates the resource with the RDF class of every registered concept the object implements.
	 */
	public void addObject(Resource resource, Object object) throws RepositoryException {
		for (Map.Entry<Class<?>, URI> concept : repository.getConcepts().entrySet()) {
			if (concept.getKey().isInstance(object)) {
				add(resource, RDF.TYPE, concept.getValue());
			}
		}
	}

	public void removeDesignation(Object object, Class<?> concept) throws RepositoryException {
		remove((Resource) objectFactory.toValue(object), RDF.TYPE, repository.getConcepts().get(concept));
	}

	public Object getObject(String uri) throws RepositoryException {
		return objectFactory.createObject(getValueFactory().createURI(uri));
	}

	public <T> T getObject(Class<T> concept, String uri) throws RepositoryException {
		return getObject(concept, getValueFactory().createURI(uri));
	}

	/**
	 * Null when the resource does not carry the concept's RDF class.
	 */
	public <T> T getObject(Class<T> concept, Resource resource) throws RepositoryException {
		if (!hasStatement(resource, RDF.TYPE, repository.getConcepts().get(concept), true)) {
			return null;
		}
		return concept.cast(objectFactory.createObject(resource, concept));
	}

	public <T> Result<T> getObjects(Class<T> concept) throws RepositoryException {
		Set<Resource> resources = new LinkedHashSet<Resource>();
		RepositoryResult<Statement> statements = getStatements(null, RDF.TYPE, repository.getConcepts().get(concept), true);
		try {
			while (statements.hasNext()) {
				resources.add(statements.next().getSubject());
			}
		} finally {
			statements.close();
		}
		List<T> objects = new ArrayList<T>();
		for (Resource resource : resources) {
			objects.add(concept.cast(objectFactory.createObject(resource, concept)));
		}
		return new Result<T>(objects);
	}

	public ObjectQuery prepareObjectQuery(String query) throws RepositoryException, MalformedQueryException {
		return new ObjectQuery(this, prepareTupleQuery(QueryLanguage.SPARQL, query));
	}
}
