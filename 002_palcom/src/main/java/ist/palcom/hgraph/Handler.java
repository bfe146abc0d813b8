package ist.palcom.hgraph;

/**
 * Handlers are the components in Functiona nodes which defines the features 
 * belonging to a Functionality. The handlers are defined by implementing classes by overriding
 * the handle(...) operation which defines the implementation of the feature/functionality.
 * 
 *
 */
public interface Handler {
    /**
     * Handle gets invoked by FuncFunc when invoking a Handler.
     * 
     * @param event
     */
    public void handle(HgraphEvent event);

	public String getName();
    /**
	 * @return the description
	 */
	public String getDescription();

	/**
	 * @return the signatures
	 */
	public HandlerSignature[] getSignatures();

    /**
     * d is an indent width in spaces.
     */
    public String toString(int d);
}
