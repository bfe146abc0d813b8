package ist.palcom.services.incubator.display;

import ist.palcom.device.AbstractDevice;
import ist.palcom.device.OutEventListener;
import ist.palcom.palcomthreads.Event;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.simulated.device.AbstractSimulatedDeviceGUI;

import java.awt.FlowLayout;
import java.io.IOException;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * Simulated UI for the display device.
 */
public class DisplayDeviceGUI extends AbstractSimulatedDeviceGUI implements OutEventListener
{
	/**
	 * The order on screen is digit 0, digit 1, comma, digit 2. With a decimal part there are two
	 * integer digits and one decimal digit. Without one there are three integer digits.
	 */
	private static final int				NUMBER_OF_DIGITS	= 3;	// Number
																	// of digits
																	// on the
																	// GUI
	private JLabel[]						digitLabels;
	private JLabel							commaLabel;
	private ImageIcon						blankIcon			= new ImageIcon(getClass().getResource("blankNumber.png"));
	private ImageIcon[]						digitIcons			= new ImageIcon[10];
	private ImageIcon						commaIcon;

	public DisplayDeviceGUI(URN urn) throws IOException
	{
		super(urn);
		// Load numbers
		for (int i = 0; i < digitIcons.length; i++)
		{
			URL url = getClass().getResource(i + ".png");
			digitIcons[i] = new ImageIcon(url);
		}
		// Load comma
		commaIcon = new ImageIcon(getClass().getResource("comma.png"));
		// Create digit labels
		digitLabels = new JLabel[NUMBER_OF_DIGITS];
		for (int i = 0; i < digitLabels.length; i++)
		{
			digitLabels[i] = new JLabel(blankIcon);
		}
		// Create comma label
		commaLabel = new JLabel(commaIcon);
		// The comma stays hidden until a value with a readable decimal digit arrives.
		commaLabel.setVisible(false);
		// Add labels to window
		getContentPane().add(digitLabels[0]);
		getContentPane().add(digitLabels[1]);
		getContentPane().add(commaLabel);
		getContentPane().add(digitLabels[2]);
		getContentPane().setLayout(new FlowLayout());
		pack();
	}

	protected AbstractDevice createDevice(URN deviceURN)
	{
		AbstractDevice device = new DisplayDevice(deviceURN);
		// Registers this GUI for the ValueEvents that DisplayService emits.
		device.getDeviceContext().getDeviceIO().addOutEventListener(this);
		return device;
	}

	// Use this to handle out events coming from the device
	public void outEventReceived(Event event)
	{
		if (event instanceof ValueEvent)
		{
			ValueEvent valueEvent = (ValueEvent) event;
			showValue(valueEvent.getValue());
		}
	}

	/**
	 * Splits on the first comma, otherwise on the first dot. For example, "12,5" gives "12" and
	 * "5". A null value blanks every digit.
	 */
	private void showValue(String value)
	{
		if (value == null)
		{
			showValue(null, null);
		}
		else
		{
			int index = value.indexOf(",");
			if (index != -1)
			{
				String[] parts = value.split(",", 2);
				showValue(parts[0], parts[1]);
			}
			else
			{
				index = value.indexOf(".");
				if (index != -1)
				{
					String[] parts = value.split("\\.", 2);
					showValue(parts[0], parts[1]);
				}
				else
				{
					showValue(value, null);
				}
			}
		}
	}

	private void showValue(String integer, String decimal)
	{
		int pos; // Position to display the next digit

		// First the comma
		boolean comma = false;
		// Only the first decimal digit is shown, truncated: "37.86" shows 37,8. A non-digit
		// decimal part keeps the comma hidden.
		if (decimal != null && decimal.length() > 0)
		{
			try
			{
				int decimalValue = Integer.valueOf(decimal.substring(0, 1));
				digitLabels[2].setIcon(digitIcons[decimalValue]);
				comma = true;
			}
			catch (NumberFormatException e)
			{
			}
		}
		commaLabel.setVisible(comma);
		if (comma)
		{
			pos = 1; // Digit is showed at position 1
		}
		else
		{
			pos = 2; // Digit is showed at position 2
		}

		// Integer digits, from the last position towards the first
		try
		{
			// Only the lowest digits fit, so 1234 shows as 234. An unparsable integer part, such
			// as the empty part of ",5", draws nothing here, and the fill loop below blanks those
			// positions.
			int integerValue = Integer.valueOf(integer);
			digitLabels[pos].setIcon(digitIcons[Math.abs(integerValue % 10)]);
			integerValue /= 10;
			pos--;

			for (; pos >= 0; pos--)
			{
				// The last digit is always drawn, so 0 shows as "0" rather than as all blanks.
				if (integerValue == 0)
				{
					// No leading zeros
					digitLabels[pos].setIcon(blankIcon);
				}
				else
				{
					digitLabels[pos].setIcon(digitIcons[Math.abs(integerValue % 10)]);
				}
				integerValue /= 10;
			}
		}
		catch (NumberFormatException e)
		{
		}

		// Fill up with blanks
		for (; pos >= 0; pos--)
		{
			digitLabels[pos].setIcon(blankIcon);
		}
		// Re-lays out the window after the icons change.
		pack();
	}

}
