/*
 * Runs the simulator's single window: a PoolPanel where simulated tiles are drawn and dragged,
 * plus an options panel that starts hidden and is toggled with the O key. It keeps a symmetric map
 * of links between tile endpoints (interface id plus port direction) and a map from interface id
 * to registered device IO, so getLink resolves a tile's port to its neighbour's device. PoolPanel
 * rewrites the links while a tile is dragged. The main methods start one thread per tile device
 * and then show the window. Closing the window closes every tile through the panel.
 */
package ist.palcom.services.tilessimulator.gui;

import ist.palcom.device.IDeviceIO;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.services.tilessimulator.Tile;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

@SuppressWarnings("serial")
/** 
 *  Class responsible for generating/closing the program, as well as what occurs when keys are pressed.
 */ 
public class Pool extends JFrame {
	/**
	 * Lazily created on the first getInstance call and shared by the panel and every tile peer.
	 */
	private static Pool instance;
	
	private final PoolPanel poolPanel;
	private JPanel optionsPanel;
	/**
	 * Every link is stored in both directions, so looking up either endpoint yields the other.
	 */
	private Map<EndPoint, EndPoint> links = new HashMap<EndPoint, EndPoint>();
	/**
	 * Filled by registerDeviceIO; getLink uses the neighbour's interface id as the key into this
	 * map.
	 */
	private Map<String,IDeviceIO> deviceIOs = new HashMap<String,IDeviceIO>();
	public static boolean DEBUG = false;
	
	/**
	 * The tile currently holding the gateway, or null; the button handler keeps at most one.
	 */
	private Tile hasGateway=null;
	
	/** Creates the pool window with its tile panel and a hidden options panel. */
	private Pool(){
		setTitle("Pool");
		Container cp = getContentPane();
		
		// Create the main panel (where tiles will be dropped):
		poolPanel = new PoolPanel();
		cp.add(poolPanel, BorderLayout.CENTER);
		
		//Create the optionsPanel
		optionsPanel = new JPanel();
		
		// Create Checkbox
		final JCheckBox connectivity = new JCheckBox("Show graph", false);
		// Keeps keyboard focus away from the checkbox so the frame's key listener still receives
		// the O key.
		connectivity.setFocusable(false);
		connectivity.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// PoolPanel.paint reads this flag to decide whether to draw the link arrows.
				poolPanel.SHOW_GRAPH = connectivity.isSelected();
				repaint();
			}
		});
		optionsPanel.add(connectivity);
				

        // Debug checkbox: toggles extra tile information in the drawing
				
		final JCheckBox debug = new JCheckBox("Debug", false);
		debug.setFocusable(false);
		debug.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DEBUG = debug.isSelected();
				repaint();
			}
		});
		optionsPanel.add(debug);
		
		// Add gateway button
		JButton attachGateway = new JButton("Add IR/UDP Gateway");
		attachGateway.setFocusable(false);
		attachGateway.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The dialog lists the TilePeers and returns the chosen one, or null if cancelled.
				Object res = 
				JOptionPane.showInputDialog(poolPanel, "Which tile should the gateway communicate with?", "Select a tile", JOptionPane.QUESTION_MESSAGE, 
												null, poolPanel.getTiles().toArray(), null);
				if (res != null) {
					// The previous gateway tile is detached before another is attached.
					if (hasGateway!=null) {
						hasGateway.detachGateway();
					}
					hasGateway = ((TilePeer)res).tile;
					hasGateway.attachGateway();
				}
			}
		});
		optionsPanel.add(attachGateway);
		
		// Add option panel to Pool
		cp.add(optionsPanel, BorderLayout.SOUTH);
		optionsPanel.setVisible(false);
		
		// Add keylistener for key 'o'
		KeyAdapter ka = new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				if (e.getKeyCode()==KeyEvent.VK_O) {
					optionsPanel.setVisible(!optionsPanel.isVisible());
				} 
			}			
		};
		
		addKeyListener(ka);
		optionsPanel.addKeyListener(ka);
		
		pack();
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				// Each tile's close removes it from the panel, and removing the last tile disposes
				// this frame.
				poolPanel.close();
			}
		});
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
	}
	
	public static Pool getInstance(){
		if (instance==null){
			instance=new Pool();
		}
		return instance;
	}
	
	public void clearLinks(String iid) {
		// Ports run from 0 to 3. For each port, the outgoing entry is removed and then its
		// reverse, so the map keeps no half-links.
		for (int i=0; i<4; i++) {
			EndPoint ep = links.remove(new EndPoint(iid, i));
			if (ep!=null) {
				links.remove(ep);
			}
		}
	}
	
	public void addLink(String fromIID, int fromPort, String toIID, int toPort) {
		EndPoint from = new EndPoint(fromIID, fromPort);
		EndPoint to = new EndPoint(toIID, toPort);
		// A new link from an endpoint that is already linked replaces the old mapping for that
		// endpoint.
		links.put(from,to);
		links.put(to,from);
	}
	
	
	public void addTilePeer(TilePeer t){
		poolPanel.addTilePeer(t);
	}

	public void registerDeviceIO(String iid,IDeviceIO t){
		deviceIOs.put(iid,t);
	}
	
	public IDeviceIO getLink(String fromIID, int port) {
		EndPoint to = links.get(new EndPoint(fromIID, port));
		// Null means the port has no neighbour. A neighbour that never registered its IO also
		// yields null, through the map lookup.
		if (to==null) {
			return null;
		}
		return deviceIOs.get(to.iid);
	}
	
	public void removeTilePeer(TilePeer t){
		poolPanel.removeTilePeer(t);
		// Disposal is deferred to the event thread once the last tile has gone.
		if (poolPanel.tiles.isEmpty())
			SwingUtilities.invokeLater(this::dispose);
	}

	public static int reverseDir(int i) {
		// Directions 0 to 3 go around a tile, so this returns the opposite side: 0 and 2 swap, and
		// 3 gives (3+2)%4 = 1.
		return (i+2)%4;
	}
	
	protected Map<EndPoint, EndPoint> getLinks() {
		return links;
	}
	
	public static void main(String[] args) throws Exception {
		// With no arguments the fish scenario runs. Otherwise the first name goes to the assembler
		// tile and each further name to Tile_1, Tile_2, and so on. Each TilePeer registers itself
		// with the pool as it is built.
		if (args.length==0) {
			fishScenario();
		} else {
			TilePeer t;
			Thread th;
			t=new TilePeer(new URN("urn:palcom://AssemblerTile"));
			t.setName(args[0]);
			th=new Thread(t.getDevice());
			th.start();
			for (int i=1; i<args.length; i++) {
				t=new TilePeer(new URN("urn:palcom://Tile_"+i));
				t.setName(args[i]);
				th=new Thread(t.getDevice());
				th.start();
			}
			getInstance().setVisible(true);
		}
	}
	
	public static void fishScenario() {
		TilePeer t=new TilePeer(new URN("urn:palcom://assembler"));
		t.setName("assembler");
		Thread th=new Thread(t.getDevice());
		th.start();
		// Creates fish1..fish4 with URNs Tile_1..Tile_4, next to the assembler.
		int fishCount=4;
		for (int i=1; i<=fishCount; i++) {
			t=new TilePeer(new URN("urn:palcom://Tile_"+i));
			t.setName("fish"+i);
			th=new Thread(t.getDevice());
			th.start();
		}
		getInstance().setVisible(true);
	}
	
	public static void debug(String m) {
		// Output is printed only while the Debug checkbox is ticked.
		if (DEBUG) {
			System.out.println(m);
		}
	}
}
