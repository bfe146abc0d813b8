package ist.palcom.device;

import ist.palcom.mal.MediaManager;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.resource.descriptor.PRDDevice;
import ist.palcom.resource.descriptor.URN;

import java.io.IOException;

/**
 * A device: one scheduler and one context. run() starts it and keeps it serving until stop();
 * subclasses add their services in initDevice and stop them in stopDevice, each calling super.
 */
public abstract class AbstractDevice implements Runnable {
	protected DeviceContext context;
	private final PalcomScheduler scheduler = new PalcomScheduler();
	private final LifeThread lifeThread = new LifeThread();

	public AbstractDevice(URN deviceURN) {
		context = createDeviceContext(deviceURN, scheduler);
	}

	protected abstract DeviceContext createDeviceContext(URN deviceURN, PalcomScheduler scheduler);

	/** Starts discovery: the device announces itself and answers and asks for descriptions. */
	protected void initDevice() throws IOException {
		context.getDiscoveryManager().start();
		context.getResourceManager2().start();
	}

	protected void stopDevice() throws IOException {
		context.getResourceManager2().stop();
		context.getDiscoveryManager().stop();
		context.getConnectionsManager().stop();
	}

	/** Returns when the device has stopped. */
	public void run() {
		scheduler.scheduleThread(lifeThread);
		scheduler.run();
	}

	/** May be called from any Java thread; the device stops in its own scheduler. */
	public void stop() {
		lifeThread.putEvent(new Event());
	}

	public void setName(String name) {
		context.getDeviceInfo().setName(name);
	}

	public String getName() {
		return context.getDeviceInfo().getName();
	}

	public DeviceContext getDeviceContext() {
		return context;
	}

	public PRDDevice getDeviceInfo() {
		return context.getDeviceInfo();
	}

	/** Puts the event from any Java thread. */
	public void safePutEvent(Event event, PalcomThread receiver) {
		receiver.putEvent(event);
	}

	/** Initialises the device, then waits for stop(): stops it, sends a heart attack and ends the scheduler. */
	private class LifeThread extends PalcomPriorityThread {
		public void run() {
			try {
				initDevice();
				waitEvent();
				stopDevice();
			} catch (IOException e) {
				e.printStackTrace();
			}
			MediaManager mediaManager = context.getMediaManager();
			mediaManager.sendHeartAttack();
			mediaManager.stop();
			// The communication threads now send the heart attack and close.
			this.yield();
			scheduler.stop();
		}
	}
}
