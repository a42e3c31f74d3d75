/*
 * Payload for MessageDispatcher; getTopic names the event topic that carries it.
 */
package at.ixdavan.knowcenter.knowse.api;

public interface Message {

	String getTopic();

}
