package ist.palcom.services.incubator.alarm;

import static ist.palcom.services.RemoteCustomer.start;
import static ist.palcom.services.RemoteCustomer.unique;
import static ist.palcom.services.RemoteCustomer.until;
import static org.junit.Assert.assertEquals;

import ist.palcom.resource.descriptor.ServiceProxy;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.services.RemoteCustomer;
import ist.palcom.services.incubator.control.IncubatorControllerDevice;

import org.junit.After;
import org.junit.Test;

/** The incubator alarm window (needs a display: Xvfb) and the controller that feeds it. */
public class IncubatorTest {
	private final RemoteCustomer customer = start(new RemoteCustomer());
	private final URN urn = new URN(unique("incubator"));

	@After
	public void stopDevices() {
		customer.stopAll();
	}

	@Test
	public void alarmWindowShowsTheMessageAndEmptyRestoresOK() throws InterruptedException {
		IncubatorAlarmDevice device = new IncubatorAlarmDevice(urn);
		ServiceProxy sp = customer.connect(device, "IncubatorAlarmService");
		AlarmWindow window = device.alarmWindow;
		customer.invoke(sp, "alarmIn", "MESSAGE", "Temperature 41");
		until(() -> "Temperature 41".equals(window.message.getText()) && window.message.getIcon() == window.warn);
		customer.invoke(sp, "alarmIn", "MESSAGE", "");
		until(() -> "Parameters are OK!".equals(window.message.getText()) && window.message.getIcon() == window.info);
		window.dispose();
	}

	@Test
	public void controllerAlarmsFrom40DegreesAndDropsNonIntegers() throws InterruptedException {
		ServiceProxy sp = customer.connect(new IncubatorControllerDevice(urn), "controller");
		customer.invoke(sp, "control", "TEMPERATURE", "39");
		assertEquals("alarmOut ", customer.next(sp));
		customer.invoke(sp, "control", "TEMPERATURE", "40");
		assertEquals("alarmOut The child is gone!", customer.next(sp));
		// 38.5 is no integer and sends nothing, so the next out-command is the one for 39
		customer.invoke(sp, "control", "TEMPERATURE", "38.5");
		customer.invoke(sp, "control", "TEMPERATURE", "39");
		assertEquals("alarmOut ", customer.next(sp));
	}
}
