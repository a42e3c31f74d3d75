package kcuico;

/**
 * The uico concept ApplicationDidGetFocus: the event of an application getting the focus.
 */
public interface ApplicationDidGetFocus extends Event {
	Screenshot getHasScreenshot();

	Thumbnail getHasThumbnail();
}
