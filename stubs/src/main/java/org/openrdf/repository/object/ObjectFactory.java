/*
 * Stand-in for the object repository's object factory (not served by any registry here, see
 * README). Concept objects are proxies of the concept interfaces: a getter reads and a setter
 * replaces the values of the property named after the accessor (getHasName reads
 * <namespace of the concept's RDF class>hasName).
 */
package org.openrdf.repository.object;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.datatype.XMLGregorianCalendar;

import org.openrdf.model.Literal;
import org.openrdf.model.Resource;
import org.openrdf.model.Statement;
import org.openrdf.model.URI;
import org.openrdf.model.Value;
import org.openrdf.model.ValueFactory;
import org.openrdf.model.vocabulary.RDF;
import org.openrdf.repository.RepositoryException;
import org.openrdf.repository.RepositoryResult;

public class ObjectFactory {

	private final ObjectConnection connection;

	ObjectFactory(ObjectConnection connection) {
		this.connection = connection;
	}

	/**
	 * An object of the resource that implements the given concepts and every registered concept
	 * among the resource's rdf:types. It writes nothing to the store.
	 */
	public Object createObject(Resource resource, Class<?>... concepts) throws RepositoryException {
		Set<Class<?>> interfaces = new LinkedHashSet<Class<?>>(Arrays.asList(concepts));
		for (Value type : values(resource, RDF.TYPE)) {
			for (Map.Entry<Class<?>, URI> concept : connection.getRepository().getConcepts().entrySet()) {
				if (concept.getValue().equals(type)) {
					interfaces.add(concept.getKey());
				}
			}
		}
		ClassLoader loader = interfaces.isEmpty() ? getClass().getClassLoader() : interfaces.iterator().next().getClassLoader();
		// Objects here are java.lang.reflect.Proxy instances, which the JDK builds only over
		// interfaces, so in this stub every concept must be an interface. The object repository
		// instead generates the classes of its objects as bytecode.
		return Proxy.newProxyInstance(loader, interfaces.toArray(new Class<?>[0]), new ConceptHandler(resource));
	}

	/**
	 * The RDF value of a concept object (its resource) or of a Java value (a typed literal).
	 */
	Value toValue(Object object) {
		ValueFactory valueFactory = connection.getValueFactory();
		if (object instanceof Value) {
			return (Value) object;
		} else if (Proxy.isProxyClass(object.getClass()) && Proxy.getInvocationHandler(object) instanceof ConceptHandler) {
			return ((ConceptHandler) Proxy.getInvocationHandler(object)).resource;
		} else if (object instanceof Boolean) {
			return valueFactory.createLiteral((Boolean) object);
		} else if (object instanceof XMLGregorianCalendar) {
			return valueFactory.createLiteral((XMLGregorianCalendar) object);
		}
		return valueFactory.createLiteral(object.toString());
	}

	private Object toObject(Value value, Class<?> type) throws RepositoryException {
		if (value instanceof Resource) {
			return type.isInterface() ? createObject((Resource) value, type) : createObject((Resource) value);
		}
		Literal literal = (Literal) value;
		if (type == Boolean.class) {
			return literal.booleanValue();
		} else if (type == Integer.class) {
			return literal.intValue();
		} else if (type == XMLGregorianCalendar.class) {
			return literal.calendarValue();
		}
		return literal.stringValue();
	}

	private List<Value> values(Resource subject, URI property) throws RepositoryException {
		List<Value> values = new ArrayList<Value>();
		RepositoryResult<Statement> statements = connection.getStatements(subject, property, null, true);
		try {
			while (statements.hasNext()) {
				values.add(statements.next().getObject());
			}
		} finally {
			statements.close();
		}
		return values;
	}

	private class ConceptHandler implements InvocationHandler {

		private final Resource resource;

		ConceptHandler(Resource resource) {
			this.resource = resource;
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			String name = method.getName();
			if (name.equals("toString")) {
				return resource.toString();
			} else if (name.equals("hashCode")) {
				return resource.hashCode();
			} else if (name.equals("equals")) {
				return args[0] != null && Proxy.isProxyClass(args[0].getClass()) && resource.equals(toValue(args[0]));
			}
			String namespace = connection.getRepository().getConcepts().get(method.getDeclaringClass()).getNamespace();
			URI property = connection.getValueFactory().createURI(namespace + Character.toLowerCase(name.charAt(3)) + name.substring(4));
			if (name.startsWith("set")) {
				connection.remove(resource, property, null);
				if (args[0] != null) {
					connection.add(resource, property, toValue(args[0]));
				}
				return null;
			}
			List<Value> values = values(resource, property);
			if (method.getReturnType() == Set.class) {
				Set<Object> objects = new HashSet<Object>();
				for (Value value : values) {
					objects.add(toObject(value, Object.class));
				}
				return objects;
			}
			return values.isEmpty() ? null : toObject(values.get(0), method.getReturnType());
		}
	}
}
