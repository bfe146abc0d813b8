/*
 * Swing frame with one label whose text and icon switch between an OK state and a warning state.
 * It is built already visible in the OK state. alert may be called from any thread because it
 * defers setMessage to the event dispatch thread with invokeLater.
 */
package ist.palcom.services.incubator.alarm;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

@SuppressWarnings("serial")
public class AlarmWindow extends JFrame
{

	private static final String	NOT_IN_ALARM	= "Parameters are OK!";

	JLabel						message;
	Icon						info			= new ImageIcon(getClass().getResource("/ist/palcom/incubator/alarm/icons/info.png"));
	Icon						warn			= new ImageIcon(getClass().getResource("/ist/palcom/incubator/alarm/icons/warning.png"));

	public AlarmWindow()
	{
		message = new JLabel(NOT_IN_ALARM, info, JLabel.CENTER);
		JPanel panel = new JPanel();
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		panel.add(message);
		add(panel);
		setTitle("Incubator Alarm");
		pack();
		setVisible(true);
	}

	private void setMessage(String message)
	{
		// Only the exact empty string resets the label; any other text, even a single space, is
		// shown with the warning icon.
		if ("".equals(message))
		{
			this.message.setText(NOT_IN_ALARM);
			this.message.setIcon(info);
		}
		else
		{
			this.message.setText(message);
			this.message.setIcon(warn);
		}
		// Resizes the frame so that a longer or shorter message fits.
		pack();
	}

	public void alert(String message)
	{
		// The anonymous Runnable can only capture a final local, so the parameter is copied here.
		final String msg = message;
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				setMessage(msg);
			}
		});
	}

}
