package ist.palcom.services;

/**
 * Tests a service; the text returned is published as the self test result.
 */
public interface SelfTester {
	String doSelfTest();
}
