/*
 * Shows a frame whose background is a filtered screenshot of the whole screen, with child
 * components stacked down its left edge. The constructor picks a Filter by filterType and takes a
 * first capture with a Robot. Outside debug it then opens the frame undecorated and full screen,
 * and a left click on the round marker in the top right corner switches between that view and a 28
 * by 28 pixel corner frame. Each switch retunes the filter, captures again into the PaintSurface
 * and resizes the frame, and clicks can also cycle the shared SwingColorScheme.
 */
package ist.palcom.visualization.engines.swing;

import ist.palcom.visualization.engines.swing.utils.DarkenFilter;
import ist.palcom.visualization.engines.swing.utils.DummyFilter;
import ist.palcom.visualization.engines.swing.utils.Filter;
import ist.palcom.visualization.engines.swing.utils.GaussianBlurFilter;
import ist.palcom.visualization.engines.swing.utils.SwingColorScheme;
import ist.palcom.visualization.guicomponents.palcom.PalAssemblyWindow;
import ist.palcom.visualization.guicomponents.palcom.PalConnection;
import ist.palcom.visualization.guicomponents.palcom.PalDeviceWindow;
import ist.palcom.visualization.guicomponents.palcom.PalServiceWindow;

import java.awt.AWTException;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;

/**
 *
 * Swing frame that shows a filtered screenshot of the desktop behind its
 * components and switches between a minimized corner marker and a full
 * screen view.
 *
 */
public class SwingContextRepresentation extends JFrame {
	private PaintSurface paintSurface;
	/**
	 * Starts true so that the toggleModus call in the constructor switches to the full screen
	 * view.
	 */
	public boolean modusMinimized=true;
	/**
	 * markerDiam is the diameter of the click circle and icon in the top right corner.
	 * verticalOffset is 22 on Mac OS X and 0 elsewhere, and keeps that many pixels free at the top
	 * of the screen.
	 */
	public int markerDiam=18, verticalOffset=0;
	private int  placementIncrementer = 0;
	public boolean debug = false;
	private MouseButtonListener minimizeListener;
	private MouseButtonListenerDebug minimizeListenerDebug;
	
	public Filter filter;
	public int filterType;
	private Robot robot;
	private BufferedImage bi;
	public static final int GAUSSIANBLUR = 1;
	public static final int DARKEN = 2;
	
	protected int numberOfCon = 0;
	public int windowMenubarHeight = 0;
	
	private static final long serialVersionUID = 1L;
	public int windowFrameWidth = 0;


	public PalDeviceWindow pdw1; //device
 	public PalDeviceWindow pdw2; //device
 	public PalDeviceWindow pdw3; //device
 	public PalConnection pc1; // Connection
 	public PalAssemblyWindow pa1; //Assembly
	public PalServiceWindow s1; // Service1
	public PalServiceWindow s2; // Service2
	public PalServiceWindow s3; // Service3



	public SwingContextRepresentation(boolean debug, int filterType) {

		this.debug = debug;
		this.filterType = filterType;
		
		minimizeListener = new MouseButtonListener();
		minimizeListenerDebug = new MouseButtonListenerDebug();
		paintSurface = new PaintSurface(this);
		// With no layout manager the content pane places children only where add puts them, and
		// each child keeps its own size.
		paintSurface.setLayout(null);
		//  Set Background Value from color scheme
		setBackground(SwingColorScheme.getColor(SwingColorScheme.COLOR_ONE));
	
		//
		// Make paint surface the content pane
		//
		setContentPane(paintSurface);
		/*
		 * Ueberpruefung damit man weiss ob man auf dem MAC ist oder nicht.
		 */
		if (System.getProperty("os.name").equals("Mac OS X"))
			verticalOffset = 22;
		switch(filterType){
			case GAUSSIANBLUR: 
				filter = new GaussianBlurFilter();
				((GaussianBlurFilter)filter).setAmount(100);
				((GaussianBlurFilter)filter).setRadius(10);
				break;
			case DARKEN:
				filter = new DarkenFilter();
				((DarkenFilter)filter).setAmount(0.2f);
				break;
			default:
				filter = new DummyFilter();
				break;
		};
		// If the Robot cannot be made, robot stays null, capture returns at once and img is never
		// set, so no screenshot is painted.
		try{ this.robot = new Robot(); capture();}
		catch(AWTException e){System.err.println("Couldn't take screenshot");}
		
		if (!debug){
			setUndecorated(true);
			addMouseListener(minimizeListener); 
			toggleModus();
		}
		else {
			windowMenubarHeight = 25; windowFrameWidth = 3;
			addMouseListener(minimizeListenerDebug);
			// In debug the frame keeps its decorations and has a fixed size and no marker toggle,
			// and PaintSurface fills it with a flat color.
			setSize(1200,1000);;
		}
      	setVisible(true);
	}
	/** Returns the number of connections */
	public int getNumberOfConnections(){
		return numberOfCon;
	}
	
	/** Sets the number of connections */
	public void setNumberOfConnections(int newCount){
		this.numberOfCon = newCount;
	}
	
	public SwingContextRepresentation(int filterType){
		this(false,filterType);
	}

	
	//swaps between minimixed and maximized mode of painting the background
	//bounds in minimized modus defines the position and the size of the minimized view
	protected void toggleModus(){
		if (modusMinimized) {
			modusMinimized = false;
			switch(filterType){
			case GAUSSIANBLUR: ((GaussianBlurFilter)filter).setAmount(100); ((GaussianBlurFilter)filter).setRadius(10); break;
			case DARKEN: ((DarkenFilter)filter).setAmount(0.2f); break;
			}
			// The filter settings change before capture so the new image uses them, and the
			// capture runs before setBounds, while the frame still has its old size.
			capture();
			setBounds(0,verticalOffset,getToolkit().getScreenSize().width,getToolkit().getScreenSize().height-verticalOffset);
		}
		else {
			modusMinimized = true;
			switch(filterType){
			case GAUSSIANBLUR: ((GaussianBlurFilter)filter).setAmount(1); ((GaussianBlurFilter)filter).setRadius(1); break;
			case DARKEN: ((DarkenFilter)filter).setAmount(1f); break;
			}
			capture();
			// The 28 pixel square holds the marker circle, which spans 5 to 23 on both axes with
			// markerDiam 18.
			setBounds(getToolkit().getScreenSize().width-28,verticalOffset,28,28);
		}
	}
		
	@Override
	public Component add(Component component){
		// Children stack downward in 33 pixel steps, a 28 pixel row plus a 5 pixel gap, below a
		// first row left for the marker. The first lands at y 28, the second at 61 and the third
		// at 94.
		component.setLocation(0, 28+placementIncrementer*28+placementIncrementer*5);
		getContentPane().add(component);
		placementIncrementer++;
		repaint();
		return component;
	}
	
	public void capture(){
		if (robot == null) return;
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		bi = robot.createScreenCapture(new Rectangle(0, 0, d.width, d.height));
		// Only img is replaced, and the panel shows the new image on its next repaint.
		paintSurface.img= filter.filter(bi);
	}

	class MouseButtonListener implements MouseListener{

		/**
		 * The checks are independent, so a ctrl left click inside the marker both toggles the view
		 * and changes the color scheme.
		 */
		public void mouseClicked(MouseEvent e) {			
			//controll marker for minimizing
			if (e.getButton() == 1 && new Ellipse2D.Float(getSize().width-5-markerDiam, 5,markerDiam,markerDiam).contains(e.getPoint())) 
				toggleModus();
			
			//changing color scheme
			if(e.getButton() == 3){
				SwingColorScheme.changeColorScheme();
				repaint();
			}
			if (e.getButton() == 1 && e.isControlDown()){
				SwingColorScheme.changeColorScheme();
				repaint();
			}

		}

		public void mouseEntered(MouseEvent e) {}
		public void mouseExited(MouseEvent e) {}
		public void mousePressed(MouseEvent e) {}
		public void mouseReleased(MouseEvent e) {}
		
	}

	class MouseButtonListenerDebug implements MouseListener{

		public void mouseClicked(MouseEvent e) {
			//changing color scheme
			if(e.getButton() == 3) {
				SwingColorScheme.changeColorScheme();
				repaint();
			}
			if (e.getButton() == 1 && e.isControlDown()){
				SwingColorScheme.changeColorScheme();
				repaint();
			}

		}
		public void mouseEntered(MouseEvent e) {}
		public void mouseExited(MouseEvent e) {}
		public void mousePressed(MouseEvent e) {}
		public void mouseReleased(MouseEvent e) {}
	}
	
}
