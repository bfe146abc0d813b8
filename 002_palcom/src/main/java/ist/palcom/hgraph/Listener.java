package ist.palcom.hgraph;

/**
 * Listener.
 *
 * Interface for listeners/observers of asynchronous hgraph commands.
 */
public interface Listener {

    /**
     * Returns the name of the listener.
     * @return a String containing the name of the listener.
     */
    public String getName();

    /**
     * Returns a description of the listener.
     * @return a String containing the description of the listener.
     */
    public String getDescription();

    /**
     * Processes an event and terminates the response, provides a Value and the Command
     * that resulted in the return.
     * @param command a String command which justified the termination and execution of this method.
     * @param value a Value instance which contains a String description bound to some object instance.
     *
     */
    public default void trigger(String command, Value value){
        trigger(command, value, null);
    }

    /**
     * As trigger(String, Value), for the caller at callerPath. An implementer overrides one of
     * the two; each one's default calls the other.
     */
    public default void trigger(String command, Value value, Path callerPath){
        trigger(command, value);
    }

    /**
     * Returns the return path of the listener.
     * @return a Path instance.
     */
    public Path getReturnPath();
}
