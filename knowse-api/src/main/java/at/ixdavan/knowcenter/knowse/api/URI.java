package at.ixdavan.knowcenter.knowse.api;

/**
 * URI represents an uniform resource identifier (URI).
 */
public interface URI
	extends Value
{
}
