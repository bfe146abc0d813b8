import ist.palcom.hgraph.HgraphNode;
import ist.palcom.hgraph.manager.HgraphManager;
import ist.palcom.hgraph.manager.LiveViewHandler;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PalcomScheduler;

/**
 * Does a browsing caller's part for the node graph manager: puts a manager into a small tree
 * (root with lamp, lamp with bulb), asks it to list a node, change to a path that exists and one
 * that does not, add, rename and remove a node and list the node again, then keeps a live view of
 * the lamp from a client node while the lamp's value changes. Prints each answer. README: run
 * with the source launcher.
 */
public class HgraphBrowse {
	public static void main(String[] args) {
		HgraphNode root = new HgraphNode("root"), lamp = new HgraphNode("lamp"), client = new HgraphNode("client");
		root.addNodeChild(lamp);
		lamp.addNodeChild(new HgraphNode("bulb"));
		root.addNodeChild(client);
		PalcomScheduler scheduler = new PalcomScheduler();
		HgraphManager manager = new HgraphManager(scheduler);
		root.addNodeChild(manager);
		// The manager's calls wait for their answers, so they are made on a thread of its scheduler.
		scheduler.scheduleThread(new PalcomPriorityThread() {
			public void run() {
				System.out.println("dir ##lamp:\n" + manager.dir("##lamp"));
				System.out.println("cd ##lamp#bulb: " + manager.cd("##lamp#bulb"));
				System.out.println("cd ##lamp#fan: " + manager.cd("##lamp#fan"));
				System.out.println("newNode ##lamp switch: " + manager.newNode("##lamp", "switch"));
				System.out.println("setNodeName ##lamp switch dimmer: " + manager.setNodeName("##lamp", "switch", "dimmer"));
				System.out.println("removeNode ##lamp bulb: " + manager.removeNode("##lamp", "bulb"));
				System.out.println("dir ##lamp:\n" + manager.dir("##lamp"));
			}
		});
		scheduler.run();
		client.getFuncFunc().addHandler(new LiveViewHandler(
				(from, command, value) -> System.out.println("live view of " + from + ": " + command + ", " + value)));
		manager.setLiveView(lamp.getPath(), client.getPath());
		lamp.getValueFunc().setValue("brightness", "40", lamp.getPath());
		lamp.getValueFunc().setValue("brightness", "80", lamp.getPath());
	}
}
