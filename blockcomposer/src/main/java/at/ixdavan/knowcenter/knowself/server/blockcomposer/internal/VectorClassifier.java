/*
 * Extends the classifier4J vector classifier so input can be scored against every taught category
 * and the best match picked. teachMatch records each category name before teaching, classifyToMap
 * scores the input per recorded category, and classifyToCategory takes the highest score from that
 * map.
 */
package at.ixdavan.knowcenter.knowself.server.blockcomposer.internal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.sf.classifier4J.ClassifierException;
import net.sf.classifier4J.vector.TermVectorStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VectorClassifier extends net.sf.classifier4J.vector.VectorClassifier {

	static Logger logger = LoggerFactory.getLogger(VectorClassifier.class);
	
	// needed in the classify method to go through all available categories
	private ArrayList<String> mCategories;

	public VectorClassifier() {
		super();
		mCategories = new ArrayList<String>();
	}

	public VectorClassifier(TermVectorStorage inStorage) {
		super(inStorage);
		mCategories = new ArrayList<String>();
	}

	
	@Override
	public void teachMatch(String category, String input)
			throws ClassifierException {

		// A category taught twice is listed twice; classifyToMap then scores it twice but keeps
		// one map entry.
		mCategories.add(category);

		super.teachMatch(category, input);
		
	}

	
	public String classifyToCategory(String input) throws ClassifierException {

		String bestCategory = "unknown";
		Double bestValue = 0d;

		Map<String, Double> classification = this.classifyToMap(input);

		for (String category : classification.keySet()) {

			Double value = classification.get(category);

			// Strictly greater, so zero scores, an empty map or no teaching leave "unknown"; e.g.
			// {a:0.2, b:0.7} yields b.
			if (value > bestValue) {

				bestCategory = category;
				bestValue = value;

			}

		}

		return bestCategory;

	}

	public Map<String, Double> classifyToMap(String input)
			throws ClassifierException {

		Map<String, Double> classificationMap = new HashMap<String, Double>();

		double result;

		for (String category : mCategories) {

			result = this.classify(category, input);

			
			classificationMap.put(category, result);
			
		}

		return classificationMap;

	}
}
