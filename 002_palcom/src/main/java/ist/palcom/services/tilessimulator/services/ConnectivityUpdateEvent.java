package ist.palcom.services.tilessimulator.services;

import ist.palcom.palcomthreads.Event;

/**
 * The neighbour on one side (port 0..3) of a tile changed.
 */
public class ConnectivityUpdateEvent extends Event {
	private final int port;
	private final String newConnection;

	/**
	 * @param newConnection the IR interface ID of the new neighbour, null if the side is free
	 */
	public ConnectivityUpdateEvent(int port, String newConnection) {
		this.port = port;
		this.newConnection = newConnection;
	}

	public int getPort() {
		return port;
	}

	public String getNewConnection() {
		return newConnection;
	}
}
