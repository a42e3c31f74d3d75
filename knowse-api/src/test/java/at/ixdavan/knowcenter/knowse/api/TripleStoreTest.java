/*
 * Runs the triple editor tests against a fresh memory repository and a fresh native repository in
 * a temporary directory. They cover adding statements with and without a context, finding and
 * removing them, and SELECT and CONSTRUCT queries. The last test checks that a second editor sees
 * changes only after a transaction ends.
 */
package at.ixdavan.knowcenter.knowse.api;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

/**
 * The triple editor over the memory and the native store.
 */
@RunWith(Parameterized.class)
public class TripleStoreTest {

	@Parameters(name = "{0}")
	public static List<Object[]> stores() {
		return Arrays.asList(new Object[][] { { "memory" }, { "native" } });
	}

	private final String store;
	private SesameTripleRepository repository;
	private TripleEditor editor;
	private URI s, p, o;

	public TripleStoreTest(String store) {
		this.store = store;
	}

	/**
	 * Each test gets a new repository, so statements from another test never show up.
	 */
	@Before
	public void open() throws Exception {
		repository = new SesameTripleRepository(store.equals("memory") ? SesameTripleRepositoryFactory.createInMemoryRepository()
				: SesameTripleRepositoryFactory.createFileRepository(Files.createTempDirectory("native").toFile()));
		editor = repository.createEditor();
		s = URIFactory.createURI("http://example.org/s");
		p = URIFactory.createURI("http://example.org/p");
		o = URIFactory.createURI("http://example.org/o");
	}

	@After
	public void close() throws Exception {
		editor.close();
	}

	@Test
	public void statementsAreAddedFoundAndRemoved() throws Exception {
		// The three-argument form adds the statement without a context.
		editor.addStatement(s, p, o);
		String context = "http://example.org/graph";
		editor.addStatement(s, p, URIFactory.createLiteral("a \"quoted\" text"), context);
		editor.addStatement(s, o, URIFactory.createLiteral(5), null);

		assertTrue(editor.hasStatement(s, p, o, null));
		// A statement added without a context is not found when a context is named.
		assertFalse(editor.hasStatement(s, p, o, context));
		assertTrue(editor.contextExists(URIFactory.createURI(context)));
		// A graph that never held a statement does not exist.
		assertFalse(editor.contextExists(URIFactory.createURI("http://example.org/empty")));

		// Only the literal was added to this context.
		List<Statement> inContext = editor.getStatement(s, null, null, context);
		assertEquals(1, inContext.size());
		assertTrue(inContext.get(0).getObject() instanceof Literal);
		assertEquals("a \"quoted\" text", inContext.get(0).getObject().toString());
		// The integer comes back in its double form, 5.0.
		assertEquals("5.0", editor.getStatement(s, o, null, null).get(0).getObject().toString());
		assertTrue(editor.hasStatement(s, o, URIFactory.createLiteral(5), null));

		Statement statement = editor.getStatement(s, p, o, null).get(0);
		assertTrue(statement.getObject() instanceof URI);
		editor.removeStatement(statement, null);
		// hasStatement also takes a whole Statement.
		assertFalse(editor.hasStatement(statement, null));
		// A null object matches any object, so this removes the quoted literal, and the now-empty
		// context no longer exists.
		editor.removeStatement(s, p, null, context);
		assertFalse(editor.contextExists(URIFactory.createURI(context)));
	}

	@Test
	public void queriesGiveBindingsAndTurtle() throws Exception {
		editor.addStatement(s, p, o);
		editor.addStatement(s, p, URIFactory.createLiteral("text"), null);

		QueryResult result = editor.prepareSparqlQuery("SELECT ?x WHERE { <http://example.org/s> <http://example.org/p> ?x } ORDER BY ?x");
		assertEquals(2, result.size());
		// ORDER BY puts the URI before the literal, so the row order is fixed.
		assertEquals("http://example.org/o", result.get(0).getBinding("x"));
		assertEquals("text", result.get(1).getBinding("x"));
		// A variable that OPTIONAL leaves unbound reads as null.
		assertNull(editor.prepareSparqlQuery("SELECT ?x ?y WHERE { <http://example.org/s> <http://example.org/p> ?x OPTIONAL { ?x <http://example.org/q> ?y } }").get(0).getBinding("y"));

		// The CONSTRUCT result comes back as Turtle text, with URIs in angle brackets.
		String turtle = editor.constructGraph("CONSTRUCT { ?x <http://example.org/q> ?y } WHERE { ?x <http://example.org/p> ?y FILTER isURI(?y) }");
		assertTrue(turtle, turtle.contains("<http://example.org/q>") && turtle.contains("<http://example.org/o>"));
	}

	@Test
	public void aTransactionIsSeenByOthersOnlyWhenItEnds() throws Exception {
		TripleEditor other = repository.createEditor();
		editor.startTransaction();
		editor.addStatement(s, p, o);
		// Inside the transaction the new statement is not visible to the other editor.
		assertFalse(other.hasStatement(s, p, o, null));
		editor.endTransaction();
		assertTrue(other.hasStatement(s, p, o, null));
	}
}
