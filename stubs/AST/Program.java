package AST;

import java.util.Arrays;

/**
 * Stand-in for the root node of the Java compiler front end that AST.CodeGeneration belongs to (not
 * part of this project). The front end keeps its command-line options there; here they come from the
 * system property AST.options, blank-separated (e.g. -DAST.options=-legacy).
 */
public class Program {
	public static boolean hasOption(String option) {
		return Arrays.asList(System.getProperty("AST.options", "").split(" ")).contains(option);
	}
}
