package at.ixdavan.knowcenter.knowself.server.blockcomposer;

import at.ixdavan.knowcenter.knowse.api.Message;

import java.util.Date;

/**
 * The moment a window got the focus: the application, the window title, the document's path and,
 * when the user named one, the project.
 */
public class WindowFocusMessage implements Message {

	private final Date mDate;
	private final String mApplicationName;
	private final String mWindowTitle;
	private final String mPath;
	private final String mProject;

	/**
	 * @param project the project the user named, or null to have the window title classified
	 */
	public WindowFocusMessage(Date date, String applicationName, String windowTitle, String path, String project) {
		mDate = date;
		mApplicationName = applicationName;
		mWindowTitle = windowTitle;
		mPath = path;
		mProject = project;
	}

	public String getTopic() {
		return WindowFocusMessage.class.getSimpleName();
	}

	public Date getDate() {
		return mDate;
	}

	public String getApplicationName() {
		return mApplicationName;
	}

	public String getWindowTitle() {
		return mWindowTitle;
	}

	public String getPath() {
		return mPath;
	}

	public String getProject() {
		return mProject;
	}
}
