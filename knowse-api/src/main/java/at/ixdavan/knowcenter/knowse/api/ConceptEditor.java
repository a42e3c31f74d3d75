/*
 * Interface for working with typed concept objects. It can create them with or without a given
 * URI, fetch one by URI or by class with a URI or blank node, fetch all of a class as a List or a
 * Result, run a query with variable bindings, and delete them.
 */
package at.ixdavan.knowcenter.knowse.api;

import java.util.List;
import java.util.Map;

import org.openrdf.result.Result;

public interface ConceptEditor extends TripleEditor {

	public abstract <T> T create(Class<T> conceptClass) throws Exception;

	public abstract <T> T create(Class<T> conceptClass, URI distinctiveUri) throws Exception;

	public abstract Object get(URI uri) throws Exception;

	public abstract <T> T get(Class<T> conceptClass, URI url) throws Exception;

	public abstract <T> T get(Class<T> conceptClass, BlankNode id) throws Exception;

	public abstract <T> List<T> get(Class<T> conceptClass) throws Exception;

	public abstract <T> Result<T> getResult(Class<T> conceptClass) throws Exception;

	public abstract <T> List<T> get(String query, Map<String, Object> bindings, Class<T> conceptClass) throws Exception;

	public abstract <T> void delete(Class<T> conceptClass, BlankNode id) throws Exception;

	public abstract void delete() throws Exception;

}
