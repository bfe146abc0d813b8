/*
 * Builds and shows the agent's Swing window in its constructor: the status labels and a reload
 * button across the top, then the local and remote service lists side by side above the sent and
 * received message lists. The list models and labels are package-visible so that GuiUpdater, in
 * the same package, can fill them. The button is the only user action, and it goes back to the
 * agent through the GuiUEHandler.
 */
package ist.palcom.services.communication.rascal.gui;

import ist.palcom.resource.descriptor.PRDDevice;
import ist.palcom.services.communication.rascal.core.RascalDevice;
import ist.palcom.services.communication.rascal.core.userevent.ReloadPoliciesUE;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The agent's window: the services of its own device and of the devices it found, the messages
 * sent and received, and whether its media are connected. GuiUpdater fills the lists.
 */
public class MainWindow {
    DefaultListModel localServices = new DefaultListModel();
    DefaultListModel remoteServices = new DefaultListModel();
    DefaultListModel sentMessages = new DefaultListModel();
    DefaultListModel receivedMessages = new DefaultListModel();
    /**
     * Start as not connected; GuiUpdater later rewrites them with the same prefixes.
     */
    JLabel infrastructure = new JLabel("Infrastructure: not connected");
    JLabel adHoc = new JLabel("Ad hoc: not connected");
    private JFrame frame;

    public MainWindow(RascalDevice myPalcomDevice, GuiUEHandler handler) {
        PRDDevice info = myPalcomDevice.getInfo();
        // The title is read once from the device's info and is not changed afterwards.
        frame = new JFrame("RASCAL agent - " + info.getName() + " (" + info.getURN() + ")");
        JButton reload = new JButton("Reload policies");
        // Each click hands a fresh ReloadPoliciesUE to the handler, on the Swing event thread.
        reload.addActionListener(e -> handler.handleUE(new ReloadPoliciesUE()));
        JPanel state = new JPanel();
        state.add(infrastructure);
        state.add(adHoc);
        state.add(reload);
        JPanel services = new JPanel(new GridLayout(1, 2));
        services.add(titled("Local services", new JList(localServices)));
        services.add(titled("Remote devices and services", new JList(remoteServices)));
        JPanel messages = new JPanel(new GridLayout(2, 1));
        messages.add(titled("Messages sent", new JList(sentMessages)));
        messages.add(titled("Messages received", new JList(receivedMessages)));
        JPanel content = new JPanel(new GridLayout(2, 1));
        content.add(services);
        content.add(messages);
        frame.getContentPane().add(state, BorderLayout.NORTH);
        frame.getContentPane().add(content, BorderLayout.CENTER);
        // Closing the window by hand ends the whole JVM, not just this agent.
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setSize(900, 600);
        frame.setVisible(true);
    }

    public void takeDownGui() {
        // Releases the frame without exiting the JVM.
        frame.dispose();
    }

    private static JComponent titled(String title, JComponent component) {
        // Wraps the component in a scroll pane so that long lists can scroll, and titles the
        // pane's border.
        JScrollPane pane = new JScrollPane(component);
        pane.setBorder(BorderFactory.createTitledBorder(title));
        return pane;
    }
}
