/*
 * Runs the same concept test against a memory store and a native store in a temporary directory.
 * The test creates Task objects through an editor, as a blank node and under a named URI, and sets
 * their properties. It reads them back by node, by class and through a SPARQL query with a bound
 * variable. It also writes the repository to a file and deletes one object and then all of them.
 */
package at.ixdavan.knowcenter.knowse.api;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

/**
 * Concept objects over the memory and the native store, made by SesameConceptRepositoryFactory.
 */
@RunWith(Parameterized.class)
public class ConceptStoreTest {

	static final String PREFIX = "http://example.org/concepts#";

	/**
	 * Getter names map to predicates under the prefix: getHasName reads PREFIX + hasName, as the
	 * hasStatement check further down shows.
	 */
	public interface Task {
		String getHasName();

		void setHasName(String name);

		Boolean getIsDone();

		void setIsDone(Boolean done);

		XMLGregorianCalendar getHasDue();

		void setHasDue(XMLGregorianCalendar due);

		Task getHasParent();

		void setHasParent(Task parent);
	}

	/**
	 * Each store is a separate test run, named after the string in {0}.
	 */
	@Parameters(name = "{0}")
	public static List<Object[]> stores() {
		return Arrays.asList(new Object[][] { { "memory" }, { "native" } });
	}

	private final String store;

	public ConceptStoreTest(String store) {
		this.store = store;
	}

	@Test
	public void conceptsAreCreatedFoundQueriedAndDeleted() throws Exception {
		Set<Class<?>> concepts = Collections.<Class<?>> singleton(Task.class);
		// The native store takes its directory as a URI string.
		SesameConceptRepository repository = store.equals("memory") ? SesameConceptRepositoryFactory.createSesameConceptRepositoryUsingMemoryStore(concepts, PREFIX)
				: SesameConceptRepositoryFactory.createSesameConceptRepositoryUsingNativeStore(Files.createTempDirectory("native").toUri().toString(), concepts, PREFIX);
		ConceptModel model = repository;
		assertEquals(PREFIX, model.getConceptPrefix().toString());
		// Relative names get the prefix, while absolute URIs stay unchanged.
		assertEquals(PREFIX + "named", model.createURI("named").toString());
		assertEquals("http://example.org/other", model.createURI("http://example.org/other").toString());
		ConceptEditor editor = model.createEditor();

		// Created without a URI, the object is a blank node whose string form starts with "_:".
		Task blank = editor.create(Task.class);
		XMLGregorianCalendar due = DatatypeFactory.newInstance().newXMLGregorianCalendar("2024-03-01T10:00:00Z");
		blank.setHasName("first");
		// Reading back must give only the last name that was set.
		blank.setHasName("renamed");
		blank.setIsDone(true);
		blank.setHasDue(due);
		Task named = editor.create(Task.class, model.createURI("named"));
		named.setHasName("second");
		blank.setHasParent(named);

		assertTrue(blank.toString().startsWith("_:"));
		assertEquals(PREFIX + "named", named.toString());
		// A blank object is found again by turning its string form back into a blank node.
		Task found = editor.get(Task.class, URIFactory.createBlankNode(blank.toString()));
		assertEquals("renamed", found.getHasName());
		assertEquals(Boolean.TRUE, found.getIsDone());
		assertEquals(due, found.getHasDue());
		assertEquals(named, found.getHasParent());
		assertEquals("second", editor.get(Task.class, URIFactory.createURI(PREFIX + "named")).getHasName());
		assertNull(editor.get(Task.class, URIFactory.createURI(PREFIX + "unknown")));
		assertEquals(2, editor.get(Task.class).size());
		assertTrue(editor.hasStatement(URIFactory.createURI(PREFIX + "named"), URIFactory.createURI(PREFIX + "hasName"), URIFactory.createLiteral("second"), null));

		String query = "SELECT ?task WHERE { ?task <" + PREFIX + "hasParent> ?parent }";
		// The parent variable is bound to named, so only blank matches. Bound to blank, nothing
		// matches, because no task has blank as its parent.
		assertEquals(Arrays.asList(blank), editor.get(query, Collections.<String, Object> singletonMap("parent", named), Task.class));
		assertEquals(Collections.emptyList(), editor.get(query, Collections.<String, Object> singletonMap("parent", blank), Task.class));

		File dump = File.createTempFile("dump", ".rdf");
		repository.serializeIntoFile(dump.toURI().toString());
		assertTrue(new String(Files.readAllBytes(dump.toPath()), "UTF-8").contains("renamed"));
		// A path below a regular file cannot be created, so serializing there throws
		// FileNotFoundException.
		assertThrows(FileNotFoundException.class, () -> repository.serializeIntoFile(new File(dump, "inside a file").toURI().toString()));

		editor.delete(Task.class, URIFactory.createBlankNode(blank.toString()));
		assertEquals(Arrays.asList(named), editor.get(Task.class));
		// delete with no arguments removes every Task that is left.
		editor.delete();
		assertEquals(0, editor.getResult(Task.class).asList().size());
		repository.shutdown();
	}
}
