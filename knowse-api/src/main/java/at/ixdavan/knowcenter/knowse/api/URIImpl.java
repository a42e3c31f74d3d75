package at.ixdavan.knowcenter.knowse.api;

/**
 * URI represents an Uniform Resource Identifier, e.g. 'http://www.example.org/page'
 */
public class URIImpl
	implements URI
{
	protected String value;
	
	
	public URIImpl (String uri)
		throws Exception
	{
		if (java.net.URI.create(uri).isAbsolute())
			value = uri;
		else throw new Exception ("Ungueltige URI!" + uri);
	}
	
	public URIImpl (String uri, boolean checkURI)
		throws Exception
	{
		if (checkURI)
		{
			if (java.net.URI.create(uri).isAbsolute())
				value = uri;
			else throw new Exception ("Ungueltige URI!" + uri);
		}
		else value = uri;
	}
	

	public String toString() {
		// Returns the stored string unchanged; other classes rebuild openrdf URIs from it.
		return value;
	}

}
