/*
 * Acts as the plug-in's activator and shared hub for the browser views and editors. start
 * publishes the instance through getDefault and registers it with DebugDispatcher, and stop undoes
 * both and disposes the fifteen status icons that the constructor loads. Views register themselves
 * in lists that doRefresh walks, and setBrowserView stores the BrowserView through which
 * device-tree lookups, assembly reads, the device URN and event posting are routed. The static EHC
 * helpers resolve a clause's service URN against the device tree's universe and cache the
 * CommandInfo they find on the clause. It also holds first-in, first-out queues of command and
 * service nodes, a numbered hand-off buffer, and flags that gate debug output and confirmation
 * dialogs.
 */
package ist.palcom.eclipse.browserplugin;

import ist.palcom.assemblies.AssemblyDeviceContext;
import ist.palcom.assemblies.IAssemblyManager;
import ist.palcom.debugging.DebugDispatcher;
import ist.palcom.debugging.DebugListener;
import ist.palcom.discovery.CommandEvent;
import ist.palcom.eclipse.browserplugin.editors.AssemblyEditor;
import ist.palcom.eclipse.browserplugin.views.BrowserView;
import ist.palcom.eclipse.browserplugin.views.OutCommandView;
import ist.palcom.eclipse.browserplugin.views.ServiceDescriptionView;
import ist.palcom.localnetworkview.PalcomDeviceTree;
import ist.palcom.resource.descriptor.ASTNode;
import ist.palcom.resource.descriptor.Command;
import ist.palcom.resource.descriptor.CommandInfo;
import ist.palcom.resource.descriptor.ControlService;
import ist.palcom.resource.descriptor.EventHandlerClause;
import ist.palcom.resource.descriptor.PRDAssembly;
import ist.palcom.resource.descriptor.URN;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Implements DebugListener so that start can register this instance with DebugDispatcher; stop
 * removes that registration again.
 */
public class PalcomBrowserPlugin extends AbstractUIPlugin implements
		DebugListener {

	/**
	 * Set in start and cleared in stop, so getDefault returns null before activation and after
	 * shutdown; the static helpers such as findControlService reach the device tree only through
	 * it.
	 */
	private static PalcomBrowserPlugin plugin;

	// Image icons
	public final Image IMG_SVCBOTH_GREEN;
	/**
	 * The constructor assigns each icon field exactly once, either from the bundle's PNG or from a
	 * blank 50 by 50 image when the descriptor is null, so none of them is null and stop can
	 * dispose all of them without checks.
	 */
	public final Image IMG_SVCBOTH_YELLOW;
	public final Image IMG_SVCBOTH_RED;
	public final Image IMG_PROVIDER_GREEN;
	public final Image IMG_PROVIDER_YELLOW;
	public final Image IMG_PROVIDER_RED;
	public final Image IMG_CUSTOMER_GREEN;
	public final Image IMG_CUSTOMER_YELLOW;
	public final Image IMG_CUSTOMER_RED;
	public final Image IMG_DEVICE_GREEN;
	public final Image IMG_DEVICE_YELLOW;
	public final Image IMG_DEVICE_RED;
	public final Image IMG_SUBLIST_GREEN;
	public final Image IMG_SUBLIST_YELLOW;
	public final Image IMG_SUBLIST_RED;

	/**
	 * Absolute directory of the Eclipse workspace root, resolved once in the constructor and
	 * exposed through getRootPath.
	 */
	private final File rootPath;

	/**
	 * The constructor.
	 */
	public PalcomBrowserPlugin() {

		// The buffer is created first because its field is declared without an initializer further
		// down; putInfo and getInfo dereference it directly.
		infoBuffer = new HashMap<Integer, Object>();

		// load the images
		ImageDescriptor tmpID;

		// Every icon follows the same pattern: the descriptor is looked up in this bundle by
		// relative path, and a null descriptor falls back to a blank 50 by 50 image so the final
		// field is still assigned.
		tmpID = getImageDescriptor("icons/service-green.png");
		if (tmpID != null) {
			IMG_PROVIDER_GREEN = tmpID.createImage();
		} else {
			IMG_PROVIDER_GREEN = new Image(null, new Rectangle(0, 0, 50, 50));
		}
		tmpID = getImageDescriptor("icons/service-yellow.png");
		if (tmpID != null) {
			IMG_PROVIDER_YELLOW = tmpID.createImage();
		} else {
			IMG_PROVIDER_YELLOW = new Image(null, new Rectangle(0, 0, 50, 50));
		}
		tmpID = getImageDescriptor("icons/service-red.png");
		if (tmpID != null) {
			IMG_PROVIDER_RED = tmpID.createImage();
		} else {
			IMG_PROVIDER_RED = new Image(null, new Rectangle(0, 0, 50, 50));
		}

		tmpID = getImageDescriptor("icons/customer-green.png");
		if (tmpID != null) {
			IMG_CUSTOMER_GREEN = tmpID.createImage();
		} else {
			IMG_CUSTOMER_GREEN = new Image(null, new Rectangle(0, 0, 50, 50));
		}
		tmpID = getImageDescriptor("icons/customer-yellow.png");
		if (tmpID != null) {
			IMG_CUSTOMER_YELLOW = tmpID.createImage();
		} else {
			IMG_CUSTOMER_YELLOW = new Image(null, new Rectangle(0, 0, 50, 50));
		}
		tmpID = getImageDescriptor("icons/customer-red.png");
		if (tmpID != null) {
			IMG_CUSTOMER_RED = tmpID.createImage();
		} else {
			IMG_CUSTOMER_RED = new Image(null, new Rectangle(0, 0, 50, 50));
		}

		tmpID = getImageDescriptor("icons/box-green.png");
		if (tmpID != null) {
			IMG_DEVICE_GREEN = tmpID.createImage();
		} else {
			IMG_DEVICE_GREEN = new Image(null, new Rectangle(0, 0, 50, 50));
		}
		tmpID = getImageDescriptor("icons/box-yellow.png");
		if (tmpID != null) {
			IMG_DEVICE_YELLOW = tmpID.createImage();
		} else {
			IMG_DEVICE_YELLOW = new Image(null, new Rectangle(0, 0, 50, 50));
		}
		tmpID = getImageDescriptor("icons/box-red.png");
		if (tmpID != null) {
			IMG_DEVICE_RED = tmpID.createImage();
		} else {
			IMG_DEVICE_RED = new Image(null, new Rectangle(0, 0, 50, 50));
		}

		tmpID = getImageDescriptor("icons/svcboth-green.png");
		if (tmpID != null) {
			IMG_SVCBOTH_GREEN = tmpID.createImage();
		} else {
			IMG_SVCBOTH_GREEN = new Image(null, new Rectangle(0, 0, 50, 50));
		}
		tmpID = getImageDescriptor("icons/svcboth-yellow.png");
		if (tmpID != null) {
			IMG_SVCBOTH_YELLOW = tmpID.createImage();
		} else {
			IMG_SVCBOTH_YELLOW = new Image(null, new Rectangle(0, 0, 50, 50));
		}
		tmpID = getImageDescriptor("icons/svcboth-red.png");
		if (tmpID != null) {
			IMG_SVCBOTH_RED = tmpID.createImage();
		} else {
			IMG_SVCBOTH_RED = new Image(null, new Rectangle(0, 0, 50, 50));
		}

		tmpID = getImageDescriptor("icons/sublist-green.png");
		if (tmpID != null) {
			IMG_SUBLIST_GREEN = tmpID.createImage();
		} else {
			IMG_SUBLIST_GREEN = new Image(null, new Rectangle(0, 0, 50, 50));
		}
		tmpID = getImageDescriptor("icons/sublist-yellow.png");
		if (tmpID != null) {
			IMG_SUBLIST_YELLOW = tmpID.createImage();
		} else {
			IMG_SUBLIST_YELLOW = new Image(null, new Rectangle(0, 0, 50, 50));
		}
		tmpID = getImageDescriptor("icons/sublist-red.png");
		if (tmpID != null) {
			IMG_SUBLIST_RED = tmpID.createImage();
		} else {
			IMG_SUBLIST_RED = new Image(null, new Rectangle(0, 0, 50, 50));
		}

		// The workspace location is read during construction and dereferenced directly, so the
		// workspace must already be open when this class is instantiated.
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IWorkspaceRoot wroot = workspace.getRoot();
		rootPath = wroot.getLocation().toFile();

		System.out.println("rootPath == " + rootPath.getAbsolutePath());
	}

	/**
	 * This method is called upon plug-in activation
	 */
	public void start(BundleContext context) throws Exception {
		// The static instance is published before super.start so that getDefault already answers
		// during the rest of activation, and the debug listener is registered at the same point.
		plugin = this;
		DebugDispatcher.getDefault().registerDebugListener(this);
		super.start(context);

	}

	/**
	 * This method is called when the plug-in is stopped
	 */
	public void stop(BundleContext context) throws Exception {
		// Shutdown reverses start: the superclass is stopped, the listener is removed and the
		// shared instance cleared, and then each of the fifteen icons created in the constructor
		// is released.
		super.stop(context);
		DebugDispatcher.getDefault().removeDebugListener(this);
		plugin = null;
		IMG_SVCBOTH_GREEN.dispose();
		IMG_SVCBOTH_YELLOW.dispose();
		IMG_SVCBOTH_RED.dispose();
		IMG_PROVIDER_GREEN.dispose();
		IMG_PROVIDER_YELLOW.dispose();
		IMG_PROVIDER_RED.dispose();
		IMG_CUSTOMER_GREEN.dispose();
		IMG_CUSTOMER_YELLOW.dispose();
		IMG_CUSTOMER_RED.dispose();
		IMG_DEVICE_GREEN.dispose();
		IMG_DEVICE_YELLOW.dispose();
		IMG_DEVICE_RED.dispose();
		IMG_SUBLIST_GREEN.dispose();
		IMG_SUBLIST_YELLOW.dispose();
		IMG_SUBLIST_RED.dispose();

	}

	/**
	 * Returns the shared instance.
	 */
	public static PalcomBrowserPlugin getDefault() {
		// Returns null outside the interval between start and stop.
		return plugin;
	}

	/**
	 * Resolves path relative to the bundle with the symbolic name given here; the constructor
	 * treats a null result as a missing icon.
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return AbstractUIPlugin
				.imageDescriptorFromPlugin("ist.palcom.eclipse.browserplugin",
						path);
	}

	public File getRootPath() {
		return rootPath;
	}

	/**
	 * Kommandn som finns inne i specifika OutCommandViews, vilka skall skickas
	 * vidare till andra trådar.
	 */
	private ArrayList<ASTNode> cmds = new ArrayList<ASTNode>();

	/**
	 * Views registered through addOutCommandView and reached by doRefresh, in the order they were
	 * added.
	 */
	private ArrayList<OutCommandView> cmdviews = new ArrayList<OutCommandView>();

	/**
	 * Service nodes queued by addService and handed out oldest first by getNextService.
	 */
	private ArrayList<ASTNode> services = new ArrayList<ASTNode>();

	private ArrayList<ServiceDescriptionView> sdviews = new ArrayList<ServiceDescriptionView>();

	/**
	 * Null until setBrowserView is called.
	 */
	private BrowserView myBrowserView;

	/**
	 * Appends to the command queue, so getNextCommand hands entries out in the order they were
	 * added.
	 */
	public void addCommand(ASTNode c) {
		cmds.add(c);
	}

	/**
	 * Dequeues the oldest command, or returns null once the queue is empty, so a caller can poll
	 * until null.
	 */
	public ASTNode getNextCommand() {
		if (!cmds.isEmpty()) {
			return cmds.remove(0);
		} else {
			return null;
		}
	}

	public void addService(ASTNode c) {
		services.add(c);
	}

	/**
	 * Same first-in, first-out behaviour as getNextCommand, applied to the service queue.
	 */
	public ASTNode getNextService() {
		if (!services.isEmpty()) {
			return services.remove(0);
		} else {
			return null;
		}
	}

	/**
	 * Each registered OutCommandView is refreshed first, then each ServiceDescriptionView; a
	 * removed view is no longer reached.
	 */
	public void doRefresh() {

		for (Iterator iter = cmdviews.iterator(); iter.hasNext();) {
			OutCommandView v = (OutCommandView) iter.next();
			v.doRefresh();
		}

		for (Iterator iter = sdviews.iterator(); iter.hasNext();) {
			ServiceDescriptionView v = (ServiceDescriptionView) iter.next();
			v.doRefresh();
		}
	}

	public void addOutCommandView(OutCommandView v) {
		cmdviews.add(v);
	}

	/**
	 * ArrayList.remove drops only the first equal entry, so a view added twice needs two removals.
	 */
	public void removeOutCommandView(OutCommandView v) {
		cmdviews.remove(v);
	}

	public void addServiceDescriptionView(ServiceDescriptionView view) {
		sdviews.add(view);
	}

	public void removeServiceDescriptionView(ServiceDescriptionView view) {
		sdviews.remove(view);
	}

	/**
	 * Must run before getDeviceTree, getDeviceTreeContentProvider, getAssemblyInfoFromManager,
	 * getBrowserDeviceID or safePutCommandEvent, because each of them goes through the stored
	 * view; only putAssemblyUpdateEvent checks whether a view has been set.
	 */
	public void setBrowserView(BrowserView v) {
		myBrowserView = v;

		sendStoredAssembliesToManager();

	}

	private void sendStoredAssembliesToManager() {

	}

	public PalcomDeviceTree getDeviceTree() {
		return myBrowserView.getDeviceTree();
	}

	public DeviceTreeContentProvider getDeviceTreeContentProvider() {
		return myBrowserView.getDeviceTreeContentProvider();
	}

	/**
	 * Asks the AssemblyManager for information about an assembly.
	 * 
	 * @param idx
	 *            The index of the assembly on the AssemblyManager.
	 * @return The SVX tree of the assembly in a String
	 */
	public String getAssemblyInfoFromManager(int idx) {
		// The browser device's context has to be an AssemblyDeviceContext, or the cast throws
		// ClassCastException before the assembly manager is reached.
		EclipseBrowserDevice d = myBrowserView.getDevice();
		IAssemblyManager am = ((AssemblyDeviceContext) d.getDeviceContext())
				.getAssemblyManager();
		return new String(am.readAssembly(idx));
	}

	/**
	 * Returns the URN of the BrowserDevice
	 * 
	 * @return the URN of the browser device
	 */
	public URN getBrowserDeviceID() {
		// The URN comes from the device info held in the browser device's own context.
		EclipseBrowserDevice d = myBrowserView.getDevice();
		return d.getDeviceContext().getDeviceInfo().getURN();
	}

	public void safePutCommandEvent(CommandEvent cEvent) {
		myBrowserView.safePutEvent(cEvent);
	}

	public void putAssemblyUpdateEvent(AssemblyEditor editor, IFile resource) {
		// Any exception raised while posting the update is printed and swallowed, so the editor
		// calling this never sees it; with no browser view yet the request is only logged at debug
		// level 512.
		try {
			DebugDispatcher.debug("PalcomBrowserPlugin: putEvent...", 512);
			if (myBrowserView != null) {
				myBrowserView.getDevice().putUpdateEvent(editor, resource);
			} else {
				DebugDispatcher.debug("... no browser (yet)?", 512);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// a temporary (lame) way to pass objects to the a device
	private HashMap<Integer, Object> infoBuffer;

	/**
	 * Key for the next putInfo; it starts at 0 and grows by one per call, so keys are not reused
	 * unless the int wraps past Integer.MAX_VALUE to negative values.
	 */
	private int infoNr;

	/**
	 * Temporarly stores an object to be retreived later.
	 * 
	 * @param i
	 * @return the referense for this info storage. Referense is to be used to
	 *         retreive this info object.
	 */
	int putInfo(Object i) {
		// The value is returned before it is incremented: the first call stores under 0 and
		// returns 0, the second stores under 1 and returns 1.
		infoBuffer.put(infoNr, i);
		return infoNr++;
	}

	/**
	 * Gets a stored object and removes it.
	 * 
	 * @param idx
	 *            the reference used to store the object.
	 * @return the stored objec.
	 */
	Object getInfo(int idx) {
		// Removing makes each key single-use; a second getInfo with the same key, or a key that
		// was never issued, yields null.
		Object i = infoBuffer.remove(idx);
		return i;
	}

	// *************************** EHC Stuff
	// ***********************************

	public static CommandInfo browseCommandInfoFromEHC(EventHandlerClause ehc) {
		// Resolves the service named by the clause's service expression, asks it for the command
		// by name, and stores the result on the clause even when lookupCommand returns null; any
		// exception is printed and turned into a null return.
		try {
			// Locate the AbstractResourceAddress
			URN sa = ehc.getServiceExp()
					.getURN();
			// Null here means the URN was not found in the universe or the lookup failed inside
			// findControlService.
			ControlService s = findControlService(sa);
			if (s == null || (s == null)) {
				return null;
			}

			// finally, get the info

			CommandInfo c = s.lookupCommand(ehc.getCommandName());
			ehc.setCommandInfo(c);

			return c;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Updates the EHC with the CI which is currently on the Broker.
	 * 
	 * @param ehc
	 *            The EHC to be updated.
	 * @return A boolean telling if a CI is found or not.
	 */
	public static boolean updateCommandInfoForEHC(EventHandlerClause ehc) {
		// Returns true only when the lookup produced a non-null CommandInfo.
		CommandInfo c = browseCommandInfoFromEHC(ehc);
		if (c != null) {
			ehc.setCommandInfo(c);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns the CommandInfo already set on the EHC, or looks it up.
	 * 
	 * @param ehc
	 * @return the CommandInfo, or null if none is found
	 */
	public static CommandInfo doGetCommandInfoFromEHC(EventHandlerClause ehc) {
		// A CommandInfo already set on the clause short-circuits the device-tree lookup, so it is
		// returned as is until updateCommandInfoForEHC replaces it.
		if (ehc.hasCommandInfo()) {
			return ehc.getCommandInfo();
		} else {
			CommandInfo c = browseCommandInfoFromEHC(ehc);
			if ( c != null) {
				ehc.setCommandInfo(c);
				return c;
			} else {
				return null;
			}
		}
	}

	/**
	 * Utility method to find a control service on a PalcomDeviceTree, using a
	 * address given
	 * 
	 * @param sa
	 *            the address
	 * @return the service found or null.
	 */
	public static ControlService findControlService(URN sa) {
		try {
			// Goes through the shared instance, so the plug-in must be started and a browser view
			// set; otherwise the resulting exception is caught and null returned, as is a lookup
			// result that is not a ControlService. The universe object serves as the lock for the
			// lookup.
			PalcomDeviceTree t = PalcomBrowserPlugin.getDefault()
					.getDeviceTree();
			synchronized (t.getUniverse()) {
				if (t != null) {

					ControlService s = (ControlService) t.getUniverse().lookup(sa);
					return s;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// ************************ Debug and Confirmation dialogs
	// ********************************
	public void debug(String s) {

		// Prints only while the debug flag is set, which it is by default.
		if (PalcomBrowserPlugin.getDefault().getDebug()) {
			System.out.println(s);

		}
	}

	/**
	 * Flags changed through the setters below; debug and confirmEditing start true and
	 * checkSemantics starts false.
	 */
	private boolean debug = true;

	private boolean checkSemantics = false;

	private boolean confirmEditing = true;

	// return values from the yesNoCancelDialog
	public static final int YNC_YES = 0;

	/**
	 * These constants match the button indexes of yesNoCancelDialog: Yes at 0, No at 1, Cancel at
	 * 2.
	 */
	public static final int YNC_NO = 1;

	public static final int YNC_CANCEL = 2;

	public void setDebug(boolean b) {
		System.out.println("setDebug(" + b + ")");
		debug = b;
	}

	private boolean getDebug() {
		return debug;
	}

	public void setCheckSemantics(boolean b) {
		checkSemantics = b;
	}

	public boolean getCheckSemantics() {
		return checkSemantics;
	}

	public void setConfirmEditing(boolean b) {
		confirmEditing = b;
	}

	/**
	 * With confirmation turned off this returns true without showing anything, so callers proceed
	 * as if OK had been pressed.
	 */
	public boolean confirmEditing(String title, String message) {
		if (confirmEditing) {
			return okDialog(title, message);
		} else {
			return true;
		}
	}

	public boolean okDialog(String title, String message) {

		String[] buttonLabels = { "OK", "Cancel" };

		// The dialog blocks in open and is parented to the active workbench window's shell, so
		// this must run on the UI thread while a window is active.
		MessageDialog d = new MessageDialog(getWorkbench()
				.getActiveWorkbenchWindow().getShell(), title, null, message,
				MessageDialog.QUESTION, buttonLabels, 0);

		int result = d.open();

		// Only the OK button at index 0 counts as consent; any other result, including closing the
		// dialog, gives false.
		if (result == 0) {
			return true;
		} else {
			return false;
		}

	}

	public int yesNoCancelDialog(String title, String message) {

		String[] buttonLabels = { "Yes", "No", "Cancel" };

		MessageDialog d = new MessageDialog(getWorkbench()
				.getActiveWorkbenchWindow().getShell(), title, null, message,
				MessageDialog.QUESTION, buttonLabels, 0);

		int result = d.open();

		// The raw button index is returned, so callers compare it against YNC_YES, YNC_NO and
		// YNC_CANCEL.
		return result;

	}

	// ***************** Methods for Editor to talk

	/**
	 * Start the assembly <code>a</code> on this browser
	 * 
	 * @param a
	 */
	public void startAssemblyOnBrowser(PRDAssembly a) {
		// find the browser-views and load the assembly on each of them
		try {
			System.err
					.println("PalcomBrowserPlugin.startAssemblyOnBrowser()");

			// Only views in the active page of the active window are searched.
			IViewReference[] theViews = getWorkbench()
					.getActiveWorkbenchWindow().getActivePage()
					.getViewReferences();

			for (IViewReference v : theViews) {
				System.err.println("View:" + v.getId());

				if (v
						.getId()
						.equals(
								"ist.palcom.eclipse.browserplugin.views.BrowserView")) {
					System.err.println("Found browser...");
					// getView(false) does not restore the view, so a BrowserView reference that
					// was never instantiated yields null and is skipped.
					BrowserView b = (BrowserView) v.getView(false);
					if (b != null) {
						// Each instantiated BrowserView in the page loads the assembly, so several
						// open browsers each receive it.
						b.getDevice().loadAssembly(a);
					}
				}
			}
			return;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Debugg the number of command listener threads
	private int nbrCmdListeners = 0;

	/**
	 * 
	 * @param c
	 *            the command that spawned the thread
	 */
	public void debugCommandListenerThread(Command c) {
		// The count only grows here, so it reports how many listener threads have been created
		// since activation rather than how many are still alive.
		nbrCmdListeners++;
		DebugDispatcher
				.debug(
						"PalcomBrowserPlugin.debugCommandListenerThread(): new CommandListenerThread("+c.getID()+"): count = "
								+ nbrCmdListeners, 2);
	}

}
