/*
 * Listener base that takes its topic from the message class's simple name, which the message's own
 * getTopic must match.
 */
package at.ixdavan.knowcenter.knowse.api;

public abstract class ModelListener<TypeOfMessage extends Message> implements MessageListener<TypeOfMessage> {

	private Class<TypeOfMessage> typeOfMessage;

	public ModelListener(Class<TypeOfMessage> typeOfMessage) {
		this.typeOfMessage = typeOfMessage;
	}

	@Override
	public String getTopic() {
		return typeOfMessage.getSimpleName();
	}

}
