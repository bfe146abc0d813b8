/*
 * A SelfTester whose published result is always one fixed success text.
 */
package ist.palcom.services;

/**
 * Performs no tests.
 */
public class DefaultSelfTester implements SelfTester {
	public String doSelfTest() {
		return "OK (no tests)";
	}
}
