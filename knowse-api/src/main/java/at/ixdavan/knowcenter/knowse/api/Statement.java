package at.ixdavan.knowcenter.knowse.api;

/**
 * A triple: subject and predicate are URIs, the object a URI or a literal.
 */
public class Statement {

	private URI subject;
	private URI predicate;
	private Value object;

	public URI getSubject() {
		return subject;
	}

	public void setSubject(URI subject) {
		this.subject = subject;
	}

	public URI getPredicate() {
		return predicate;
	}

	public void setPredicate(URI predicate) {
		this.predicate = predicate;
	}

	public Value getObject() {
		return object;
	}

	public void setObject(Value object) {
		this.object = object;
	}
}
