package ist.palcom.services.communication.rascal.gui;

import ist.palcom.mal.Message;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.services.communication.rascal.gui.model.AccessibleService;

import jade.util.leap.Iterator;
import jade.util.leap.List;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Brings the agent's window up to date. The agent calls it on the Swing thread, apart from
 * isURNrepresented and urnChanged, which it asks from its own thread.
 */
public class GuiUpdater {
    private MainWindow window;
    /** The remote devices shown, in the order they appeared, each with its services. */
    private LinkedHashMap remote = new LinkedHashMap();

    public GuiUpdater(MainWindow window) {
        this.window = window;
    }

    public void localServicesAppeared(List services) {
        window.localServices.clear();
        for (Iterator it = services.iterator(); it.hasNext();) {
            window.localServices.addElement(it.next());
        }
    }

    /**
     * The device is listed with these services in place of those it had.
     */
    public synchronized void remoteServicesAppeared(List services, URN urn) {
        ArrayList list = new ArrayList();
        for (Iterator it = services.iterator(); it.hasNext();) {
            list.add(it.next());
        }
        remote.put(urn, list);
        showRemote();
    }

    public synchronized boolean isURNrepresented(URN urn) {
        return remote.containsKey(urn);
    }

    /**
     * Whether the device is shown with other technologies than these.
     */
    public synchronized boolean urnChanged(URN urn, String technologies) {
        return !technologies.equals(technologies(urn));
    }

    public synchronized void removeServices(URN urn) {
        if (remote.remove(urn) != null) {
            showRemote();
        }
    }

    public void setSentMessage(Message message, String technology) {
        window.sentMessages.add(0, "to " + message.getReceiverDeviceID() + " (" + technology
                + "): " + text(message));
    }

    public void setReceivedMessage(Message message, String technology) {
        window.receivedMessages.add(0, "from " + message.getSenderDeviceID() + " ("
                + technology + "): " + text(message));
    }

    public void setInfrastructureConnected(boolean connected) {
        window.infrastructure.setText("Infrastructure: " + state(connected));
    }

    public void setAdHocConnected(boolean connected) {
        window.adHoc.setText("Ad hoc: " + state(connected));
    }

    private static String state(boolean connected) {
        return connected ? "connected" : "not connected";
    }

    /** Those of the device's first service; none for a device shown without services. */
    private String technologies(URN urn) {
        ArrayList list = (ArrayList) remote.get(urn);
        if (list == null) {
            return null;
        }
        return list.isEmpty() ? "" : ((AccessibleService) list.get(0)).getTechnologies();
    }

    /** Each device as a line of its own, its services indented below it. */
    private void showRemote() {
        window.remoteServices.clear();
        for (java.util.Iterator it = remote.keySet().iterator(); it.hasNext();) {
            URN urn = (URN) it.next();
            window.remoteServices.addElement(urn + "  [" + technologies(urn) + "]");
            for (Object service : (ArrayList) remote.get(urn)) {
                window.remoteServices.addElement("    " + service);
            }
        }
    }

    /** The data as text; the parts of a multipart message one after the other. */
    private static String text(Message message) {
        if (message.getNumberOfParts() == 0) {
            return message.getData() == null ? "" : new String(message.getData(), 0,
                    message.getDataLength());
        }
        String text = "";
        for (int i = 0; i < message.getNumberOfParts(); i++) {
            text += (i == 0 ? "" : " | ") + text(message.getPart(i));
        }
        return text;
    }
}
