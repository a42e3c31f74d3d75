/*
 * Stand-in for the object repository's configuration (not served by any registry here, see
 * README): which Java interface stands for which RDF class.
 */
package org.openrdf.repository.object.config;

import java.util.LinkedHashMap;
import java.util.Map;

public class ObjectRepositoryConfig {

	private final Map<Class<?>, String> concepts = new LinkedHashMap<Class<?>, String>();

	public void addConcept(Class<?> concept, String iri) {
		concepts.put(concept, iri);
	}

	public Map<Class<?>, String> getConcepts() {
		return concepts;
	}
}
