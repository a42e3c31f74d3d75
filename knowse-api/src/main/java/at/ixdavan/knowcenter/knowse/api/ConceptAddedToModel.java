/*
 * Abstract message that carries the URI of a concept added to the model and the concept's Java
 * class; each subclass supplies getTopic, which Message requires.
 */
package at.ixdavan.knowcenter.knowse.api;

public abstract class ConceptAddedToModel<TypeOfConcept> implements Message {

	private Class<TypeOfConcept> typeOfConcept;
	private URI conceptUri;

	public ConceptAddedToModel(URI conceptUri, Class<TypeOfConcept> typeOfConcept) {
		this.conceptUri = conceptUri;
		this.typeOfConcept = typeOfConcept;
	}

	public URI getConceptUri() {
		return conceptUri;
	}

	public Class<TypeOfConcept> getConceptType() {
		return typeOfConcept;
	}

}
