/*
 * Wraps a plain repository, hands out triple editors on fresh connections and tracks them for
 * shutdown. Shutdown first dumps every statement as RDF/XML to a fixed file path, then closes each
 * tracked editor, then shuts the repository down.
 */
package at.ixdavan.knowcenter.knowse.api;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.openrdf.repository.Repository;
import org.openrdf.repository.RepositoryConnection;
import org.openrdf.repository.RepositoryException;
import org.openrdf.rio.RDFHandler;
import org.openrdf.rio.RDFHandlerException;
import org.openrdf.rio.rdfxml.RDFXMLWriter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SesameTripleRepository
	implements TripleRepository<TripleEditor>
{
	static Logger logger = LoggerFactory.getLogger(SesameTripleRepository.class);
	
	protected Repository repository;
	private ArrayList<TripleEditor> tripleEditors;
			
	public SesameTripleRepository( Repository repository)
	{
		this.repository = repository;
		
		this.tripleEditors = new ArrayList<TripleEditor> ();
	}
	
	@Override
	public void initialize() throws Exception
	{
		
	}
	
	@Override
	public void shutdown() throws Exception
	{
		// Dump failures are logged inside writeStoreIntoFile and not thrown, so the editors and
		// the repository are still closed when the file cannot be written.
		writeStoreIntoFile("C:\\temp\\uicoDump.txt");
		
		for (TripleEditor editor : this.tripleEditors)
			editor.close();
		
		repository.shutDown();
	}
	
	
	public TripleEditor createEditor () throws Exception
	{
		TripleEditor editor = new SesameTripleEditor( this.repository.getConnection() );
		this.tripleEditors.add(editor);
		return editor;
	}
	
	
	private void writeStoreIntoFile (String fileName)
	{
		try {
			File destinationFile = new File(fileName);
			FileOutputStream fos = new FileOutputStream(destinationFile);
			
			RDFHandler rdfxmlWriter = new RDFXMLWriter(fos);
			
			try {
				// Opens its own connection for the export and closes it in finally, leaving the
				// editors' connections as they were.
				RepositoryConnection connection = this.repository.getConnection();
				try {
					connection.export(rdfxmlWriter);
				} finally {
					connection.close();
				}
			} catch (RDFHandlerException e) {
				logger.error(e.getMessage());
			} catch (RepositoryException e) {
				logger.error(e.getMessage());
			}
			
			// This line is also reached after export errors, since those are caught just above, so
			// even a partly written file is flushed and closed.
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e1) {
			logger.error(e1.getMessage());
		} catch (IOException e) {
			logger.error(e.getMessage());
		}
	}

}
