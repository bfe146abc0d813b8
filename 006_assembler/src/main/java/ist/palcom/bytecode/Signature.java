package ist.palcom.bytecode;

public class Signature {
	/**
	 * One argument per colon: "at:put:" takes 2, "foo" none; binary selectors carry a trailing
	 * colon ("+:"), so they take 1.
	 */
	public static int get_number_of_arguments(String selector) {
		int n = 0;
		for (int i = 0; i < selector.length(); i++)
			if (selector.charAt(i) == ':') n++;
		return n;
	}
}
