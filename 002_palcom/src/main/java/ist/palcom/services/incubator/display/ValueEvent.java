package ist.palcom.services.incubator.display;

import ist.palcom.palcomthreads.Event;

/**
 * A value to show: DisplayService puts it on the device's DeviceIO, where DisplayDeviceGUI reads it.
 */
public class ValueEvent extends Event
{
	private String	value;

	public ValueEvent(String value)
	{
		this.value = value;
	}

	public String getValue()
	{
		return value;
	}
}
