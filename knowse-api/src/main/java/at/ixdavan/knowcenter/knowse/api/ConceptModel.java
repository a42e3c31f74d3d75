/*
 * Factory for ConceptEditor instances that also exposes the model's two URI prefixes and builds
 * URIs from names.
 */
package at.ixdavan.knowcenter.knowse.api;

public interface ConceptModel {
	public ConceptEditor createEditor() throws Exception;

	public URI getOntologyPrefix() throws Exception;

	public URI getConceptPrefix() throws Exception;
	
	public URI createURI(String name) throws Exception;	
}
