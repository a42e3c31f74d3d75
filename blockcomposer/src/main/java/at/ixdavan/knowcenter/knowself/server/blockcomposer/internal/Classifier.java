/*
 * Provides one shared, stateless instance through getInstance, which creates it on the first call
 * and returns that same object afterwards.
 */
package at.ixdavan.knowcenter.knowself.server.blockcomposer.internal;

public class Classifier {

	
	/**
	 * singleton
	 */
	private static Classifier instance = null;
	

	
	private Classifier() {
	
		
	}
	
	public static Classifier getInstance() {
		
		if (Classifier.instance == null) {
			
			Classifier.instance = new Classifier();
		}
		
		return Classifier.instance;
		
	}

	
	

	
}
