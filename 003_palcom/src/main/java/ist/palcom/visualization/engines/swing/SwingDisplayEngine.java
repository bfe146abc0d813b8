/*
 * Renders the hmap tree as Swing widgets. The constructor builds a listener, a visitor that
 * attaches it to every directory, and a composer visitor. start() finds the local "mirrorer"
 * directory and attaches the listener throughout that subtree. When an "addNode" event arrives,
 * addedHmapNode finds the new node and walks it twice: first to attach the listener, then to
 * compose widgets. Composing looks up each WidgetPeer's class in componentMap, instantiates the
 * mapped widget, and attaches it to the parent widget or to mainContext. start() must run before
 * any events reach the engine.
 */
package ist.palcom.visualization.engines.swing;

import ist.palcom.hmap.AbstractListener;
import ist.palcom.hmap.HmapDir;
import ist.palcom.hmap.HmapEvent;
import ist.palcom.hmap.HmapNode;
import ist.palcom.hmap.HmapVisitor;
import ist.palcom.visualization.engines.AbstractDisplayEngine;
import ist.palcom.visualization.engines.Widget;
import ist.palcom.visualization.engines.swing.utils.SwingColorScheme;
import ist.palcom.visualization.guicomponents.hmapcomponents.WidgetPeer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.util.HashMap;

/**
 * A display engine that uses SWING to render graphics. 
 * 
 */
public class SwingDisplayEngine extends AbstractDisplayEngine {
	
	public static final Font defaultFont = new Font("Helvetica", Font.PLAIN, 12);
	public static final Font defaultLargeFont = new Font("Helvetica", Font.PLAIN, 14);
	public static final Font defaultItalicsFont = new Font("Helvetica", Font.ITALIC, 12);
	public static final Font defaultBoldFont = new Font("Helvetica", Font.BOLD, 12);
	public static final Font defaultLargeBoldFont = new Font("Helvetica", Font.BOLD, 14);
	
	private SwingContextRepresentation mainContext;
	private HmapDir mirroredRoot, hmapRoot;
	private DisplayEngineListener listener;
	private DisplayEngineAddListenerVisitor addListenerVisitor;
	private DisplayEngineGUIComposer composer;
	/**
	 * Maps a peer class's fully qualified name to the fully qualified name of the widget class
	 * built for it.
	 */
	private HashMap componentMap;

	
	/**
	 * Constructor
	 * 
	 * @param name name of the engine node
	 * @param hmapRoot root dir used to resolve event paths
	 */
	public SwingDisplayEngine(String name, HmapDir hmapRoot) {
		super(name, "SwingDisplayEngine","1.0",
                        "ist.palcom.visualization.engines.swing.SwingDisplayEngine");
		this.hmapRoot = hmapRoot;
		// The map must be filled before any composer pass can call createComponent.
		initComponentMap();
		this.listener = new DisplayEngineListener(this);
		this.addListenerVisitor = new DisplayEngineAddListenerVisitor(listener);
		this.composer = new DisplayEngineGUIComposer();
		SwingColorScheme.setColorScheme(SwingColorScheme.SCHEME1);
		mainContext = new SwingContextRepresentation(true, 2);
	}
	
	/*
	 * (non-Javadoc)
	 * @see ist.palcom.hmap.HmapNode#start()
	 */
    public void start(){
    	// Only a direct child named "mirrorer" is used. If it is missing, no listener is attached
    	// and no additions are ever reported.
    	mirroredRoot = hmapRoot.resolveDirLocally("mirrorer");
    	if(mirroredRoot != null){
			// Only listeners are attached here. Widgets are built only by addedHmapNode, so nodes
			// already under the mirrorer when start runs get none.
			addListenerVisitor.traverse(mirroredRoot);
    	}
    }
    
    public void addedHmapNode(HmapEvent event) {
		// The event's target path names the parent dir and is resolved from hmapRoot. The new
		// child is then found in that parent by the key in the event parameters.
		HmapNode parentNode = hmapRoot.resolve(event.getToPath());
		if(parentNode != null){
			HmapNode node = parentNode.resolveLocally(event.getParameters().getKey());
			if(node != null){
		    	// Attaching the listener first makes later additions inside the new subtree report
		    	// back too. The composer then builds widgets for the whole subtree.
		    	addListenerVisitor.traverse(node);
		    	composer.traverse(node);
			}
	    	
		}
	}
	
	public void removedHmapNode(HmapEvent event) {
	}


	/**
	 * A convenience class to report back to the display engine what happens to the hmap tree of components
	 * 
	 */
	public class DisplayEngineListener extends AbstractListener {
    	private static final String NAME = "Display Engine Listener";
    	private static final String DESCRIPTION = "Event listener that reports back to the display engine";

    	private SwingDisplayEngine callback;
    
    	/**
    	 * Constructor
    	 */
    	public DisplayEngineListener(SwingDisplayEngine callback) {
    		this.callback = callback;
    	}
    
    	public String getDescription() {
    		return DESCRIPTION;
    	}
    
    	public String getName() {
    		return NAME;
    	}

    	public void trigger(HmapEvent event) {
    		// Only "addNode" and "removeNode" are handled; other commands are ignored.
    		if(event.getCommand().equals("addNode")){
    			callback.addedHmapNode(event);
    		}else
    		if(event.getCommand().equals("removeNode")){
    			callback.removedHmapNode(event);
    		}
    	}
    }
	
	/**
	 * A utility class visitor that adds a specified instance of {@link DisplayEngineListener} recursively to all found {@link HmapDir} instances 
	 *
	 */
    public class DisplayEngineAddListenerVisitor extends HmapVisitor {
	     private AbstractListener listener;
	     public DisplayEngineAddListenerVisitor(AbstractListener listener){
	    	 this.listener = listener;
	     }
	     /* (non-Javadoc)
	      * @see ist.palcom.hmap.HmapVisitor#postVisitDir(ist.palcom.hmap.HmapDir)
	      */
	    public void postVisitDir(HmapDir dir){
	    	// Runs after a dir's children are visited, so every dir in the traversed subtree,
	    	// including its root, gets the listener.
	    	dir.addListener(listener);
	    }
    }
    
    
    /**
	 * A utility class visitor that adds a specified visual component to each found {@link WidgetPeer} instance 
     */
	public class DisplayEngineGUIComposer extends HmapVisitor {
		
		public void preVisitDir(HmapDir dir){
			if(dir instanceof WidgetPeer){
				WidgetPeer peer = (WidgetPeer) dir;
				// A peer that already has a widget is skipped, so visiting a subtree again does
				// not create a duplicate.
				if(peer.getWidget() == null){
					Object obj = createComponent(dir.getKey().getTypeFullyQualifiedName());
					if(obj != null && obj instanceof Widget){
						peer.setWidget((Widget)obj);
						// This runs in the pre-visit, so preInit and the attach below happen
						// before children are visited. A child can then add itself to this widget.
						peer.getWidget().preInit(dir);
						if (dir.getParent() != null && dir.getParent() instanceof WidgetPeer){
							Widget parentWidget = ((WidgetPeer)dir.getParent()).getWidget();
							// If the parent widget is not a Container, the new widget is not
							// attached anywhere.
							if(parentWidget instanceof Container){
								((Container)parentWidget).add((Component)peer.getWidget());
							}
						}else
							// The parent is not a widget peer: top level widgets are attached to the main context,
							// connections at index 0 of its content pane
							if(dir.getPath().getLength() == 4){
								// For example, an HmapConnection at path length 4 goes in at index
								// 0 of the content pane. Any other top-level peer is added to
								// mainContext. At other path lengths the widget stays unattached.
								if(dir.getFullyQualifiedType().equals("ist.palcom.visualization.guicomponents.hmapcomponents.HmapConnection")){
									SwingDisplayEngine.this.mainContext.getContentPane().add((Component)peer.getWidget(), 0);
								}else{
									SwingDisplayEngine.this.mainContext.add((Component)peer.getWidget());
								}
							}
					}
				}
			}
		}

		/**
		 * postInit runs only after all descendants have been composed and initialized.
		 */
		public void postVisitDir(HmapDir dir){
			if(dir instanceof WidgetPeer){
				WidgetPeer peer = (WidgetPeer) dir;
				if(peer.getWidget() != null){
					peer.getWidget().postInit();
				}
			}
		}
		
	}
	
	private void initComponentMap(){
		componentMap = new HashMap();
		componentMap.put("ist.palcom.visualization.guicomponents.hmapcomponents.HmapServiceWindow", "ist.palcom.visualization.guicomponents.palcom.PalServiceWindow");
		componentMap.put("ist.palcom.visualization.guicomponents.hmapcomponents.HmapDeviceWindow", "ist.palcom.visualization.guicomponents.palcom.PalDeviceWindow");
		componentMap.put("ist.palcom.visualization.guicomponents.hmapcomponents.HmapAssemblyWindow", "ist.palcom.visualization.guicomponents.palcom.PalAssemblyWindow");
		componentMap.put("ist.palcom.visualization.guicomponents.hmapcomponents.HmapConnection", "ist.palcom.visualization.guicomponents.palcom.PalConnection");
	}
	
	/**
	 * Returns null for unmapped peer types or reflection failures. For example, a peer with
	 * HmapConnection as its type name yields a new PalConnection via its no-argument constructor.
	 */
	private Object createComponent(String peerFqn){
		Class classDefinition;
		Object fqn = componentMap.get(peerFqn);
		Object object = null;
		try {
	        if(fqn != null && fqn instanceof String){
	        	classDefinition = Class.forName((String)fqn);
	        	object =  classDefinition.newInstance();
	        	return object;
	        }else{
	        	return null;
	        }
		} catch (InstantiationException e) {
			return null;
		} catch (IllegalAccessException e) {
			return null;
		} catch (ClassNotFoundException e) {
			return null;
		}
	}
}
