/*
 * Owns an object repository, hands out concept editors on fresh connections, and resolves names
 * against a fixed concept prefix. Each editor it creates is kept in a list so shutdown() can close
 * it before the repository is shut down. The whole store can also be exported as RDF/XML to a file
 * or to standard output.
 */
package at.ixdavan.knowcenter.knowse.api;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.openrdf.repository.RepositoryConnection;
import org.openrdf.repository.RepositoryException;
import org.openrdf.repository.object.ObjectRepository;
import org.openrdf.rio.RDFHandler;
import org.openrdf.rio.RDFHandlerException;
import org.openrdf.rio.rdfxml.RDFXMLWriter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SesameConceptRepository 
	implements TripleRepository<ConceptEditor>, ConceptModel
{
	static Logger logger = LoggerFactory.getLogger(SesameTripleRepository.class.getName());
	
	protected ObjectRepository objectRepository;
	
	/**
	 * Holds the editors made by createEditor(). Entries are never removed, so the list grows with
	 * each call until shutdown().
	 */
	protected ArrayList<ConceptEditor> conceptEditors;
	
	protected String conceptPrefix;
			
	public SesameConceptRepository(ObjectRepository objectRepository, String conceptPrefix)
	{
		this.objectRepository = objectRepository;
		this.conceptEditors = new ArrayList<ConceptEditor>();
		this.conceptPrefix = conceptPrefix;
	}
	
	@Override
	public void initialize() throws Exception
	{		
	}
	
	@Override
	public void shutdown() throws Exception
	{		
		// Editors are closed before the repository is shut down, since each holds a connection
		// from it.
		for (ConceptEditor editor : this.conceptEditors)
			editor.close();
		
		objectRepository.shutDown();
	}
	
	
	public ConceptEditor createEditor () throws Exception
	{
		ConceptEditor editor = new SesameConceptEditor( this.objectRepository.getConnection() );
		this.conceptEditors.add(editor);
		return editor;
	}

	@Override
	public URI getOntologyPrefix() throws Exception
	{
		// Returns the same prefix as getConceptPrefix(); no separate ontology prefix is kept.
		return URIFactory.createURI(conceptPrefix);
	}

	@Override
	public URI getConceptPrefix() throws Exception
	{
		return URIFactory.createURI(conceptPrefix);
	}

	/**
	 * An absolute URI is kept as it is; any other name is taken relative to the concept prefix.
	 */
	@Override
	public URI createURI(String name) throws Exception
	{
		try {
			return URIFactory.createURI(name);
		} catch (Exception e) {
			return URIFactory.createURI(conceptPrefix + name);
		}
	}



	/**
	 * fileName is parsed as a URI, e.g. "file:/tmp/dump.rdf". A plain path with no scheme is
	 * rejected by the URI or File constructor; that and every export or file error is thrown.
	 */
	public void serializeIntoFile (String fileName) throws Exception
	{
		try {
			File destinationFile = new File(new java.net.URI(fileName));
			FileOutputStream fos = new FileOutputStream(destinationFile);
			
			RDFHandler rdfxmlWriter = new RDFXMLWriter(fos);
			
			// Export failures are logged and thrown. The connection and the stream are still
			// closed.
			try {
				// A separate connection is opened just for the export, so the editors' own
				// connections are untouched.
				RepositoryConnection connection = this.objectRepository.getConnection();
				try {
					connection.export(rdfxmlWriter);
				} finally {
					connection.close();
				}
			} catch (RDFHandlerException e) {
				logger.error(e.getMessage());
				throw e;
			} catch (RepositoryException e) {
				logger.error(e.getMessage());
				throw e;
			} finally {
				fos.flush();
				fos.close();
			}
		} catch (FileNotFoundException e1) {
			logger.error(e1.getMessage());
			throw e1;
		} catch (IOException e) {
			logger.error(e.getMessage());
			throw e;
		}
	}
	
	public void serializeToStdOutput ()
	{
		// Errors here are only logged, not thrown, and System.out is left open after the export.
		RDFHandler rdfxmlWriter = new RDFXMLWriter(System.out);
		try {
			RepositoryConnection connection = this.objectRepository.getConnection();
			try {
				connection.export(rdfxmlWriter);
			} finally {
				connection.close();
			}
		} 
		
		catch (RDFHandlerException e) {
			logger.error(e.getMessage());
		} catch (RepositoryException e) {
			logger.error(e.getMessage());
		}
	}
}
