package ist.palcom.services.saturimeter;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The serial line of a pulse oximeter: the device file named by the setting palcom.serial
 * (default /dev/ttyS0), already set up for reading (e.g. stty raw). The oximeter sends one
 * reading a line, SpO2 and heart rate separated by blanks ("97 72"). A reader thread keeps the
 * newest line, so a read never blocks the device's scheduler.
 */
public class SerialLine implements Runnable
{
	private FileInputStream	port;
	private String			line;
	private long			lineTime;
	private String[]		reading;
	private long			timestamp;

	public SerialLine()
	{
		Thread reader = new Thread(this, "SerialLine");
		reader.setDaemon(true);
		reader.start();
	}

	public void run()
	{
		String name = System.getProperty("palcom.serial", "/dev/ttyS0");
		try
		{
			port = new FileInputStream(name);
			BufferedReader in = new BufferedReader(new InputStreamReader(port));
			for (String l; (l = in.readLine()) != null;)
				synchronized (this)
				{
					line = l;
					lineTime = System.currentTimeMillis();
				}
		}
		catch (IOException e)
		{
			System.out.println("Serial line " + name + ": " + e);
		}
	}

	/**
	 * Takes the newest reading that arrived since the last call. False when none did or it is not
	 * two values; the previous reading then stays.
	 */
	public synchronized boolean readCommand()
	{
		String[] values = line == null ? new String[0] : line.trim().split("\\s+");
		line = null;
		if (values.length < 2)
			return false;
		reading = values;
		timestamp = lineTime;
		return true;
	}

	/**
	 * The SpO2 of the last reading; NullPointerException before the first one.
	 */
	public synchronized String getSPO2()
	{
		return reading[0];
	}

	public synchronized String getHeartrate()
	{
		return reading[1];
	}

	/**
	 * When the last reading arrived, in milliseconds since 1970.
	 */
	public synchronized long getTimestamp()
	{
		return timestamp;
	}

	public void closePort() throws IOException
	{
		if (port != null)
			port.close();
	}
}
