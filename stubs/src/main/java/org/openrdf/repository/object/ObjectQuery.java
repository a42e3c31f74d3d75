/*
 * Stand-in for the object repository's query (not served by any registry here, see README): a
 * SPARQL select whose first selected variable gives the concept objects.
 */
package org.openrdf.repository.object;

import java.util.ArrayList;
import java.util.List;

import org.openrdf.model.Resource;
import org.openrdf.query.QueryEvaluationException;
import org.openrdf.query.TupleQuery;
import org.openrdf.query.TupleQueryResult;
import org.openrdf.repository.RepositoryException;
import org.openrdf.result.Result;

public class ObjectQuery {

	private final ObjectConnection connection;
	private final TupleQuery query;

	ObjectQuery(ObjectConnection connection, TupleQuery query) {
		this.connection = connection;
		this.query = query;
	}

	/**
	 * Binds the variable to the object's resource, or to the value as a literal.
	 */
	public void setObject(String name, Object object) {
		query.setBinding(name, connection.getObjectFactory().toValue(object));
	}

	public <T> Result<T> evaluate(Class<T> concept) throws QueryEvaluationException, RepositoryException {
		List<T> objects = new ArrayList<T>();
		TupleQueryResult result = query.evaluate();
		try {
			String name = result.getBindingNames().get(0);
			while (result.hasNext()) {
				Resource resource = (Resource) result.next().getValue(name);
				// a row without the variable bound gives no object
				if (resource != null) {
					objects.add(concept.cast(connection.getObjectFactory().createObject(resource, concept)));
				}
			}
		} finally {
			result.close();
		}
		return new Result<T>(objects);
	}
}
