package ist.palcom.services.poetry;

import ist.palcom.device.AbstractDevice;
import ist.palcom.device.IDeviceIO;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.simulated.device.AbstractSimulatedDeviceGUI;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JButton;

/**
 * GUI for a simple device that shows a text generator's device controls.
 * @see PoetryGeneratorDevice
 */
public class PoetryGeneratorDeviceGUI extends AbstractSimulatedDeviceGUI {
	/** 'Play' button */
	private JButton playButton;
	/** 'Stop' button */
	private JButton stopButton;
	
	/**
	 * Creates a new Poetry Generator device GUI with the given URN.
	 * @param deviceURN this device's URN
	 * @throws IOException 
	 */
	public PoetryGeneratorDeviceGUI(URN deviceURN) throws IOException {
		super(deviceURN);
		// The window stays at the size pack() computes for the two buttons.
		setResizable(false);

		getContentPane().setLayout(new FlowLayout());
		
		ActionListener actionListener = new GUIActionListener();

		playButton = new JButton("Play");
		getContentPane().add(playButton);
		playButton.addActionListener(actionListener);
		stopButton = new JButton("Stop");
		getContentPane().add(stopButton);
		stopButton.addActionListener(actionListener);

		pack();

	}

	
	/**
	 * Creates and starts a new device. The newly created device must be an instance
	 * of {@link PoetryGeneratorDevice}.
	 * @see ist.palcom.simulated.device.AbstractSimulatedDeviceGUI#createDevice(URN)
	 */
	protected AbstractDevice createDevice(URN deviceURN) {
		// No out-event listener is registered, unlike the displayer GUI, because this GUI shows
		// nothing the device puts out.
		return new PoetryGeneratorDevice(deviceURN);
	}
	
	
	/**
	 * Listens to events in the GUI and reflects them in the device.
	 */
	private class GUIActionListener implements ActionListener {
		
		public void actionPerformed(ActionEvent e) {
			IDeviceIO io = getDevice().getDeviceContext().getDeviceIO();
			// Buttons inject CommandIDEvents that GeneratorControlProvider resolves and invokes,
			// reaching PoetryProvider's CommandThread like a remote command.
			if (e.getSource() == playButton) {
				io.putInEvent(new CommandIDEvent(PoetryProvider.COMMAND_PLAY));
			}
			else if (e.getSource() == stopButton) {
				io.putInEvent(new CommandIDEvent(PoetryProvider.COMMAND_STOP));
			}
		}
	}
	
}
