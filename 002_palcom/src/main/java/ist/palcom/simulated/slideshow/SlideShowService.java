/*
 * Composite slide-show service that owns an ImageProvider under the sub-URN "images" and a Control
 * subservice under "ui". Control is described by a ServiceProxy with four in commands and one out
 * command for the slide description. Remote commands reach CommandThread, and GUI buttons reach
 * GUIActionListener. Both call doCommand, which forwards to ImageProvider. ImageProvider calls
 * showSlide back, which publishes the description and updates the embedded Swing panel.
 */
package ist.palcom.simulated.slideshow;

import ist.palcom.device.DeviceContext;
import ist.palcom.discovery.CommandEvent;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.resource.descriptor.Command;
import ist.palcom.resource.descriptor.Group;
import ist.palcom.resource.descriptor.Param;
import ist.palcom.resource.descriptor.ServiceProxy;
import ist.palcom.resource.descriptor.URNLeaf;
import ist.palcom.services.AbstractService;
import ist.palcom.simulated.device.widgets.ScalingImagePanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class SlideShowService extends AbstractService {
	private ImageProvider imageService;
	private ServiceProxy sp;

	private AbstractService control;
	private CommandThread commandThread;
	/**
	 * Built at field initialisation, so it exists before ImageProvider can call showSlide.
	 */
	private SlideShowGUI gui = new SlideShowGUI();

	public SlideShowService(DeviceContext context, URNLeaf urnLeaf) throws IOException {
		super(context, urnLeaf, "Slide show", null, null);
		sp = createServiceProxy("Slide show");
		// Exposes the proxy's commands as the "ui" subservice.
		control = new AbstractService(context, getServiceInfo().getURN().createSubUrn(new URNLeaf("ui")),
				"Control", sp); 

		imageService = new ImageProvider(context, getServiceInfo().getURN().createSubUrn(new URNLeaf("images")),
				"Images", this);
		commandThread = new CommandThread();
		// Remote in commands on the proxy arrive as events on commandThread.
		sp.addInCommandReceiver(commandThread);

		addSubservice(imageService);
		addSubservice(control);
	}

	private ServiceProxy createServiceProxy(String controlName) {
		ServiceProxy sp = new ServiceProxy(controlName);
		// Groups the four in commands play, stop, prev and next.
		Group buttonsGroup = new Group(null);
		sp.addControlItemAndInfo(buttonsGroup);
		buttonsGroup.addControlItemAndInfo(new Command(ImageProvider.COMMAND_PLAY, "in"));
		buttonsGroup.addControlItemAndInfo(new Command(ImageProvider.COMMAND_STOP, "in"));
		buttonsGroup.addControlItemAndInfo(new Command(ImageProvider.COMMAND_PREV, "in"));
		buttonsGroup.addControlItemAndInfo(new Command(ImageProvider.COMMAND_NEXT, "in"));

		// Out command whose parameter starts as empty bytes and is filled by setDescription.
		Command descrCommand = new Command("descriptioncommand", "out");
		sp.addControlItemAndInfo(descrCommand);
		descrCommand.addParamAndInfo(new Param("descriptionparam", "text/plain", "".getBytes()));
		
		return sp;
	}
	
	public void start() throws IOException {
		// ImageProvider.start already shows the first slide, which calls back into showSlide and
		// setDescription.
		imageService.start();
		context.getScheduler().scheduleThread(commandThread);
		control.start();
		super.start();
	}

	public void stop() throws IOException {
		// Stops this service before its subservices and threads.
		super.stop();
		imageService.stop();
		
		commandThread.terminate();
		control.stop();
	}

	/**
	 * Called from ImageProvider
	 */
	void showSlide(Image image, String description) throws IOException {
		// The description is sent out before the embedded panel is updated.
		setDescription(description);
		gui.showSlide(image, description);
	}

	/**
	 * Send the description through the description out command.
	 */
	private void setDescription(String description) {
		// Looked up by id. If the proxy has no such item, the description is only shown locally.
		Command descrCommand = (Command) sp.findItem("descriptioncommand");
		
		if (descrCommand != null) {
			Param descrParam = descrCommand.getParam("descriptionparam");
			// Encoded with the platform default charset.
			descrParam.setData(description.getBytes());
			// Invoking the out command sends the updated parameter.
			descrCommand.invoke();
		}
	}

	private class CommandThread extends PalcomPriorityThread {
		public void run() {
			while (true) {
				// The cast relies on the proxy delivering only CommandEvents.
				CommandEvent event = (CommandEvent) waitEvent();

				Command command = event.getCommand();
				// The id is one of the COMMAND_ constants registered in createServiceProxy.
				String commandID = command.getID();

				doCommand(commandID);
			}
		}
	}

	private void doCommand(String command) {
		// Shared by remote commands and GUI buttons. An IOException from loading a slide is
		// reported here.
		try {
			// This may run on the command thread or the Swing event thread, and ImageProvider's
			// monitor orders the two.
			imageService.doCommand(command);

		} catch (IOException e) {
			// Printed so that neither calling thread stops.
			e.printStackTrace();
		}
	}

	JComponent getGUI() {
		return gui;
	}

	private class SlideShowGUI extends JPanel {
		private ScalingImagePanel imagePanel;
		private JLabel descriptionLabel;
		private JButton playButton;
		private JButton stopButton;
		private JButton prevButton;
		private JButton nextButton;

		SlideShowGUI() {
			ActionListener actionListener = new GUIActionListener();

			JPanel slideShowPanel = new JPanel();
			// Added to the outer panel under JPanel's default flow layout.
			SlideShowGUI.this.add(slideShowPanel);
			slideShowPanel.setLayout(new BorderLayout());

			imagePanel = new ScalingImagePanel();
			// Keeps the embedded panel small enough for the laptop's screen area.
			imagePanel.setPreferredSize(new Dimension(100, 165));
			imagePanel.setBackground(Color.white);
			slideShowPanel.add(imagePanel, BorderLayout.CENTER);

			JPanel bottomPanel = new JPanel();
			slideShowPanel.add(bottomPanel, BorderLayout.SOUTH);

			playButton = new JButton("Play");
			playButton.setBackground(Color.white);
			bottomPanel.add(playButton);
			playButton.addActionListener(actionListener);

			stopButton = new JButton("Stop");
			stopButton.setBackground(Color.white);
			bottomPanel.add(stopButton);
			stopButton.addActionListener(actionListener);

			prevButton = new JButton("Prev");
			prevButton.setBackground(Color.white);
			bottomPanel.add(prevButton);
			prevButton.addActionListener(actionListener);

			nextButton = new JButton("Next");
			nextButton.setBackground(Color.white);
			bottomPanel.add(nextButton);
			nextButton.addActionListener(actionListener);

			descriptionLabel = new JLabel();
			descriptionLabel.setAlignmentX(0.5f);
			descriptionLabel.setVerticalTextPosition(SwingConstants.BOTTOM);
			descriptionLabel.setHorizontalTextPosition(SwingConstants.CENTER);
		}

		/**
		 * Called from whichever thread loaded the slide.
		 */
		void showSlide(Image image, String description) {
			imagePanel.setImage(image);
			imagePanel.repaint();
			descriptionLabel.setText(description);
		}

		private class GUIActionListener implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				// Buttons are matched by identity against the event source.
				if (e.getSource() == playButton) {
					doCommand(ImageProvider.COMMAND_PLAY);
				} else if (e.getSource() == stopButton) {
					doCommand(ImageProvider.COMMAND_STOP);
				} else if (e.getSource() == prevButton) {
					doCommand(ImageProvider.COMMAND_PREV);
				} else if (e.getSource() == nextButton) {
					doCommand(ImageProvider.COMMAND_NEXT);
				}
			}
		}
	}
}
