/*
 * Static entry points for the package's URI, literal and blank node values. createURI requires an
 * absolute URI and throws otherwise, while createUncheckedURI keeps any string.
 */
package at.ixdavan.knowcenter.knowse.api;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class URIFactory {
	
	static Logger logger = LoggerFactory.getLogger(URIFactory.class);
	
	public static URI createURI (String uri) throws Exception {
		
		return new URIImpl(uri, true);
	}
	
	public static URI createUncheckedURI (String uri) {
		
		try
		{
			// Unchecked mode stores the string as given, including null.
			return new URIImpl(uri, false);
		}
		catch (Exception e)
		{
			logger.error(e.getMessage());
			return null;
		}
	}
	
	public static Literal createLiteral (String literal) throws Exception {
		
		return new Literal(literal);
	}
	
	public static Literal createLiteral (long literal) throws Exception {
		
		return new Literal(literal);
	}
	
	
	public static BlankNode createBlankNode (String blankNodeId) {
			
		return new BlankNodeImpl(blankNodeId);
	}
	
}
