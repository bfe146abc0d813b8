package ist.palcom.services.tilessimulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ist.palcom.services.tilessimulator.games.puzzle.ConnectivityModel;
import ist.palcom.services.tilessimulator.games.puzzle.PuzzleGame.GameOption;

import java.util.EnumSet;

import org.junit.Test;

/**
 * The puzzle's rules as PuzzleGame applies them: the goal remembered at the assembler's touch
 * leaves the assembler out, and the LED strings light the sides that match it.
 */
public class ConnectivityModelTest {
	@Test
	public void testGoalLeavesTheAssemblerOutAndSidesMatchIt() {
		ConnectivityModel current = new ConnectivityModel("a1 asm - b2");
		current.setIgnore("asm");
		ConnectivityModel goal = current.transformToGoal();
		assertEquals("a1 - - b2", goal.toString());
		assertEquals("1001", goal.getGlobalHappyString());
		assertTrue(current.equals(goal));

		current.set(1, null);
		assertTrue("the assembler's side counts as free", current.equals(goal));
		current.set(3, "c3");
		assertFalse(current.equals(goal));
		assertEquals("1000", current.getSideHappyString(goal, EnumSet.noneOf(GameOption.class)));
		assertEquals("1110", current.getSideHappyString(goal, EnumSet.of(GameOption.SIDE_HAPPY_NULL_ON)));
		current.set(1, "asm");
		current.set(3, "b2");
		assertTrue(current.equals(goal));
	}
}
