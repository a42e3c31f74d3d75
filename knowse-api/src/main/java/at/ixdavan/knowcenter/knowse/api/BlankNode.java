/*
 * Value type for a blank node, identified by the string that getID returns.
 */
package at.ixdavan.knowcenter.knowse.api;

public interface BlankNode extends Value {

	String getID();

}
