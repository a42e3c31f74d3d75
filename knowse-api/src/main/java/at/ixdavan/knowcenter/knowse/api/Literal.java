/*
 * Value that holds a literal as a string. Only the long constructor marks it numeric, so new
 * Literal("42") stays non-numeric.
 */
package at.ixdavan.knowcenter.knowse.api;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Literal implements Value {

	boolean isnumeric = false;

	public boolean isnumeric() {
		return isnumeric;
	}

	protected String value;

	static Logger logger = LoggerFactory.getLogger(Literal.class);

	public Literal(String literal) {
		this.value = literal;
	}

	public Literal(long literal) {
		this.value = String.valueOf(literal);
		logger.debug("constructor long called, value = " + this.value);
		isnumeric = true;
	}

	public String toString() {
		return this.value;
	}

}
