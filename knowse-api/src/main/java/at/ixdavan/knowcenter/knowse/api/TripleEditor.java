package at.ixdavan.knowcenter.knowse.api;

import java.util.ArrayList;

/**
 * TripleEditor allows to insert, delete or update triples into/from/in a Triple/GraphRepository (e.g. SesameTripleRepository).
 * 
 * The startTransaction/endTransaction methods are used to manage a transaction.
 * startTransaction() starts a transaction.
 * endTransaction() ends the transaction. 
 * 
 * A transaction is typically handled as follows:
 * 1.) use a factory method to create a repository
 * 2.) use the repository to create an editor
 * 3.) use the editor to handle the transaction: startTransaction(), endTransaction()
 *
 */
public interface TripleEditor {
	
	/**
	 * Adds a statement to the triple store. The statement needs not exists 'a priori' in the triple store.
	 * <br>Subject, predicate and object must be valid URIs or strings without a uri scheme.
	 * <br>The context can be any string and may refer to abritraty graph names. It may also be empty and it may be a valid uri.
	 * @param subject The Statement's subject.
	 * @param predicate The Statement's predicate.
	 * @param object The Statement's object. It must be either a URI or a literal (quoted string or number).
	 * @param context
	 * @throws Exception
	 */
	public abstract void addStatement(URI subject, URI predicate, Value object,
			String context) throws Exception;
	
	/**
	 * Adds a statement to the triple store. The statement needs not exists 'a priori' in the triple store.
	 * <br>Subject, predicate and object must be valid URIs or strings without a uri scheme.
	 * @param subject The Statement's subject.
	 * @param predicate The Statement's predicate.
	 * @param object The Statement's object. It must be a URI
	 * @throws Exception
	 */
	public abstract void addStatement(URI subject, URI predicate, URI object)
			throws Exception;
	
	/**
	 * Adds a statement to the triple store. The statement needs not exists 'a priori' in the triple store.
	 * <br>Subject, predicate and object must be valid URIs or strings without a uri scheme.
	 * <br>The context can be any string and may refer to abritraty graph names. It may also be empty and it may be a valid uri.
	 * @param statement The Statement.
	 * @param context
	 * @throws Exception
	 */
	public abstract void addStatement(Statement statement, String context)
			throws Exception;
	
	/**
	 * Scans the triple store for statements matching the pattern. 
	 * If no context is specified, all stores will be searched, otherwise only matching stores will be searched.
	 * <br>Subject, predicate and object may be null. If context is null, then it is ignored.
	 * @param subject The Statement's subject.
	 * @param predicate The Statement's predicate.
	 * @param object The Statement's object. It must be either a URI or a literal (quoted string or number) or null.
	 * @param context
	 * @return If pattern is matched, then the matching statements will be returned. If no statements were found, then an empty list will be returned.
	 * @throws Exception
	 */
	public abstract ArrayList<Statement> getStatement(URI subject,
			URI predicate, Value object, String context) throws Exception;
	
	/**
	 * Removes a statement from the triple store. If it does not exists, the triple store will not be changed.
	 * <br>If no context is specified, all matching stores will be changed, otherwise only matching stores will be changed.
	 * <br>Subject, predicate and object must be valid.
	 * @param subject The Statement's subject.
	 * @param predicate The Statement's predicate.
	 * @param object The Statement's object. It must be either a URI or a literal (quoted string or number).
	 * @param context  
	 * @throws Exception
	 */
	public abstract void removeStatement(URI subject, URI predicate,
			Value object, String context) throws Exception;
	
	/**
	 * Removes a statement from the triple store. If it does not exists, the triple store will not be changed.
	 * <br>If no context is specified, all matching stores will be changed, otherwise only matching stores will be changed.
	 * <br>Subject, predicate and object must be valid.
	 * @param statement The Statement.
	 * @param context  
	 * @throws Exception
	 */
	public abstract void removeStatement(Statement statement, String context)
			throws Exception;
	
	/**
	 * Scans the triple store for statements matching the pattern.
	 * If no context is specified, all stores will be searched, otherwise only matching stores will be searched.
	 * <br>Subject, predicate and object must match.
	 * @param subject The Statement's subject.
	 * @param predicate The Statement's predicate.
	 * @param object The Statement's object. It must be either a URI or a literal (quoted string or number).
	 * @param context  
	 * @return If pattern is matched, then 'true' will be returned.
	 * @throws Exception
	 */
	public abstract boolean hasStatement(URI subject, URI predicate,
			Value object, String context) throws Exception;

	/**
	 * Scans the triple store for statements matching the pattern.
	 * If no context is specified, all stores will be searched, otherwise only matching stores will be searched.
	 * <br>Subject, predicate and object must match.
	 * @param statement The Statement.
	 * @param context  
	 * @return If pattern is matched, then 'true' will be returned.
	 * @throws Exception
	 */
	public abstract boolean hasStatement(Statement statement, String context) throws Exception;

	/**
	 * Parses a String containing a query in SPARQL syntax and check the triple repository.
	 * <br>The SPARQL syntax needs not to be checked prior to calling this function.
	 * <br>The return type is an object of type QueryResult containing the query results. 
	 * @param sparqlQuery The query expression in SPARQL syntax. 
	 * @return QueryResult the results of the query.
	 * @throws Exception
	 */
	public abstract QueryResult prepareSparqlQuery(String sparqlQuery) throws Exception;
	
	/**
	 * Parses a String containing a query in SPARQL syntax and check the triple repository.
	 * <br>The SPARQL syntax needs not to be checked prior to calling this function.
	 * <br>The return type is a String containing a RDF turtle graph serialisation 
	 * @param sparqlConstructQuery The query expression in SPARQL CONSTRUCT syntax. 
	 * @return String RDF graph serialisation in RDF turtle
	 * @throws Exception
	 */
	public abstract String constructGraph(String sparqlConstructQuery) throws Exception;

	
	/**
	 * Returns true when at least one statement is stored in the graph named by uri. A graph exists
	 * only through its statements, so an empty or unused graph gives false.
	 */
	public boolean contextExists(URI uri) throws Exception;
	
	/**
	 * Checks the triple store for its status: either open or closed.
	 * @return Returns 'true' if the triple store is open, 
	 * otherwise 'false'.
	 * @throws Exception
	 */
	public abstract boolean isOpen() throws Exception;
	
	/**
	 * Closes the editor's connection to the triple store. This method shall be called when no more write or read 
	 * access to the triple store will happen, i.e., before the application will be 
	 * shut down. 
	 * @throws Exception
	 */
	public abstract void close() throws Exception;
	
	
	/**
	 * Starts a transaction, i.e., changes are no longer committed automatically
	 * until endTransaction() is called.
	 * @throws Exception
	 */
	public abstract void startTransaction() throws Exception;
	
	/**
	 * Ends the most recent transaction by committing its changes and
	 * switching back to automatic commits.
	 * @throws Exception
	 */
	public abstract void endTransaction() throws Exception;
}
