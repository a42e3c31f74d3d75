/*
 * Stand-in for Classifier4J's ClassifierException (Classifier4J is not served by any registry
 * here, see README).
 */
package net.sf.classifier4J;

public class ClassifierException extends Exception {

	private static final long serialVersionUID = 1L;
}
