package at.ixdavan.knowcenter.knowself.server.blockcomposer;

import at.ixdavan.knowcenter.knowse.api.ConceptEditor;
import at.ixdavan.knowcenter.knowse.api.ConceptModel;
import at.ixdavan.knowcenter.knowse.api.MessageDispatcher;
import at.ixdavan.knowcenter.knowse.api.ModelListener;
import at.ixdavan.knowcenter.knowse.api.OsgiServiceTracker;
import at.ixdavan.knowcenter.knowse.api.ServiceTrackerCallback;
import at.ixdavan.knowcenter.knowself.server.blockcomposer.internal.VectorClassifier;

import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Composes the focus messages of the message bus into application, project and resource blocks in
 * the store. A message without a project gets the project its window title is classified to.
 */
public class BlockComposer {

	static Logger logger = LoggerFactory.getLogger(BlockComposer.class);

	private final BundleContext bundleContext;

	private VectorClassifier classifier;
	private ConceptEditor editor;
	private MessageDispatcher messageDispatcher;
	private OsgiServiceTracker<ConceptModel> modelTracker;
	private OsgiServiceTracker<MessageDispatcher> dispatcherTracker;

	private ApplicationBlock applicationBlock;
	private ProjectBlock projectBlock;
	private ResourceBlock resourceBlock;

	private final ModelListener<WindowFocusMessage> listener = new ModelListener<WindowFocusMessage>(WindowFocusMessage.class) {
		public void handleMessage(WindowFocusMessage message) {
			try {
				compose(message);
			} catch (Exception e) {
				logger.error("could not compose blocks: " + e.getMessage());
			}
		}
	};

	public BlockComposer(BundleContext bundleContext) {
		this.bundleContext = bundleContext;
	}

	public void initializeElement() throws Exception {
		classifier = new VectorClassifier();

		modelTracker = new OsgiServiceTracker<ConceptModel>(bundleContext, ConceptModel.class, new ServiceTrackerCallback<ConceptModel>() {
			public void addingService(ConceptModel model) {
				try {
					editor = model.createEditor();
				} catch (Exception e) {
					logger.error("no editor: " + e.getMessage());
				}
			}

			public void modifiedService(ConceptModel model) {
			}

			public void removedService(ConceptModel model) {
			}
		});
		modelTracker.openTracker();

		dispatcherTracker = new OsgiServiceTracker<MessageDispatcher>(bundleContext, MessageDispatcher.class, new ServiceTrackerCallback<MessageDispatcher>() {
			public void addingService(MessageDispatcher dispatcher) {
				messageDispatcher = dispatcher;
				dispatcher.subscribeMessageListener(listener);
			}

			public void modifiedService(MessageDispatcher dispatcher) {
			}

			public void removedService(MessageDispatcher dispatcher) {
			}
		});
		dispatcherTracker.openTracker();
	}

	public void finalizeElement() throws Exception {
		if (messageDispatcher != null) {
			messageDispatcher.unsubscribeMessageListener(listener);
		}
		dispatcherTracker.closeTracker();
		modelTracker.closeTracker();
		if (editor != null) {
			editor.close();
		}
	}

	private synchronized void compose(WindowFocusMessage message) throws Exception {
		String project = message.getProject();
		if (project != null) {
			classifier.teachMatch(project, message.getWindowTitle());
		} else {
			project = classifier.classifyToCategory(message.getWindowTitle());
		}

		if (resourceBlock != null) {
			resourceBlock.setEndDate(message.getDate());
		}
		if (applicationBlock == null || !applicationBlock.getApplicationName().equals(message.getApplicationName())) {
			if (applicationBlock != null) {
				applicationBlock.setEndDate(message.getDate());
			}
			applicationBlock = new ApplicationBlock(editor, message.getApplicationName(), message.getDate());
		}
		if (projectBlock == null || !projectBlock.getProject().equals(project)) {
			if (projectBlock != null) {
				projectBlock.setEndDate(message.getDate());
			}
			projectBlock = new ProjectBlock(editor, message.getDate(), project);
		}
		resourceBlock = new ResourceBlock(editor, project, message.getWindowTitle(), message.getDate(), message.getPath());
		applicationBlock.addResourceBlock(resourceBlock);
		projectBlock.addResourceBlock(resourceBlock);
	}
}
