/*
 * Starts Felix with the block composer, EventAdmin and the api activator, and registers a
 * memory-store model. It then sends five focus messages through the dispatcher, stops the
 * framework and checks the application, project and resource blocks in the store. It also rebuilds
 * resource blocks from their statements and checks that every stored color is six hex digits.
 */
package at.ixdavan.knowcenter.knowself.server.blockcomposer;

import static org.junit.Assert.*;

import at.ixdavan.knowcenter.knowse.api.ConceptEditor;
import at.ixdavan.knowcenter.knowse.api.ConceptModel;
import at.ixdavan.knowcenter.knowse.api.Literal;
import at.ixdavan.knowcenter.knowse.api.MessageDispatcher;
import at.ixdavan.knowcenter.knowse.api.SesameConceptRepositoryFactory;
import at.ixdavan.knowcenter.knowse.api.Statement;
import at.ixdavan.knowcenter.knowse.api.URI;
import at.ixdavan.knowcenter.knowse.api.URIFactory;
import at.ixdavan.knowcenter.knowse.api.internal.KnowSeApiActivator;
import at.ixdavan.knowcenter.knowself.server.blockcomposer.internal.BlockComposerActivator;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.felix.framework.Felix;
import org.junit.Test;
import org.osgi.framework.BundleContext;

/**
 * Focus messages on the bus of a running framework become blocks in the store.
 */
public class BlockComposerTest {

	/**
	 * Builds names in the namespace that the blocks write their URIs and predicates in.
	 */
	static URI uri(String name) throws Exception {
		return URIFactory.createURI("http://www.dyonipos.at/rdf#" + name);
	}

	@Test
	public void focusMessagesBecomeApplicationProjectAndResourceBlocks() throws Exception {
		// An empty concept set is enough, because the blocks write plain statements through the
		// editor.
		ConceptModel model = SesameConceptRepositoryFactory.createSesameConceptRepositoryUsingMemoryStore(Collections.<Class<?>> emptySet(), "http://example.org/#");
		Map<String, Object> config = new HashMap<String, Object>();
		config.put("org.osgi.framework.storage", Files.createTempDirectory("felix").toString());
		// These activators run with the system bundle, so no bundle jars need to be installed.
		config.put("felix.systembundle.activators", Arrays.asList(new BlockComposerActivator(), new org.apache.felix.eventadmin.impl.Activator(), new KnowSeApiActivator()));
		Felix felix = new Felix(config);
		felix.start();
		BundleContext context = felix.getBundleContext();
		// The model is registered after the framework has started, so it can only reach the
		// composer through service tracking.
		context.registerService(ConceptModel.class.getName(), model, null);
		MessageDispatcher dispatcher = (MessageDispatcher) context.getService(context.getServiceReference(MessageDispatcher.class.getName()));

		// Thesis is taught here with the words of this title; the next two messages have no
		// project and are classified.
		dispatcher.sendMessage(new WindowFocusMessage(new Date(1000), "word", "thesis chapter one draft", "/docs/thesis.doc", "Thesis"));
		// Shares no word with the taught title, so no category scores above zero and the project
		// becomes unknown.
		dispatcher.sendMessage(new WindowFocusMessage(new Date(2000), "firefox", "news of the day", "http://news", null));
		// Shares thesis and chapter with the taught title and is expected to classify to Thesis.
		// The application stays firefox, but the project changes from unknown.
		dispatcher.sendMessage(new WindowFocusMessage(new Date(3000), "firefox", "thesis chapter two", "/docs/thesis.doc", null));
		// The project stays Thesis while the application changes, so only a new application block
		// starts.
		dispatcher.sendMessage(new WindowFocusMessage(new Date(4000), "word", "letter", "/docs/letter.doc", "Thesis"));
		dispatcher.sendMessage(new WindowFocusMessage(new Date(5000), "Microsoft Word", "call notes", "/docs/call.doc", "Phone call"));
		// The store is read only after the framework has stopped; waitForStop waits at most ten
		// seconds.
		felix.stop();
		felix.waitForStop(10000);

		ConceptEditor editor = model.createEditor();
		assertTrue(editor.hasStatement(uri("application-word"), uri("hasName"), new Literal("word"), null));
		assertTrue(editor.hasStatement(uri("application-word"), uri("hasAppBlock"), uri("appBlock-word-1000"), null));
		assertTrue(editor.hasStatement(uri("application-word"), uri("hasAppBlock"), uri("appBlock-word-4000"), null));
		assertTrue(editor.hasStatement(uri("appBlock-word-1000"), uri("hasBeginDate"), new Literal(1000), null));
		// The word block of 1000 ends at 2000, when firefox takes the focus.
		assertTrue(editor.hasStatement(uri("appBlock-word-1000"), uri("hasEndDate"), new Literal(2000), null));
		// The firefox block covers the messages at 2000 and 3000 and ends at 4000, when word
		// returns.
		assertTrue(editor.hasStatement(uri("appBlock-firefox-2000"), uri("hasEndDate"), new Literal(4000), null));

		assertTrue(editor.hasStatement(uri("project:Thesis"), uri("hasProjectBlock"), uri("projectBlock:1000"), null));
		assertTrue(editor.hasStatement(uri("project:unknown"), uri("hasProjectBlock"), uri("projectBlock:2000"), null));
		assertTrue(editor.hasStatement(uri("project:Thesis"), uri("hasProjectBlock"), uri("projectBlock:3000"), null));
		// No project block begins at 4000, because the Thesis block of 3000 is still current.
		assertFalse(editor.hasStatement(null, uri("hasProjectBlock"), uri("projectBlock:4000"), null));
		assertTrue(editor.hasStatement(uri("projectBlock:2000"), uri("hasEndDate"), new Literal(3000), null));
		// The space in the name is expected as '+', the form-encoded way.
		assertTrue(editor.hasStatement(uri("application-Microsoft+Word"), uri("hasName"), new Literal("Microsoft Word"), null));
		assertTrue(editor.hasStatement(uri("project:Phone+call"), uri("hasProjectBlock"), uri("projectBlock:5000"), null));

		List<Statement> inFirefox = editor.getStatement(uri("appBlock-firefox-2000"), uri("hasResourceBlock"), null, null);
		// Resource blocks of 2000 and 3000.
		assertEquals(2, inFirefox.size());
		List<Statement> inThesis = editor.getStatement(uri("projectBlock:3000"), uri("hasResourceBlock"), null, null);
		// Resource blocks of 3000 and 4000, since letter stays in the Thesis block.
		assertEquals(2, inThesis.size());
		for (Statement statement : inThesis) {
			ResourceBlock block = new ResourceBlock(editor, (URI) statement.getObject());
			assertTrue(block.getWindowTitle(), Arrays.asList("thesis chapter two", "letter").contains(block.getWindowTitle()));
			// Each block ended at the next message: 3000 ended at 4000 and 4000 ended at 5000.
			assertEquals(block.getBeginDate().getTime() + 1000, block.getEndDate().getTime());
			block.setEndDate(new Date(6000));
			// setEndDate writes a new end statement through the editor given to the rebuilt block.
			assertTrue(editor.hasStatement((URI) statement.getObject(), uri("hasEndDate"), new Literal(6000), null));
		}

		// colors are six hex digits, also where red is below 16
		for (int i = 0; i < 200; i++) {
			new ApplicationBlock(editor, "app" + i, new Date(i));
		}
		// This covers the colors of the 200 blocks and of the applications composed earlier.
		for (Statement color : editor.getStatement(null, uri("hasColor"), null, null)) {
			assertTrue(color.getObject().toString(), color.getObject().toString().matches("[0-9a-f]{6}"));
		}
		editor.close();
	}
}
