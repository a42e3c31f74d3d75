/*
 * Blank node that keeps the full identifier as its string form and uses the identifier minus its
 * first two characters as its ID.
 */
package at.ixdavan.knowcenter.knowse.api;

public class BlankNodeImpl implements BlankNode {
	protected String value;
	protected String blankNodeIdentifier;

	public BlankNodeImpl(String identifier) {
		value = identifier;
		// An identifier exactly two characters long gives an empty ID, and a shorter one throws
		// StringIndexOutOfBoundsException.
		blankNodeIdentifier = identifier.substring(2);
	}

	public String getID() {
		return blankNodeIdentifier;
	}

	public String toString() {
		return value;
	}

}
