package ist.palcom.services.tilessimulator.gui;

/**
 * One side (port 0..3) of a tile, named by the tile's IR interface ID; a key of the pool's links.
 */
public class EndPoint {
	final String iid;
	final int port;

	public EndPoint(String iid, int port) {
		this.iid = iid;
		this.port = port;
	}

	public boolean equals(Object o) {
		return o instanceof EndPoint && ((EndPoint) o).iid.equals(iid) && ((EndPoint) o).port == port;
	}

	public int hashCode() {
		return iid.hashCode() * 4 + port;
	}
}
