/*
 * Notification interface with a send variant and a post variant.
 */
package at.ixdavan.knowcenter.knowse.api;

public interface Notificator {
	<T> void send(T notification);

	<T> void post(T notification);
}
