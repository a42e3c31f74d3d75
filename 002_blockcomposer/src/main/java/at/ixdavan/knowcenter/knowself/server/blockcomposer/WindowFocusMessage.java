package at.ixdavan.knowcenter.knowself.server.blockcomposer;

import at.ixdavan.knowcenter.knowse.api.Message;

import java.util.Date;

/**
 * The moment a window got the focus: the application, the window title, the document's path and,
 * when the user named one, the project.
 */
public class WindowFocusMessage implements Message {

	private final Date date;
	private final String applicationName;
	private final String windowTitle;
	private final String path;
	private final String project;

	/**
	 * @param project the project the user named, or null to have the window title classified
	 */
	public WindowFocusMessage(Date date, String applicationName, String windowTitle, String path, String project) {
		this.date = date;
		this.applicationName = applicationName;
		this.windowTitle = windowTitle;
		this.path = path;
		this.project = project;
	}

	public String getTopic() {
		return WindowFocusMessage.class.getSimpleName();
	}

	public Date getDate() {
		return date;
	}

	public String getApplicationName() {
		return applicationName;
	}

	public String getWindowTitle() {
		return windowTitle;
	}

	public String getPath() {
		return path;
	}

	public String getProject() {
		return project;
	}
}
