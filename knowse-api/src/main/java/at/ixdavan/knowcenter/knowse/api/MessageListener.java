/*
 * Receives messages for the topic returned by getTopic once subscribed.
 */
package at.ixdavan.knowcenter.knowse.api;

public interface MessageListener<TypeOfMessage extends Message> {

	void handleMessage(TypeOfMessage message);
	
	String getTopic();
	
}
