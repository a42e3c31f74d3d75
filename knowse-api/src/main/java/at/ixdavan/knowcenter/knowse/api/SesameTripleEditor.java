/*
 * Translates the package's URI, Value and Statement types into openrdf values and runs statement
 * adds, lookups, removals and SPARQL queries over one repository connection. A context string,
 * when given, must be an absolute URI and names the graph to act on. A null context means the
 * default graph for adds, and every graph for lookups and removals. Results are converted back:
 * matched statements become package Statement objects, SELECT rows become QueryResultItem string
 * bindings, and CONSTRUCT graphs become Turtle text. Auto-commit stays on unless
 * startTransaction() turns it off.
 */
package at.ixdavan.knowcenter.knowse.api;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.openrdf.model.Resource;
import org.openrdf.model.ValueFactory;
import org.openrdf.query.BindingSet;
import org.openrdf.query.GraphQuery;
import org.openrdf.query.QueryLanguage;
import org.openrdf.query.TupleQuery;
import org.openrdf.query.TupleQueryResult;
import org.openrdf.repository.RepositoryConnection;
import org.openrdf.repository.RepositoryException;
import org.openrdf.repository.RepositoryResult;
import org.openrdf.rio.turtle.TurtleWriter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SesameTripleEditor 
	implements TripleEditor
{
	/**
	 * All methods work through this connection; it belongs to this editor and is closed by
	 * close().
	 */
	protected RepositoryConnection repositoryConnection = null;
	static Logger logger = LoggerFactory.getLogger(SesameTripleEditor.class);

	/**
	 * Constructor.
	* @param repositoryConnection A Sesame repository connection (e.g., to a file or in-memory RDF store). 
	 */
	public SesameTripleEditor (RepositoryConnection repositoryConnection)
	{
		this.repositoryConnection = repositoryConnection;
	}


	@Override
	public void addStatement (URI subject, URI predicate, Value object, String context) throws Exception
	{
		try {
			if (context != null) {
				URI contexturi = URIFactory.createURI(context);
				// The context string goes through the checked URI factory, so a relative name such
				// as "g1" throws before anything is added.
				this.repositoryConnection.add(createOpenrdfURI(subject),createOpenrdfURI(predicate),createOpenrdfValue(object), createOpenrdfURI(contexturi));
			} else {
				// With no context array the statement goes to the default graph, not to every
				// graph.
				this.repositoryConnection.add(createOpenrdfURI(subject), createOpenrdfURI(predicate), createOpenrdfValue(object), new Resource[0]);

			}
			logger.debug("SesameGraphConnection> Added statement");
		} catch (RepositoryException e) {
			// A RepositoryException is logged and thrown on, as is an invalid context URI.
			logger.debug("SesameGraphConnection> Error adding statement.");
			logger.error(e.getMessage());
			throw e;
		}
	}
	
	/**
	 * The three-URI form always writes to the default graph.
	 */
	public void addStatement(URI subject, URI predicate, URI object) throws Exception {
		try {
			this.repositoryConnection.add(createOpenrdfURI(subject), createOpenrdfURI(predicate), createOpenrdfURI(object), new Resource[0]);
			logger.debug("SesameGraphConnection> Added statement");
		} catch (RepositoryException e) {
			logger.debug("SesameGraphConnection> Error adding statement.");
			logger.error(e.getMessage());
			throw e;
		}
	}
	
	@Override
	public void addStatement(Statement statement, String context)
			throws Exception {
		
		this.addStatement(statement.getSubject(), statement.getPredicate(), statement.getObject(), context);
	}


	@Override
	public ArrayList<Statement> getStatement (URI subject, URI predicate, Value object, String context) throws Exception
	{
		RepositoryResult<org.openrdf.model.Statement> statements = null;
		
		if (context != null) {
			URI contexturi = URIFactory.createURI(context);
			// A null subject, predicate or object becomes a null openrdf value and acts as a
			// wildcard. The true flag also returns inferred statements.
			statements = this.repositoryConnection.getStatements(createOpenrdfURI(subject), createOpenrdfURI(predicate), createOpenrdfValue(object), true, createOpenrdfURI(contexturi));

		} else {
			statements = this.repositoryConnection.getStatements(createOpenrdfURI(subject), createOpenrdfURI(predicate), createOpenrdfValue(object), true, new Resource[0]);

		}
		
		ArrayList<Statement> result = new ArrayList<Statement>();
		
		try {
			while (statements.hasNext()) {
				org.openrdf.model.Statement st = statements.next();
				
				Statement statement = new Statement();
				// Subject and predicate are rebuilt from their string form through the checked URI
				// factory.
				statement.setSubject(URIFactory.createURI(st.getSubject().toString()));
				statement.setPredicate(URIFactory.createURI(st.getPredicate().toString()));
				
				if (st.getObject() instanceof org.openrdf.model.URI) {
					statement.setObject(URIFactory.createURI(st.getObject().toString()));

				} else {
					// Non-URI objects become literals of their label, without datatype or language:
					// a double stored from 5 reads back as 5.0.
					statement.setObject(URIFactory.createLiteral(st.getObject().stringValue()));
				}
				
				result.add(statement);
			}
		} finally {
			// Closed in finally so the store's iterator is released even when a conversion throws.
			statements.close();
		}
		
		return result;
	}


	@Override
	public void removeStatement (URI subject, URI predicate, Value object, String context) throws Exception
	{
		if (context != null) {
			URI contexturi = URIFactory.createURI(context);
			// A null object, or one that is neither a URI nor a Literal, converts to null and acts
			// as a wildcard, so every matching statement is removed.
			this.repositoryConnection.remove(createOpenrdfURI(subject), createOpenrdfURI(predicate), createOpenrdfValue(object), createOpenrdfURI(contexturi));
		} else {
			// An empty context array removes matches from every graph.
			this.repositoryConnection.remove(createOpenrdfURI(subject), createOpenrdfURI(predicate), createOpenrdfValue(object), new Resource[0]);
		}
	}

	@Override
	public void removeStatement(Statement statement, String context)
			throws Exception {
		
		this.removeStatement(statement.getSubject(), statement.getPredicate(), statement.getObject(), context);		
	}
	

	@Override
	public boolean hasStatement (URI subject, URI predicate, Value object, String context) throws Exception
	{
		if (context != null) {
			URI contexturi = URIFactory.createURI(context);
			return this.repositoryConnection.hasStatement(createOpenrdfURI(subject), createOpenrdfURI(predicate), createOpenrdfValue(object), true, createOpenrdfURI(contexturi));
		} else {
			return this.repositoryConnection.hasStatement(createOpenrdfURI(subject), createOpenrdfURI(predicate), createOpenrdfValue(object), true, new Resource[0]);
		}
	}
	
	@Override
	public boolean hasStatement(Statement statement, String context)
			throws Exception {
		
		return this.hasStatement(statement.getSubject(), statement.getPredicate(), statement.getObject(), context);
	}

	
	@Override
	public QueryResult prepareSparqlQuery(String sparqlQuery) throws Exception {
		//Preprae query
		TupleQuery tupleQuery = this.repositoryConnection.prepareTupleQuery(QueryLanguage.SPARQL, sparqlQuery);
		// Commits whatever is pending on the connection before the query runs. Changes made after
		// startTransaction() therefore become permanent here, even without endTransaction().
		this.repositoryConnection.commit();
		//generate result
		TupleQueryResult bindings = tupleQuery.evaluate();
		//put result into a QueryResult object
		QueryResult result = new QueryResult();
		try {
			//form all binding sets
			while (bindings.hasNext()) {
				//convert binding set to QueryResultItem
				BindingSet pairs = bindings.next();
				List<String> names = bindings.getBindingNames();
				QueryResultItem item = new QueryResultItem();
				for (int i=0; i<names.size(); i++) {
					String name = names.get(i);
					org.openrdf.model.Value value = pairs.getValue(name);
					// Each value is flattened to its string form, so whether it was a URI or a literal
					// is lost. A variable left unbound in the row gets no binding.
					if (value != null)
						item.setBinding(name, value.stringValue());
				}
				result.add(item);
			}
		} finally {
			bindings.close();
		}
		return result;
	}
	
	@Override
	public String constructGraph(String sparqlConstructQuery) throws Exception {
		GraphQuery graphQuery = this.repositoryConnection.prepareGraphQuery(QueryLanguage.SPARQL, sparqlConstructQuery);
		ByteArrayOutputStream turtleSerialization = new ByteArrayOutputStream();
		TurtleWriter turtleWriter = new TurtleWriter(turtleSerialization);
		// The writer receives the whole constructed graph during evaluate(). The buffer is then
		// decoded as UTF-8, the encoding TurtleWriter writes.
		graphQuery.evaluate(turtleWriter);
		return turtleSerialization.toString(Charset.forName("UTF-8").displayName());
	}
	
	public boolean contextExists(URI uri) throws Exception {
		
		// Counts the statements in that one context. A context holding no statements reports
		// false, the same as one never used.
		long size = this.repositoryConnection.size(new Resource[]{createOpenrdfURI(uri)});
		
		if ( size > 0L) { 
			return true;
		}
		else {
			return false;
		}
	}

	
	@Override
	public boolean isOpen() throws Exception {
		
		return this.repositoryConnection.isOpen();
	}

	
	@Override
	public void close() throws Exception {
		this.repositoryConnection.close();
	}

	
	@Override
	public void startTransaction() throws Exception {
		// Only auto-commit is turned off; adds and removals collect until endTransaction() commits
		// them.
		this.repositoryConnection.setAutoCommit(false);
	}

	
	@Override
	public void endTransaction() throws Exception {
		// Commits first, then restores auto-commit so later edits are again saved one at a time.
		this.repositoryConnection.commit();
		this.repositoryConnection.setAutoCommit(true);
	}
	
	
	//Helper methods
	private org.openrdf.model.URI createOpenrdfURI (URI uri) {
		
		// A null input passes through as null, so callers can use it as a wildcard.
		if (uri == null) return null;
		
		ValueFactory openrdfFactory = this.repositoryConnection.getRepository().getValueFactory();
		return openrdfFactory.createURI(uri.toString());
	}
	
	private org.openrdf.model.Value createOpenrdfValue(Value value) {
		
		if (value == null) return null;
		
		ValueFactory openrdfFactory = this.repositoryConnection.getRepository().getValueFactory();
		
		if (value instanceof URI) {
			return openrdfFactory.createURI(value.toString());
		} else if (value instanceof Literal) {
			Literal literal = (Literal)value;
			// A numeric literal is parsed from its string form and stored as a double-typed
			// literal. Any other literal becomes a plain literal with no datatype or language.
			if (literal.isnumeric())
				return openrdfFactory.createLiteral(Double.valueOf(value.toString()).doubleValue());
			else
				return openrdfFactory.createLiteral(value.toString());
		}
		
		// Any other kind of Value converts to null, which lookups and removals treat as a
		// wildcard.
		return null;
	}

}
