/*
 * Stand-in for Classifier4J's term-vector storage (Classifier4J is not served by any registry
 * here, see README): the word counts taught for each category, kept in memory.
 */
package net.sf.classifier4J.vector;

import java.util.HashMap;
import java.util.Map;

public class TermVectorStorage {

	private final Map<String, Map<String, Integer>> termVectors = new HashMap<String, Map<String, Integer>>();

	/**
	 * The category's word counts; a category not yet taught has none.
	 */
	public Map<String, Integer> getTermVector(String category) {
		return termVectors.computeIfAbsent(category, c -> new HashMap<String, Integer>());
	}
}
