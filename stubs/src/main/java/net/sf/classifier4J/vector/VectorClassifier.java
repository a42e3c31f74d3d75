/*
 * Stand-in for Classifier4J's VectorClassifier (Classifier4J is not served by any registry here,
 * see README): a term-vector classifier. Teaching adds the input's word counts to the category's
 * vector; classifying gives the cosine similarity of the input's word counts and that vector.
 */
package net.sf.classifier4J.vector;

import java.util.HashMap;
import java.util.Map;

import net.sf.classifier4J.ClassifierException;

public class VectorClassifier {

	private final TermVectorStorage storage;

	public VectorClassifier() {
		this(new TermVectorStorage());
	}

	public VectorClassifier(TermVectorStorage storage) {
		this.storage = storage;
	}

	public void teachMatch(String category, String input) throws ClassifierException {
		Map<String, Integer> taught = storage.getTermVector(category);
		terms(input).forEach((term, count) -> taught.merge(term, count, Integer::sum));
	}

	/**
	 * A score in [0, 1]: 0 for no shared word, 1 for the same word proportions.
	 */
	public double classify(String category, String input) throws ClassifierException {
		Map<String, Integer> taught = storage.getTermVector(category);
		Map<String, Integer> given = terms(input);
		double product = 0;
		for (Map.Entry<String, Integer> term : given.entrySet()) {
			product += term.getValue() * taught.getOrDefault(term.getKey(), 0);
		}
		return product == 0 ? 0 : product / (length(taught) * length(given));
	}

	private static Map<String, Integer> terms(String input) {
		Map<String, Integer> terms = new HashMap<String, Integer>();
		for (String word : input.toLowerCase().split("[^\\p{L}\\p{N}]+")) {
			if (!word.isEmpty()) {
				terms.merge(word, 1, Integer::sum);
			}
		}
		return terms;
	}

	private static double length(Map<String, Integer> vector) {
		double squares = 0;
		for (int count : vector.values()) {
			squares += (double) count * count;
		}
		return Math.sqrt(squares);
	}
}
