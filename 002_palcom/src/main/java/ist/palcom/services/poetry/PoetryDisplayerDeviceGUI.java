package ist.palcom.services.poetry;

import ist.palcom.device.AbstractDevice;
import ist.palcom.device.IDeviceIO;
import ist.palcom.device.OutEventListener;
import ist.palcom.palcomthreads.Event;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.simulated.device.AbstractSimulatedDeviceGUI;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.text.BadLocationException;

/**
 * GUI for a simple device that shows a small screen together with volume
 * controls.
 * @see PoetryDisplayerDevice
 */
public class PoetryDisplayerDeviceGUI extends AbstractSimulatedDeviceGUI implements OutEventListener {
	/** Area for the text displayed in the emulated screen */
	private JTextArea area;
	/** 'Mute' button */
	private JButton muteButton;
	/** 'Volume down' button */
	private JButton volumeDownButton;
	/** 'Volume up' button */
	private JButton volumeUpButton;
	
	/**
	 * Creates a new Poetry Displayer device GUI with the given URN.
	 * @param deviceURN this device's URN
	 * @throws IOException 
	 */
	public PoetryDisplayerDeviceGUI(URN deviceURN) throws IOException {
		super(deviceURN);

		getContentPane().setLayout(new BorderLayout());
		
		ActionListener actionListener = new GUIActionListener();

		JPanel areaPanel = new JPanel();
		areaPanel.setLayout(new GridLayout(1, 1));
		getContentPane().add(areaPanel, BorderLayout.CENTER);
		area = new JTextArea();
		area.setLineWrap(true);
		area.setWrapStyleWord(true);
		// With wrapping on and no horizontal scrollbar, long lines break at word boundaries and
		// only vertical scrolling is needed.
		JScrollPane scrollPane = new JScrollPane(area, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		areaPanel.add(scrollPane);
		// pack() uses this preferred size, giving a 300 by 300 text area.
		areaPanel.setPreferredSize(new Dimension(300, 300));

		JPanel buttonsPanel = new JPanel();
		getContentPane().add(buttonsPanel, BorderLayout.SOUTH);

		muteButton = new JButton("Mute");
		buttonsPanel.add(muteButton);
		muteButton.addActionListener(actionListener);
		volumeDownButton = new JButton("Volume down");
		buttonsPanel.add(volumeDownButton);
		volumeDownButton.addActionListener(actionListener);
		volumeUpButton = new JButton("Volume up");
		buttonsPanel.add(volumeUpButton);
		volumeUpButton.addActionListener(actionListener);

		pack();

	}

	
	/**
	 * Creates and starts a new device. The newly created device must be an instance
	 * of {@link PoetryDisplayerDevice}.
	 * @see ist.palcom.simulated.device.AbstractSimulatedDeviceGUI#createDevice(URN)
	 */
	protected AbstractDevice createDevice(URN deviceURN) {
		AbstractDevice device = new PoetryDisplayerDevice(deviceURN, this);
		// This listener receives every out-event of the device. outEventReceived keeps only
		// TextLineEvents, the ones DisplayerCustomer puts out.
		device.getDeviceContext().getDeviceIO().addOutEventListener(this);
		return device;
	}

	
	/**
	 * Listens to events in the GUI and reflects them in the device.
	 */
	private class GUIActionListener implements ActionListener {
		
		public void actionPerformed(ActionEvent e) {
			IDeviceIO io = getDevice().getDeviceContext().getDeviceIO();
			if (e.getSource() == muteButton) {
				// Buttons do not change the displayer directly. They inject CommandIDEvents that
				// DisplayerControlProvider resolves and invokes, so a press follows the same path
				// as a remote command.
				io.putInEvent(new CommandIDEvent(DisplayerCustomer.COMMAND_MUTE));
			}
			else if (e.getSource() == volumeDownButton) {
				io.putInEvent(new CommandIDEvent(DisplayerCustomer.COMMAND_VOLUME_DOWN));
			}
			else if (e.getSource() == volumeUpButton) {
				io.putInEvent(new CommandIDEvent(DisplayerCustomer.COMMAND_VOLUME_UP));
			}
		}
	}
	

	/**
	 * Listens to output events sent by the device, and displays text lines
	 * in a {@link TextLineEvent} in the screen.
	 * @see ist.palcom.device.OutEventListener#outEventReceived(Event)
	 */
	public void outEventReceived(Event event) {
		if (event instanceof TextLineEvent) {
			TextLineEvent lineEvent = (TextLineEvent)event;
			String text = lineEvent.getLine();
			// No newline is added here. Each line break comes from the CRLF already in the text.
			area.append(text);

			// Scroll to the end
			try {
	            // The end offset of the last line is the end of the document. Moving the caret
	            // there scrolls the view down to the newest text. JTextArea always reports at
	            // least one line, so the index is never negative.
	            int pos = area.getLineEndOffset(area.getLineCount() - 1);
	            area.setCaretPosition(pos);
	        }
			catch (BadLocationException e) {
		        e.printStackTrace();
			}
		}
	}


}
