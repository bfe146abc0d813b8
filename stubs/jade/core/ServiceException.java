// Stand-in for jade.core.ServiceException of the JADE agent platform, which no registry serves.
package jade.core;

/**
 * Thrown when a platform service is not available.
 */
public class ServiceException extends Exception {
	public ServiceException(String message) {
		super(message);
	}
}
