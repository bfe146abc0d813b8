package ist.palcom.device;

/** How the tests run a device: on a daemon thread of its own, so that a test's JVM can end without stopping it. */
public class DeviceThreads {
	public static void start(Runnable device) {
		Thread t = new Thread(device);
		t.setDaemon(true);
		t.start();
	}
}
