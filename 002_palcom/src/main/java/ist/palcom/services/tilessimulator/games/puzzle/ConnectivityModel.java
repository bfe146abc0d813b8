package ist.palcom.services.tilessimulator.games.puzzle;

import java.util.Set;

/**
 * The neighbours of a tile's four sides (ports 0..3), by IR interface ID. As text (the sides of
 * connectivityUpdated) it is the four IDs separated by spaces, "-" for a free side; a side whose
 * neighbour is the ignored ID counts as free. The LED strings (sideHappy, globalHappy) have one
 * character per side, '1' for a lit LED.
 */
public class ConnectivityModel {
	private static final String FREE = "-";
	private final String[] sides = {FREE, FREE, FREE, FREE};
	private String ignore;

	/**
	 * @param sides the text form, null for four free sides
	 */
	public ConnectivityModel(String sides) {
		if (sides != null) {
			set(sides);
		}
	}

	public void set(String update) {
		String[] s = update.split(" ");
		for (int i = 0; i < sides.length; i++) {
			sides[i] = s[i];
		}
	}

	/**
	 * @param iid the new neighbour of the side, null if it is free
	 */
	public void set(int port, String iid) {
		sides[port] = iid == null ? FREE : iid;
	}

	public void setIgnore(String iid) {
		ignore = iid;
	}

	private String side(int i) {
		return sides[i].equals(ignore) ? FREE : sides[i];
	}

	/**
	 * @return the sides as they are, without the ignored neighbour
	 */
	public ConnectivityModel transformToGoal() {
		return new ConnectivityModel(toString());
	}

	/**
	 * A side is lit when it has the goal's neighbour; with SIDE_HAPPY_NULL_ON also when the goal
	 * leaves it free.
	 */
	public String getSideHappyString(ConnectivityModel goal, Set<PuzzleGame.GameOption> options) {
		boolean nullOn = options.contains(PuzzleGame.GameOption.SIDE_HAPPY_NULL_ON);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < sides.length; i++) {
			String g = goal.side(i);
			s.append(g.equals(FREE) ? (nullOn ? '1' : '0') : (g.equals(side(i)) ? '1' : '0'));
		}
		return s.toString();
	}

	/**
	 * Every side that has a neighbour is lit.
	 */
	public String getGlobalHappyString() {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < sides.length; i++) {
			s.append(side(i).equals(FREE) ? '0' : '1');
		}
		return s.toString();
	}

	public boolean equals(Object o) {
		return o instanceof ConnectivityModel && toString().equals(o.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}

	public String toString() {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < sides.length; i++) {
			s.append(i == 0 ? "" : " ").append(side(i));
		}
		return s.toString();
	}
}
