/*
 * Checked exception that only passes a detail message up to Exception.
 */
package app.net.error;

public class ApiException extends Exception {

	private static final long serialVersionUID = -8500822088036526862L;

	public ApiException(String detailMessage) {
		super(detailMessage);
	}
}
