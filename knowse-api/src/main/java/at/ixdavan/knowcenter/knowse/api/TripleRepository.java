package at.ixdavan.knowcenter.knowse.api;

/**
 * TripleRepository allows to open the triple repository and close it again. 
 *
 */
public interface TripleRepository<Editor> 
{
	/**
	 * Initializes the triple repository before it is opened. This method shall be only called once
	 * when the application is started. 
	 * @throws Exception
	 */
	public abstract void initialize() throws Exception;
	
	/**
	 * Closes all editors created by this repository and shuts down the triple repository. This method shall be only called once
	 * when the application is going to be shut down. 
	 * @throws Exception
	 */
	public abstract void shutdown() throws Exception;
	
	/**
	 * Creates an editor instance that allows to manipulate or read the content of the triple repository. 
	 * You may create many instances of editors using one repository instance. 
	 * Remember to close the editor after use.
	 * 
	 * @throws Exception if a an editor cannot be created, e.g. if the repository is not yet open or was already closed.
	 */
	public abstract Editor createEditor () throws Exception;
}
