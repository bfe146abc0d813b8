package ist.palcom.base;

import static org.junit.Assert.assertEquals;

import ist.palcom.base.networking.UDPNetworkInterface;

import java.util.ArrayList;

import org.junit.Test;

public class LoopbackSettingTest {
	/** With palcom.loopback (set by surefire) the runtime sees only the loopback interface. */
	@Test
	public void testOnlyLoopbackInterface() {
		ArrayList interfaces = System.getNetworkInterfaces("udp");
		assertEquals(1, interfaces.size());
		assertEquals("127.0.0.1", ((UDPNetworkInterface) interfaces.get(0)).getHostAddress());
	}
}
