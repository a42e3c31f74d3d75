package at.ixdavan.knowcenter.knowse.api;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One row of a SPARQL select: each variable's value in its string form.
 */
public class QueryResultItem {

	private Map<String, String> bindings = new LinkedHashMap<String, String>();

	public void setBinding(String name, String value) {
		bindings.put(name, value);
	}

	public String getBinding(String name) {
		return bindings.get(name);
	}

	public String toString() {
		return bindings.toString();
	}
}
