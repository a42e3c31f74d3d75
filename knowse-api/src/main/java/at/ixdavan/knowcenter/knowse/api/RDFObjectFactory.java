/*
 * Builds a URI for a concept class from a descriptor map, or builds a blank-node object from
 * properties.
 */
package at.ixdavan.knowcenter.knowse.api;

import java.util.Map;

public interface RDFObjectFactory {
	<T> URI createUriObject(Class<T> conceptClass, Map<String, String> classDescriptor);

	<T> T createBlankNodeObject(Class<T> conceptClass, Map<String, String> properties);
}
