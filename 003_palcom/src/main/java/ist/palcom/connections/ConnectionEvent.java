/*
 * Pairs a connection with its state in one event object; both fields are set once by the
 * constructor and only read after that.
 */
package ist.palcom.connections;

import ist.palcom.palcomthreads.Event;

/**
 * Tells that a connection was opened or closed.
 */
public class ConnectionEvent extends Event {
	private final Connection connection;
	/**
	 * True when the connection was opened, false when it was closed.
	 */
	private final boolean connected;

	public ConnectionEvent(Connection connection, boolean connected) {
		this.connection = connection;
		this.connected = connected;
	}

	public Connection getConnection() {
		return connection;
	}

	public boolean isConnected() {
		return connected;
	}
}
