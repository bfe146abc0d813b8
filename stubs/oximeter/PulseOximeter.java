package oximeter;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Random;

/**
 * Stands in for the serial pulse oximeter that ist.palcom.services.saturimeter.SerialLine reads
 * (no such device here). It writes one reading a second, "SpO2 heart-rate", to the serial line
 * given, e.g. a named pipe made with mkfifo. Args: line [spo2 rate]; without the two values it
 * sends random ones (SpO2 95-99, rate 65-79).
 */
public class PulseOximeter
{
	public static void main(String[] args) throws Exception
	{
		PrintStream line = new PrintStream(new FileOutputStream(args[0]), true);
		Random random = new Random();
		while (!line.checkError())
		{
			String reading = args.length > 2 ? args[1] + " " + args[2] : (95 + random.nextInt(5)) + " " + (65 + random.nextInt(15));
			line.println(reading);
			System.out.println("Oximeter reading: " + reading);
			Thread.sleep(1000);
		}
	}
}
