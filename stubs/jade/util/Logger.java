// Stand-in for jade.util.Logger of the JADE agent platform, which no registry serves.
package jade.util;

import java.util.logging.Level;

/**
 * A named logger writing through java.util.logging.
 */
public class Logger {
	public static final Level SEVERE = Level.SEVERE;
	public static final Level INFO = Level.INFO;
	public static final Level FINE = Level.FINE;

	private final java.util.logging.Logger logger;

	private Logger(String name) {
		logger = java.util.logging.Logger.getLogger(name);
	}

	public static Logger getMyLogger(String name) {
		return new Logger(name);
	}

	public void log(Level level, String message) {
		logger.log(level, message);
	}
}
