package ist.palcom.visualization.guicomponents.palcom;

import ist.palcom.hmap.HmapDir;
import ist.palcom.visualization.engines.Widget;
import ist.palcom.visualization.engines.swing.PaintSurface;
import ist.palcom.visualization.engines.swing.SwingContextRepresentation;
import ist.palcom.visualization.guicomponents.utils.MouseListenable;
import ist.palcom.visualization.guicomponents.utils.PalcomMouseListener;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.geom.Ellipse2D;
import java.util.HashMap;
import java.util.Stack;

import javax.swing.JPanel;

/**
 * A generic Palcom window.
 * 
 * Note: This is the default implementation for a Palcom Window. 
 * If you want to use a different layout, extend this class and
 * add a paintWindow() method. Optionally, also override
 * the doMouseDragged() and doMouseClicked() to perform specific
 * actions whenever the user resizes/relocates/clicks the
 * custom window.
 */
public class PalWindow extends JPanel implements Widget, MouseListenable {

	private static final long serialVersionUID = 1L;

	/**
	 * The point where the mouse was first pushed down;
	 */
	protected Point mouseDownPos = null;

	/**
	 * The last point where the mouse was dragged to.
	 */
	protected Point lastPos = null;

	/**
	 * True until the first doToggleMinimized call. That call comes from a subclass's preInit,
	 * before the window may have a root pane, and it skips repaintContext.
	 */
	protected boolean first = true;

	protected XJPanel innerPanel;

	protected GridBagLayout gridBagLayout;
	protected GridBagConstraints gridBagConstraints;

	/**
	 * The title of the window.
	 */
	protected String title = "";

	protected int minSizeX = 50;
	protected int minSizeY = 28;

	/**
	 * Used to remember the size of a window before it was minimized.
	 */
	public Dimension oldSize;
	protected boolean resizing = false;
	protected boolean resizable = true;

	protected LeaseLayouter leaseLayouter = null;

	protected PalcomMouseListener mouseListener;

	/**
	 * The width/height of the resize marker in the bottom right corner. Diameter of minimize button is equal to this.
	 */
	public int markerDiam = 16;

	/**
	 * The estimated width of a character of the title font.
	 */
	private int gnsFontLength = 8;

	/**
	 * The context-descriptor which matches this window.
	 */
	protected HmapDir myHmap;

	/**
	 * Indicates whether the window is currently minimized.
	 */
	protected boolean minimized = false;

	protected SwingContextRepresentation mainContext;

	public PalWindow() {
		super();

		setOpaque(false);
		setDoubleBuffered(true);

		// Create and set the layout for this (master) panel
		innerPanel = new XJPanel();
		innerPanel.setOpaque(false);
		innerPanel.setDoubleBuffered(true);

		gridBagLayout = new GridBagLayout();
		gridBagConstraints = new GridBagConstraints();
		setLayout(gridBagLayout);
		// The constraints must be complete before setConstraints, which stores a copy. Any later
		// change needs another setConstraints call.
		setContainerLayout();

		gridBagLayout.setConstraints(innerPanel, gridBagConstraints);
		// super.add is needed here, because this class's add would try to put innerPanel into
		// itself.
		super.add(innerPanel);

		mouseListener =  new PalcomMouseListener(this);
		addMouseListener(mouseListener);
		addMouseMotionListener(mouseListener);

		// innerPanel has no size yet, so the layouter starts with a width and height of 0.
		setLeasedLayout(30, 50);
		// A null layout keeps children at the locations the lease layouter assigns.
		setInnerLayout(null);
	}

	/* (non-Javadoc)
	 * @see ist.palcom.visualization.engines.Widget#preInit(ist.palcom.hmap.HmapDir)
	 */
	public void preInit(HmapDir hmap) {
		myHmap = hmap;
	}

	/* (non-Javadoc)
	 * @see ist.palcom.visualization.engines.Widget#postInit()
	 */
	public void postInit() {

		mainContext = getMainContext(this);

		setVisible(true);
		validate();
		repaint();
	}

	/**
	 * Precondition: some ancestor must be a SwingContextRepresentation; otherwise the walk runs
	 * past the top of the hierarchy.
	 */
	private SwingContextRepresentation getMainContext(Container cont) {

		if (cont.getParent() instanceof SwingContextRepresentation) {
			return (SwingContextRepresentation) cont.getParent();
		} else {
			return getMainContext(cont.getParent());
		}
	}

	/**
	 * Sets whether the window can be resized by the user.
	 */
	public void setResizable(boolean resizable) {
		this.resizable = resizable;
	}

	/**
	 * Method to set GridBagConstraints for outer container,
	 * to be overwritten by subclasses.
	 */
	protected void setContainerLayout() {
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.gridheight = GridBagConstraints.REMAINDER;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.weightx = 1;
		gridBagConstraints.weighty = 1;
		gridBagConstraints.insets = new Insets(27, 27, 27, 27);
	}

	/**
	 * Sets the title of the window.
	 */
	public void setTitle(String title) { 
		// Automatic resize of context window to minimum required size

		// Estimate minimum X size required to accommodate title length and minimize button
		minSizeX = title.length() * gnsFontLength + 2 * (markerDiam) + 20;
		if (minSizeX > getSize().width) {
			setSize(minSizeX, getSize().height);
		}

		this.title = title;
		repaint();
	}

	/* (non-Javadoc)
	 * @see ist.palcom.visualization.guicomponents.utils.MouseListenable#doMouseClicked(java.awt.Point)
	 */
	public void doMouseClicked(Point p) {

		if ((new Ellipse2D.Float(5, 5, markerDiam, markerDiam)).contains(p)) 
			doToggleMinimized();
	}

	/* (non-Javadoc)
	 * @see ist.palcom.visualization.guicomponents.utils.MouseListenable#doMouseDragged(java.awt.Point)
	 */
	public void doMouseDragged(Point p) {

		// Points are in this window's coordinates. The first drag event only records the press
		// point and whether it hit the resize marker; movement starts with the next event.
		if (mouseDownPos != null) {
			if (resizable && resizing) {	
				doResize(p);
			} else {
				doRelocate(getLocation(), p);
			}
		} 

		lastPos = p;

		if (mouseDownPos == null) {			
			mouseDownPos = p;

			if ((new Ellipse2D.Float(getSize().width - 5 - markerDiam, getSize().height - 5 - markerDiam, markerDiam, markerDiam)).contains(mouseDownPos)) 
				resizing = true;
			else
				resizing = false;
		} 

		lastPos = p;
	}

	public JPanel getInnerPanel() {
		return innerPanel;
	}

	/* (non-Javadoc)
	 * @see ist.palcom.visualization.guicomponents.utils.MouseListenable#doMouseReleased(java.awt.Point)
	 */
	public void doMouseReleased(Point p) {
		mouseDownPos = null;
		lastPos = null;
		resizing = false;
	}

	/* (non-Javadoc)
	 * @see ist.palcom.visualization.guicomponents.utils.MouseListenable#doMousePressed(java.awt.Point)
	 */
	public void doMousePressed(Point p) {

		// Swing paints index 0 on top. On a PaintSurface the window goes right after the first
		// getNumberOfConnections components, which stay above it.
		if (getParent().getComponent(0) != this) {
			// Refresh z axis
			Thread.yield();

			if ((getParent()) instanceof PaintSurface) {
				
				getParent().add(this, mainContext.getNumberOfConnections());
			} else {
				getParent().setComponentZOrder(this, 0);
			}
			getParent().validate();
			getParent().repaint();
		}
	}

	/**
	 * Minimize or maximize the window.
	 */
	public void doToggleMinimized() {

		// Toggle the minimized flag and switch between the minimum size
		// and the remembered size.
		if (minimized)
			minimized = false;
		else
			minimized = true;

		// A null oldSize means the window is expanded. If the remembered size is below the current
		// minimum, the window restores to the minimum instead, e.g. after a longer title raised
		// minSizeX.
		if (oldSize == null) {
			oldSize = getSize();

			setBounds(getLocation().x, getLocation().y, minSizeX, minSizeY);
			doLayout();
			innerPanel.doLayout();

		} else {

			if (oldSize.width >= minSizeX && oldSize.height >= minSizeY) {
				setSize(oldSize);
				oldSize = null;
				doLayout();
				innerPanel.doLayout();
			} else {
				setSize(minSizeX, minSizeY);
				oldSize = null;
				doLayout();
				innerPanel.doLayout();
			}
		}

		if (!first)
			repaintContext();
		else
			first = false;
	}

	/**
	 * Resizes the window until a minimum width/height is reached.
	 */
	protected void doResize(Point p) {

		// The window grows by the pointer movement since the last drag event, not since the press.
		int newSizeX = getSize().width + (p.x - lastPos.x);
		int newSizeY = getSize().height + (p.y - lastPos.y);

		// Honour minimum size
		if (newSizeX < minSizeX) 
			newSizeX = minSizeX;
		// The parent-bound clamps below override these, so near the parent's edge the size can
		// fall below the minimum.
		if (newSizeY < minSizeY)
			newSizeY = minSizeY;

		// Do not resize beyond bounds of parent container
		if (getLocation().x + newSizeX > getParent().getSize().width)
			newSizeX = getParent().getSize().width -	getLocation().x;
		if (getLocation().y + newSizeY > getParent().getSize().height)
			newSizeY = getParent().getSize().height - getLocation().y;

		// Set size
		setSize(newSizeX, newSizeY);
		setPreferredSize(new Dimension(newSizeX, newSizeY));

		//  If minimized, and resized, set minimized to false (maximize)
		if (getSize().width > minSizeX || getSize().height > minSizeY) {
			// Any growth past the minimum counts as expanded.
			minimized = false;
		}

		// Once expanded, do not store old size, since window should be fully resized.
		if (!minimized)
			oldSize = null;

		doLayout();
		innerPanel.doLayout();

		// Update leased layouter
		if (leaseLayouter != null) {
			leaseLayouter.setHeight(innerPanel.getHeight());
			leaseLayouter.setWidth(innerPanel.getWidth());
		}

		repaintContext();
		
		
		
	}

	/**
	 * Determines whether this window is in the collapsed or minimized state.
	 * 
	 * @return true if this window is in the minimized state. False otherwise.
	 */
	public boolean isMinimized() {
		// This test uses the height, unlike the minimized flag that drives the button icon. With
		// the defaults, any height up to 68 counts as minimized.
		return getSize().height <= minSizeY + 40;
	}

	/**
	 * Updates the window's location. If the new location would 
	 * place the window outside its parent's borders, the location 
	 * is set just inside the parent's border. This prevents windows 
	 * from being relocated beyond the visible area of the parent graph.
	 * 
	 * @param oldLoc the window's old location.
	 * @param p the mouse pointer (i.e. identifies the new location)
	 */
	protected void doRelocate(Point oldLoc, Point p) {

		// The window moves with the pointer, so p minus the press point is the movement since the
		// last event.
		int newLocX = oldLoc.x + p.x - mouseDownPos.x;
		int newLocY = oldLoc.y + p.y - mouseDownPos.y;

		if (newLocX < 0) 
			newLocX = 0;
		if (newLocY < 0) 
			newLocY = 0;

		// These clamps run after the zero clamps, so a window larger than its parent gets a
		// negative location here.
		if (newLocX + getSize().width > getParent().getSize().width)
			newLocX = getParent().getSize().width - getSize().width;
		if (newLocY + getSize().height > getParent().getSize().height)
			newLocY = getParent().getSize().height - getSize().height;

		if (newLocX != oldLoc.x || newLocY != oldLoc.y) {
			setLocation(newLocX, newLocY);
		}

		repaintContext();
	}

	/**
	 * Repaints the root pane containing this window.
	 * This method calls for a repaint of the entire drawing canvas of all widgets,
	 * so it is quite costly to run. 
	 */
	public void repaintContext() {
		getRootPane().validate();
		getRootPane().repaint();
	}

	/**
	 * Sets the inner layout of this window.
	 * 
	 * @param layout the layout to use, if <code>null</code>
	 * 		components are positioned absolutely.
	 */
	public void setInnerLayout(LayoutManager layout) {
		innerPanel.setLayout(layout);
	}

	/**
	 * Sets a leased layout with fixed height and width
	 * for this field.
	 * 
	 * @param normHeight the predefined height of a widget.
	 * @param normWidth the predefined width of a widget.
	 */
	public void setLeasedLayout(int normHeight, int normWidth) {
		leaseLayouter = new LeaseLayouter(normHeight, normWidth);

		leaseLayouter.setHeight(innerPanel.getHeight());
		leaseLayouter.setWidth(innerPanel.getWidth());

	}

	/**
	 * Removal goes to innerPanel, whose remove also frees the child's lease.
	 */
	public void remove(Component comp) {
		innerPanel.remove(comp);
	}

	public Component add(Component comp) {
		// Only PalWindow children receive a lease location; other components keep their own
		// location.
		if (leaseLayouter != null && comp instanceof PalWindow) {
			comp.setLocation(leaseLayouter.getLease(comp));
		}
		innerPanel.add(comp);
		innerPanel.repaint();
		return comp;
	}

	public HmapDir getMyHmap() {
		return myHmap;
	}

	protected class LeaseLayouter {
		private int normWidth;
		private int normHeight;
		private int height=-1;
		private int width=-1;

		private int newX = 0;
		private int newY = 0;
		private Stack availableLeases;
		private HashMap leaseMap;

		public LeaseLayouter(int normHeight, int normWidth) {
			this.normHeight = normHeight;
			this.normWidth = normWidth;
			availableLeases = new Stack();
			leaseMap = new HashMap();
		}

		/**
		 * Returns the component's lease to the pool for reuse. Components without a lease are
		 * ignored.
		 */
		public void remove(Object component) {
			if (leaseMap.containsKey(component)){
				availableLeases.push(leaseMap.get(component));
				leaseMap.remove(component);
			}
		}

		/**
		 * New leases stack down the left edge at y 0, 30, 60 with a normHeight of 30. Recycled
		 * leases outside the current width and height are dropped, and the next one is tried.
		 * While the known size is smaller than the norm size, including -1 and 0, every recycled
		 * lease is dropped.
		 */
		public Point getLease(Object object) {

			if (availableLeases.size() > 0) {
				Point tmpLease = (Point)availableLeases.pop();

				if (tmpLease.getX() > width-normWidth || tmpLease.getY()>height-normHeight)
					return getLease(object);

				leaseMap.put(object, tmpLease);
				return tmpLease;
			}
			Point tmpLease = new Point(newX, newY);
			newY += normHeight;
			leaseMap.put(object, tmpLease);
			return tmpLease;
		}

		public void reset() {
			leaseMap.clear();
			availableLeases.clear();
			height=-1;
			width=-1;
			newX = 0;
			newY = 0;
		}

		public void setHeight(int height) {
			this.height = height;
		}

		public void setWidth(int width) {
			this.width = width;
		}
	}

	protected class XJPanel extends JPanel {

		public void remove(Component comp) {

			if (leaseLayouter != null) {
				leaseLayouter.remove(comp);
			}
			super.remove(comp);
		}
	}

}
