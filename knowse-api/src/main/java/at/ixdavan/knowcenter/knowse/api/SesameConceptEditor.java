/*
 * Maps Java concept objects onto RDF nodes over an object connection and adds object-level create,
 * lookup, query and delete to the statement methods inherited from SesameTripleEditor. The same
 * connection is passed to the superclass, so statement edits and object edits share one connection
 * and one transaction state. startTransaction() here turns off auto-commit for both kinds of edit,
 * and endTransaction() commits them together. Objects are addressed by a URI or by a blank node
 * ID.
 */
package at.ixdavan.knowcenter.knowse.api;

import java.util.List;
import java.util.Map;

import org.openrdf.model.BNode;
import org.openrdf.model.Resource;
import org.openrdf.repository.object.ObjectConnection;
import org.openrdf.repository.object.ObjectQuery;
import org.openrdf.result.Result;

public class SesameConceptEditor
	extends SesameTripleEditor
	implements ConceptEditor 
{

	private ObjectConnection objectConnection;
	
	/**
	 * Constructor.
	* @param objectConnection A Sesame object connection (e.g., to a file or in-memory RDF store). 
	 */
	public SesameConceptEditor (ObjectConnection objectConnection)
	{
		super(objectConnection);
		this.objectConnection = objectConnection;
	}

	
	/**
	 * Mints a fresh blank node, builds an object of the concept type bound to it, and stores it.
	 * The node gets no URI, so the object can be found again by its blank node ID or among all
	 * objects of its type.
	 */
	public <T> T create(Class<T> conceptType) throws Exception {
		
		BNode blankNode = this.objectConnection.getRepository().getValueFactory().createBNode();
		
		@SuppressWarnings("unchecked")
		T object = (T)this.objectConnection.getObjectFactory().createObject(blankNode, conceptType);
		
		logger.debug("SesameConceptEditor> Created object of type " + conceptType.toString());
		
		this.objectConnection.addObject(blankNode, object);
		logger.debug("SesameConceptEditor> added object to repository" );
		return object;
	}


	/**
	 * Works like the blank-node variant, but binds the object to a node made from the string form
	 * of the given URI.
	 */
	public <T> T create(Class<T> conceptType, URI uri) throws Exception {
		
		org.openrdf.model.URI openRdfUri = this.objectConnection.getRepository().getValueFactory().createURI(uri.toString());
		
		@SuppressWarnings("unchecked")
		T object = (T)this.objectConnection.getObjectFactory().createObject(openRdfUri, conceptType);
		
		logger.debug("SesameConceptEditor> Created object of type " + conceptType.toString());
		
		this.objectConnection.addObject(openRdfUri, object);
		logger.debug("SesameConceptEditor> added object to repository" );
		return object;
	}

	
	@Override
	public Object get(URI uri) throws Exception {
		
		return this.objectConnection.getObject(uri.toString());
	}

	
	@Override
	public <T> T get(Class<T> conceptType, URI uri) throws Exception {
		
		return this.objectConnection.getObject(conceptType, uri.toString());
	}

	
	@Override
	public <T> T get(Class<T> conceptType, BlankNode blankNode) throws Exception {
		
		// Rebuilds a node from the caller's ID so the lookup reaches the node stored under that
		// ID; a different ID yields a different node.
		BNode bNode = this.objectConnection.getRepository().getValueFactory().createBNode( blankNode.getID());
		
		return this.objectConnection.getObject(conceptType, bNode);
	}

	
	@Override
	public <T> void delete(Class<T> conceptType, BlankNode blankNode) throws Exception {
		
		T object = this.get(conceptType, blankNode);
		
		// Removes the concept's type designation from the object found for that blank node ID.
		this.objectConnection.removeDesignation(object, conceptType);
	}

	
	@Override
	public boolean isOpen() throws Exception {
		
		return this.objectConnection.isOpen();
	}

	
	@Override
	public void close() throws Exception {
		super.close();
		this.objectConnection.close();
	}

	
	@Override
	public void startTransaction() throws Exception {
		
		// Only auto-commit is switched off. Edits made here and through the inherited statement
		// methods wait for endTransaction().
		this.objectConnection.setAutoCommit(false);
	}

	
	@Override
	public void endTransaction() throws Exception {
		
		this.objectConnection.commit();
		this.objectConnection.setAutoCommit(true);
	}
	
	@Override
	public <T> List<T> get(Class<T> conceptType) throws Exception {
		
		Result<T> result = this.objectConnection.getObjects(conceptType);
		
		// asList() reads every matching object into memory; getResult() below returns the Result
		// without doing so.
		return result.asList();
	}
	
	@Override
	public <T> Result<T> getResult(Class<T> conceptType) throws Exception {
		
		return this.objectConnection.getObjects(conceptType);
	}
	
	public <T> List<T> get(String query, Map<String, Object> objectBindings, Class<T> conceptType) throws Exception {
		
		logger.debug("query = " + query);
		
		ObjectQuery objectQuery = this.objectConnection.prepareObjectQuery(query);
		
		//bind objects
		if (objectBindings != null) {
			
			// Each map key names a query variable, which is bound to its object before evaluation.
			// A null map evaluates the query with no bindings.
			for (Map.Entry<String, Object> entry : objectBindings.entrySet()) {
				
				objectQuery.setObject(entry.getKey(), entry.getValue());
				}
			}
		
		Result<T> result = objectQuery.evaluate(conceptType);
		
		return result.asList();
	}


	@Override
	public void delete() throws Exception {
		
		logger.debug("delete all statements inside the model");
		
		// An empty context array with null subject, predicate and object matches every statement
		// in every context, so the whole store is cleared.
		Resource[] contexts = new Resource[0];
		this.objectConnection.remove(null, null, null, contexts);
		
		logger.debug("finished");
	}
}
