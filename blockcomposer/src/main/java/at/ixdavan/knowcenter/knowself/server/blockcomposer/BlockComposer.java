/*
 * Turns window focus messages into application, project and resource blocks that are written to
 * the concept store. initializeElement opens two service trackers. One takes an editor from the
 * tracked ConceptModel. The other subscribes a listener to the tracked MessageDispatcher, and that
 * listener runs compose for each message. compose keeps the three current blocks between messages
 * and ends each block it replaces with the new message's date.
 */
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

	private final BundleContext mBundleContext;

	private VectorClassifier mClassifier;
	private ConceptEditor mEditor;
	private MessageDispatcher mMessageDispatcher;
	private OsgiServiceTracker<ConceptModel> mModelTracker;
	private OsgiServiceTracker<MessageDispatcher> mDispatcherTracker;

	private ApplicationBlock mApplicationBlock;
	private ProjectBlock mProjectBlock;
	private ResourceBlock mResourceBlock;

	/**
	 * Any exception from compose is caught here and logged with its message, so it never reaches
	 * the dispatcher that delivered the message.
	 */
	private final ModelListener<WindowFocusMessage> mListener = new ModelListener<WindowFocusMessage>(WindowFocusMessage.class) {
		@Override
		public void handleMessage(WindowFocusMessage message) {
			try {
				compose(message);
			} catch (Exception e) {
				logger.error("could not compose blocks: " + e.getMessage());
			}
		}
	};

	public BlockComposer(BundleContext bundleContext) {
		mBundleContext = bundleContext;
	}

	public void initializeElement() throws Exception {
		// The classifier is created before the dispatcher tracker opens, because compose uses it
		// as soon as the listener is subscribed.
		mClassifier = new VectorClassifier();

		mModelTracker = new OsgiServiceTracker<ConceptModel>(mBundleContext, ConceptModel.class, new ServiceTrackerCallback<ConceptModel>() {
			@Override
			public void addingService(ConceptModel model) {
				try {
					// Blocks are written through this editor, so a ConceptModel must have been
					// tracked before the first message is composed.
					mEditor = model.createEditor();
				} catch (Exception e) {
					logger.error("no editor: " + e.getMessage());
				}
			}

			@Override
			public void modifiedService(ConceptModel model) {
			}

			@Override
			public void removedService(ConceptModel model) {
			}
		});
		mModelTracker.openTracker();

		mDispatcherTracker = new OsgiServiceTracker<MessageDispatcher>(mBundleContext, MessageDispatcher.class, new ServiceTrackerCallback<MessageDispatcher>() {
			@Override
			public void addingService(MessageDispatcher dispatcher) {
				mMessageDispatcher = dispatcher;
				dispatcher.subscribeMessageListener(mListener);
			}

			@Override
			public void modifiedService(MessageDispatcher dispatcher) {
			}

			@Override
			public void removedService(MessageDispatcher dispatcher) {
			}
		});
		mDispatcherTracker.openTracker();
	}

	public void finalizeElement() throws Exception {
		// Unsubscribing first stops further compose calls before the editor they write through is
		// closed.
		if (mMessageDispatcher != null) {
			mMessageDispatcher.unsubscribeMessageListener(mListener);
		}
		mDispatcherTracker.closeTracker();
		mModelTracker.closeTracker();
		if (mEditor != null) {
			mEditor.close();
		}
	}

	/**
	 * Synchronized because messages may arrive on more than one thread, and the current blocks are
	 * shared state. Example: word with project Thesis at 1000, then firefox with no project at
	 * 2000, which is classified to unknown. The first resource block ends at 2000, the word block
	 * ends and a firefox block starts, and the Thesis block ends while an unknown one starts.
	 */
	private synchronized void compose(WindowFocusMessage message) throws Exception {
		String project = message.getProject();
		if (project != null) {
			mClassifier.teachMatch(project, message.getWindowTitle());
		} else {
			project = mClassifier.classifyToCategory(message.getWindowTitle());
		}

		// Each resource block ends at the date of the next focus message.
		if (mResourceBlock != null) {
			mResourceBlock.setEndDate(message.getDate());
		}
		if (mApplicationBlock == null || !mApplicationBlock.getApplicationName().equals(message.getApplicationName())) {
			if (mApplicationBlock != null) {
				mApplicationBlock.setEndDate(message.getDate());
			}
			mApplicationBlock = new ApplicationBlock(mEditor, message.getApplicationName(), message.getDate());
		}
		// project is not null here: it is either the named project or the classifier's result,
		// which falls back to unknown.
		if (mProjectBlock == null || !mProjectBlock.getProject().equals(project)) {
			if (mProjectBlock != null) {
				mProjectBlock.setEndDate(message.getDate());
			}
			mProjectBlock = new ProjectBlock(mEditor, message.getDate(), project);
		}
		// Every message gets a new resource block, which is added to both current blocks whether
		// they are new or carried over.
		mResourceBlock = new ResourceBlock(mEditor, project, message.getWindowTitle(), message.getDate(), message.getPath());
		mApplicationBlock.addResourceBlock(mResourceBlock);
		mProjectBlock.addResourceBlock(mResourceBlock);
	}
}
