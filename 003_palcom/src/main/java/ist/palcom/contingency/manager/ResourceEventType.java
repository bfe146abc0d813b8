package ist.palcom.contingency.manager;

/**
 * Kinds of change a listener registers for through registerResourceListener.
 */
public enum ResourceEventType {
	/**
	 * Generated when the corresponding resource has been found.
	 */
	UP,
	/**
	 * Generated when the corresponding resource has been removed from the resource directory.
	 */
	DOWN
}
