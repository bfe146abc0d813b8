package ist.palcom.debugging;

/**
 * Receives the debug lines the middleware hands to DebugDispatcher.
 */
public interface DebugListener {
	void debug(String line);
}
