/*
 * Draws a connection between two PalWindow end points as a curved line with a dot at each end,
 * dimmed when the connection is not alive. preInit must run first: it stores the hmap directory,
 * reads its "isalive" and "heartbeat" leaves and registers listeners that update those fields and
 * repaint. postInit then finds the enclosing SwingContextRepresentation, sizes the component to
 * cover it, and resolves both end points. It does this by searching the whole hmap tree from its
 * root for windows named by the "providerURN" and "customerURN" leaves. On each paint, an end
 * point hidden inside a minimized window, or lying outside its enclosing window, is replaced by
 * that window, and a plus sign marks such substitutes.
 */
package ist.palcom.visualization.guicomponents.palcom;

import ist.palcom.hmap.AbstractListener;
import ist.palcom.hmap.HmapDir;
import ist.palcom.hmap.HmapEvent;
import ist.palcom.hmap.HmapLeaf;
import ist.palcom.hmap.HmapVisitor;
import ist.palcom.visualization.engines.Widget;
import ist.palcom.visualization.engines.swing.PaintSurface;
import ist.palcom.visualization.engines.swing.SwingContextRepresentation;
import ist.palcom.visualization.engines.swing.utils.SwingColorScheme;
import ist.palcom.visualization.guicomponents.hmapcomponents.WidgetPeer;
import ist.palcom.visualization.guicomponents.utils.MouseListenable;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.CubicCurve2D;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class PalConnection extends JComponent implements Widget, MouseListenable{
	
	/**
	 * pw1 and pw2 are the provider and customer end point windows. The biggestMinimized pair are
	 * the outermost minimized windows containing them, or the end points themselves. The actual
	 * pair are the windows the line is really drawn to in the current paint.
	 */
	private PalWindow pw1,pw2,biggestMinimizedPW1,biggestMinimizedPW2,actualPW1,actualPW2;
	private SwingContextRepresentation mainContext;
	/**
	 * Debug offsets subtracted from every drawn coordinate; they stay zero unless the context's
	 * debug flag is set during a paint.
	 */
	private int shiftX = 0;
	private int shiftY = 0;
	/**
	 * Per-paint offsets that move an anchor from a window's top-left corner to its right or bottom
	 * edge.
	 */
	private int shiftPW1CornerX=0;
	private int shiftPW1CornerY=0;
	private int shiftPW2CornerX=0;
	private int shiftPW2CornerY=0;
	private HmapDir myHmap;
	/**
	 * Guards postInit so the connection count and the end point lookup happen only once.
	 */
	private boolean alreadyCalled = false;
	
	//Is Alive + Heartbeat
	private boolean isAlive = false;
	/**
	 * Local time of the last heartbeat, not zero-padded (e.g. 9:5:3), followed by five spaces and
	 * the heartbeat value in parentheses.
	 */
	private String heartbeat = "";
	private String realTime = "";
	
	
	public void preInit(HmapDir hmap){
		this.myHmap=hmap;
		// A missing "isalive" leaf leaves isAlive false, so the connection is drawn dimmed.
		HmapLeaf tmp=hmap.resolveLeafLocally("isalive");
		if(tmp!= null){
			// Only the exact string "true" counts as alive; any other value dims the connection.
			if("true".equals(tmp.getValue()))
				isAlive = true;
			else isAlive = false;
			// The listener keeps isAlive in step with later changes to the leaf.
			tmp.addListener(new IsAliveListener());
		}
		tmp = hmap.resolveLeafLocally("heartbeat");
		if(tmp!= null){
			realTime = "" + GregorianCalendar.getInstance().get(Calendar.HOUR_OF_DAY) +
				":" + GregorianCalendar.getInstance().get(Calendar.MINUTE) + ":" +
				 GregorianCalendar.getInstance().get(Calendar.SECOND);
			heartbeat = realTime + "     (" + (String) tmp.getValue() + ")";
			tmp.addListener(new HeartbeatListener());
		}
		this.setVisible(true);
	}
	
	/**
	 * Called by IsAliveListener with a non-null string; validate and repaint make the colour
	 * change visible at once.
	 */
	private void isAliveChanged(String sisAlive){
		if(sisAlive.equals("true")){
			isAlive = true;
		} else isAlive = false;
		validate();
		repaint();
	}
	
	/**
	 * Rebuilds the heartbeat text with the current local time and repaints.
	 */
	private void heartbeatChanged(String sheartbeat){
		realTime = "" + GregorianCalendar.getInstance().get(Calendar.HOUR_OF_DAY) +
		":" + GregorianCalendar.getInstance().get(Calendar.MINUTE) + ":" +
		 GregorianCalendar.getInstance().get(Calendar.SECOND);
		heartbeat = realTime + "     (" + sheartbeat + ")";
		validate();
		repaint();
	}
	
	private class IsAliveListener extends AbstractListener{
		public String getDescription(){
			return "Listens for changes to the Alive status of the device";
		}
		public String getName(){
			return "Is Alive Listener";
		}
		/**
		 * Reacts only to "setValue" commands whose parameter leaf holds a String; other commands
		 * or values are ignored.
		 */
		public void trigger(HmapEvent event){
			if(event.getCommand().equals("setValue")){
				Object tmp=((HmapLeaf)event.getParameters()).getValue();
				if(tmp != null && tmp instanceof String){
					isAliveChanged((String)tmp);
				}
			} 
		}
		
	}
	private class HeartbeatListener extends AbstractListener{
		public String getDescription(){
			return "Listens for changes to the Heartbeat status of the device";
		}
		public String getName(){
			return "Heartbeat Listener";
		}
		/**
		 * Filters events like IsAliveListener. After updating the heartbeat text, it searches
		 * again from the hmap root for any end point still unresolved, so a window not found in
		 * postInit is picked up on a later heartbeat.
		 */
		public void trigger(HmapEvent event){
			if(event.getCommand().equals("setValue")){
				Object tmp=((HmapLeaf)event.getParameters()).getValue();
				if(tmp != null && tmp instanceof String){
					heartbeatChanged((String)tmp);
					if(pw1 == null) {
						HmapDir root=getRoot(myHmap);
						EndPointFinder tmpp=new EndPointFinder((String)myHmap.resolveLeafLocally("providerURN").getValue());
						tmpp.traverse(root);
						pw1 = tmpp.getEndPoint();
					}
					if(pw2 == null) {
						HmapDir root=getRoot(myHmap);
						EndPointFinder tmpp=new EndPointFinder((String)myHmap.resolveLeafLocally("customerURN").getValue());
						tmpp.traverse(root);
						pw2 = tmpp.getEndPoint();
					}
				}
			} 
		}
		
	}
	
	/**
	 * Must run after preInit, since it needs myHmap, and after this component has been added under
	 * a SwingContextRepresentation, which getMainContext finds by walking up the parents.
	 * paintComponent relies on mainContext being set here.
	 */
	public void postInit(){
		if(!alreadyCalled){
			mainContext=getMainContext(this);
			// Each connection adds itself once to the context's counter.
			mainContext.setNumberOfConnections(mainContext.getNumberOfConnections()+1);
			HmapDir root=getRoot(myHmap);
			EndPointFinder tmp=new EndPointFinder((String)myHmap.resolveLeafLocally("providerURN").getValue());
			tmp.traverse(root);
			pw1 = tmp.getEndPoint();
			tmp=new EndPointFinder((String)myHmap.resolveLeafLocally("customerURN").getValue());
			tmp.traverse(root);
			pw2 = tmp.getEndPoint();
			// Covering the whole context from its origin lets the curve reach any point in it.
			this.setSize(mainContext.getWidth(), mainContext.getHeight());
			this.setLocation(0,0);
			alreadyCalled = true;
		}
	}
	
	/**
	 * Follows parent links recursively to the directory with no parent, the top of the hmap tree.
	 */
	private HmapDir getRoot(HmapDir dir){
		if(dir.getParent() == null)
			return dir;
		else
			return getRoot(dir.getParent());
	}
	
	/**
	 * Remembers the first visited directory whose name matches and that is a WidgetPeer wrapping a
	 * PalWindow. The found flag keeps later matches from replacing it, and endPoint stays null
	 * when nothing matches.
	 */
	private class EndPointFinder extends HmapVisitor{

		private boolean found = false;
		private PalWindow endPoint=null;
		private String endPointName;
		
		public EndPointFinder(String endPointName){
			this.endPointName=endPointName;
		}
		
		public PalWindow getEndPoint(){
			return this.endPoint;
		}
		
		public void preVisitDir(HmapDir dir){
			if(!found && dir.getName().equals(endPointName) && dir instanceof WidgetPeer){
				WidgetPeer tmp=(WidgetPeer)dir;
				if(tmp.getWidget() instanceof PalWindow){
					endPoint=(PalWindow)tmp.getWidget();
					found=true;
				}
			}
		}
		
	}
	
	/**
	 * Climbs the AWT parent chain until the direct parent is a SwingContextRepresentation and
	 * returns that parent.
	 */
	private SwingContextRepresentation getMainContext(Container cont){
		if(cont.getParent() instanceof SwingContextRepresentation)
				return (SwingContextRepresentation)cont.getParent();
		else
			return getMainContext(cont.getParent());
	}
	
	/**
	 * Climbs two container levels at a time, from a window to its enclosing window, until the
	 * parent is the PaintSurface, keeping in comp2 the last minimized window seen. Called with the
	 * same panel twice, it returns the outermost minimized ancestor, or the panel itself if none
	 * is minimized.
	 */
	public JPanel biggestMimimizedWindow(JPanel comp1, JPanel comp2){
		try{
			if(comp1.getParent() instanceof PaintSurface) return comp2;
			else{
				if(((PalWindow)comp1.getParent().getParent()).isMinimized()){
					// A minimized ancestor becomes both the new candidate and the next starting
					// point.
					return biggestMimimizedWindow((JPanel)comp1.getParent().getParent(),(JPanel)comp1.getParent().getParent());
				}else return biggestMimimizedWindow((JPanel)comp1.getParent().getParent(),comp2);
			}
		}catch(NullPointerException e){
			// A null end point, or a parent chain that ends before reaching a PaintSurface, lands
			// here; returning null makes paintComponent skip drawing.
			System.out.println("NPX");
			return null;
		}
	}

    /**
     * Walks containerComp up towards the PaintSurface while returnComp lies inside it. Whenever
     * returnComp falls outside, returnComp is replaced by its own enclosing window and the same
     * container is tested again. returnComp is returned once containerComp reaches the top window.
     */
    public JPanel biggestVisibleWindow(JPanel containerComp,JPanel returnComp){
        if(containerComp.getParent() instanceof PaintSurface) return returnComp;
        else{
            // Example: if the enclosing window is at screen x 100 with width 200, the limit is
            // 270, so a returnComp at x 280 fails and is swapped for its own enclosing window.
            if(isInside(returnComp,containerComp)) return biggestVisibleWindow((JPanel)(containerComp.getParent().getParent()),returnComp);
            else return biggestVisibleWindow(containerComp,(JPanel)(returnComp.getParent().getParent()));
        }
    }
	/**
	 * True when comp1's top-left screen corner is at least 30 pixels short of the right and bottom
	 * edges of comp2's enclosing window; the left and top edges are not compared.
	 */
	public boolean isInside(JPanel comp1,JPanel comp2){
		if((comp1.getLocationOnScreen().x <=(comp2.getParent().getParent().getLocationOnScreen().x+comp2.getParent().getParent().getWidth()-30)) &&
		   (comp1.getLocationOnScreen().y <=(comp2.getParent().getParent().getLocationOnScreen().y+comp2.getParent().getParent().getHeight()-30))
		  ) return true;
		else return false;
	}

	public void paintComponent(Graphics g){
		
		// Resized on every paint so the drawing area follows the context's current size.
		setSize(mainContext.getWidth(),mainContext.getHeight());
		// These fields keep values from the previous paint, so they are cleared before the edge
		// tests below.
		shiftPW1CornerX=0; shiftPW1CornerY=0; shiftPW2CornerX=0; shiftPW2CornerY=0;

		//find biggest embedded Window
		biggestMinimizedPW1=(PalWindow)biggestMimimizedWindow((JPanel) pw1, (JPanel) pw1);
		biggestMinimizedPW2=(PalWindow)biggestMimimizedWindow((JPanel) pw2, (JPanel) pw2);

		//paint only when both end points could be resolved
		if(biggestMinimizedPW1!=null && biggestMinimizedPW2!=null){
			
			//_________________________________BEGIN PAINT WITH ACTUAL VALUES______________________________________
			
			
            actualPW1 = (PalWindow)biggestVisibleWindow(biggestMinimizedPW1,biggestMinimizedPW1);
            actualPW2 = (PalWindow)biggestVisibleWindow(biggestMinimizedPW2,biggestMinimizedPW2);
			((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);
			Stroke oldStroke = ((Graphics2D) g).getStroke();
			((Graphics2D) g).setStroke(new BasicStroke(2.0f));
			Color oldColor = g.getColor();
			// An anchor moves to the right edge when its window lies left of the other window by
			// more than half that window's width. With PW1 at x 100 and PW2 at x 400 with width
			// 200, 100 < 300, so PW1 is anchored at its right edge. The next three tests apply the
			// same rule to PW1's y and to PW2.
			if(actualPW1.getLocationOnScreen().x<(actualPW2.getLocationOnScreen().x - actualPW2.getWidth()/2)){
				shiftPW1CornerX = actualPW1.getWidth();
			}
			if(actualPW1.getLocationOnScreen().y<(actualPW2.getLocationOnScreen().y - actualPW2.getHeight()/2)){
				shiftPW1CornerY = actualPW1.getHeight();
			}
			if(actualPW2.getLocationOnScreen().x<(actualPW1.getLocationOnScreen().x - actualPW1.getWidth()/2)){
				shiftPW2CornerX = actualPW2.getWidth();
			}
			if(actualPW2.getLocationOnScreen().y<(actualPW1.getLocationOnScreen().y - actualPW1.getHeight()/2)){
				shiftPW2CornerY = actualPW2.getHeight();
			}
			// Anchor points in the context's coordinates: screen position minus the context's
			// location and the debug shift, plus the edge offset.
			Point c1=new Point(actualPW1.getLocationOnScreen().x - this.mainContext.getLocation().x-shiftX+shiftPW1CornerX,
					actualPW1.getLocationOnScreen().y - shiftY -this.mainContext.getLocation().y+shiftPW1CornerY);
			Point c2=new Point(actualPW2.getLocationOnScreen().x - this.mainContext.getLocation().x-shiftX+shiftPW2CornerX,
					actualPW2.getLocationOnScreen().y - shiftY -this.mainContext.getLocation().y+shiftPW2CornerY);

			double dist = c1.distance(c2);
			Point midPoint = calcMidPoint( actualPW1.getLocationOnScreen().x - this.mainContext.getLocation().x-shiftX+shiftPW1CornerX,
					actualPW1.getLocationOnScreen().y- shiftY -this.mainContext.getLocation().y+shiftPW1CornerY,
					actualPW2.getLocationOnScreen().x - this.mainContext.getLocation().x-shiftX+shiftPW2CornerX,
					actualPW2.getLocationOnScreen().y - shiftY -this.mainContext.getLocation().y+shiftPW2CornerY);

						// The debug offsets are set after the anchors above were computed, so they
						// take effect from the next paint.
						if(mainContext.debug){
				shiftY=this.mainContext.windowMenubarHeight;
				shiftX=this.mainContext.windowFrameWidth;
			}
			
		
			
		// A dead connection uses the icon text colour run through darkenColor; the same choice is
		// repeated before each element below.
		if(!isAlive){
			Color darkerIconTextColor = darkenColor(SwingColorScheme.getColor(SwingColorScheme.ICON_TEXT));
			g.setColor(darkerIconTextColor);
		} else
			g.setColor(SwingColorScheme.getColor(SwingColorScheme.ICON_TEXT));
					// Control points sit a tenth of the anchor distance before and after the
					// midpoint on both axes, giving an S-shaped bend. Anchors (0,0) and (300,400)
					// give distance 500, midpoint (150,200) and control points (100,150) and
					// (200,250).
					CubicCurve2D cubicconnection = new CubicCurve2D.Double(actualPW1.getLocationOnScreen().x - shiftX-this.mainContext.getLocation().x+shiftPW1CornerX,
							actualPW1.getLocationOnScreen().y - shiftY -this.mainContext.getLocation().y+shiftPW1CornerY,
							midPoint.x-dist/10,midPoint.y-dist/10, midPoint.x+dist/10, midPoint.y+dist/10,
							actualPW2.getLocationOnScreen().x - shiftX-this.mainContext.getLocation().x+shiftPW2CornerX,
							actualPW2.getLocationOnScreen().y - shiftY -this.mainContext.getLocation().y+shiftPW2CornerY);
				((Graphics2D) g).draw(cubicconnection);
				if(!isAlive){
					Color darkerIconTextColor = darkenColor(SwingColorScheme.getColor(SwingColorScheme.ICON_TEXT));
					g.setColor(darkerIconTextColor);
				} else
					g.setColor(SwingColorScheme.getColor(SwingColorScheme.ICON_TEXT));
					// A 13-pixel disc around the anchor forms the ring behind the coloured dot
					// drawn next.
					g.fillOval(actualPW1.getLocationOnScreen().x-7 - this.mainContext.getLocation().x-shiftX+shiftPW1CornerX,
									   actualPW1.getLocationOnScreen().y-7 - this.mainContext.getLocation().y-shiftY+shiftPW1CornerY, 13,13);
				
				// The inner dot colour shows the window kind: device, service or assembly. A
				// window of none of these kinds keeps the icon text colour set above.
				if(actualPW1 instanceof PalDeviceWindow){
					if(!isAlive){
						Color darkerIconTextColor = darkenColor(SwingColorScheme.getColor(SwingColorScheme.COLOR_TWO));
						g.setColor(darkerIconTextColor);
					}else
						g.setColor(SwingColorScheme.getColor(SwingColorScheme.COLOR_TWO));
				}if(actualPW1 instanceof PalServiceWindow){
					if(!isAlive){
						Color darkerIconTextColor = darkenColor(SwingColorScheme.getColor(SwingColorScheme.COLOR_THREE));
						g.setColor(darkerIconTextColor);
					}else
						g.setColor(SwingColorScheme.getColor(SwingColorScheme.COLOR_THREE));
				}if(actualPW1 instanceof PalAssemblyWindow){
					if(!isAlive){
						Color darkerIconTextColor = darkenColor(SwingColorScheme.getColor(SwingColorScheme.COLOR_FOUR));
						g.setColor(darkerIconTextColor);
					}else
						g.setColor(SwingColorScheme.getColor(SwingColorScheme.COLOR_FOUR));
				}
						// The 11-pixel inner dot leaves one pixel of ring showing on each side.
						g.fillOval(actualPW1.getLocationOnScreen().x-6 - this.mainContext.getLocation().x-shiftX+shiftPW1CornerX,
								actualPW1.getLocationOnScreen().y-6 - this.mainContext.getLocation().y-shiftY+shiftPW1CornerY, 11, 11);

							// When a containing window is drawn in place of the real end point, a
							// small plus sign on the dot marks the substitute.
							if(actualPW1 != this.pw1) {
								if(!isAlive){
									Color darkerIconTextColor = darkenColor(SwingColorScheme.getColor(SwingColorScheme.ICON_TEXT));
									g.setColor(darkerIconTextColor);
								}else
									g.setColor(SwingColorScheme.getColor(SwingColorScheme.ICON_TEXT));
								g.drawLine(actualPW1.getLocationOnScreen().x-1 - this.mainContext.getLocation().x-shiftX+shiftPW1CornerX,
										   actualPW1.getLocationOnScreen().y-4 - this.mainContext.getLocation().y-shiftY+shiftPW1CornerY,
										   actualPW1.getLocationOnScreen().x-1 - this.mainContext.getLocation().x-shiftX+shiftPW1CornerX,
										   actualPW1.getLocationOnScreen().y+2 - this.mainContext.getLocation().y-shiftY+shiftPW1CornerY);
								g.drawLine(actualPW1.getLocationOnScreen().x-4 - this.mainContext.getLocation().x-shiftX+shiftPW1CornerX,
										   actualPW1.getLocationOnScreen().y-1 - this.mainContext.getLocation().y-shiftY+shiftPW1CornerY,
										   actualPW1.getLocationOnScreen().x+2 - this.mainContext.getLocation().x-shiftX+shiftPW1CornerX,
										   actualPW1.getLocationOnScreen().y-1 - this.mainContext.getLocation().y-shiftY+shiftPW1CornerY);
							g.setColor(oldColor);
							}
						// The same ring, typed dot and plus sign are drawn for the second end
						// point.
						if(!isAlive){
							Color darkerIconTextColor = darkenColor(SwingColorScheme.getColor(SwingColorScheme.ICON_TEXT));
							g.setColor(darkerIconTextColor);
						} else
							g.setColor(SwingColorScheme.getColor(SwingColorScheme.ICON_TEXT));
								g.fillOval(actualPW2.getLocationOnScreen().x-7 - this.mainContext.getLocation().x-shiftX+shiftPW2CornerX,
										   actualPW2.getLocationOnScreen().y-7- this.mainContext.getLocation().y-shiftY+shiftPW2CornerY,13,13);
						if(actualPW2 instanceof PalDeviceWindow){
							if(!isAlive){
								Color darkerIconTextColor = darkenColor(SwingColorScheme.getColor(SwingColorScheme.COLOR_TWO));
								g.setColor(darkerIconTextColor);
							}else
								g.setColor(SwingColorScheme.getColor(SwingColorScheme.COLOR_TWO));
						}if(actualPW2 instanceof PalServiceWindow){
							if(!isAlive){
								Color darkerIconTextColor = darkenColor(SwingColorScheme.getColor(SwingColorScheme.COLOR_THREE));
								g.setColor(darkerIconTextColor);
							}else
								g.setColor(SwingColorScheme.getColor(SwingColorScheme.COLOR_THREE));
						}if(actualPW2 instanceof PalAssemblyWindow){
							if(!isAlive){
								Color darkerIconTextColor = darkenColor(SwingColorScheme.getColor(SwingColorScheme.COLOR_FOUR));
								g.setColor(darkerIconTextColor);
							}else
								g.setColor(SwingColorScheme.getColor(SwingColorScheme.COLOR_FOUR));
						}
								g.fillOval(actualPW2.getLocationOnScreen().x-6 - this.mainContext.getLocation().x-shiftX+shiftPW2CornerX,
										   actualPW2.getLocationOnScreen().y-6 - this.mainContext.getLocation().y-shiftY+shiftPW2CornerY, 11, 11);

								if(actualPW2 != this.pw2) {
									if(!isAlive){
										Color darkerIconTextColor = darkenColor(SwingColorScheme.getColor(SwingColorScheme.ICON_TEXT));
										g.setColor(darkerIconTextColor);
									}else
										g.setColor(SwingColorScheme.getColor(SwingColorScheme.ICON_TEXT));
								g.drawLine(actualPW2.getLocationOnScreen().x-1 - this.mainContext.getLocation().x-shiftX+shiftPW2CornerX,
										   actualPW2.getLocationOnScreen().y-4 - this.mainContext.getLocation().y-shiftY+shiftPW2CornerY,
										   actualPW2.getLocationOnScreen().x-1 - this.mainContext.getLocation().x-shiftX+shiftPW2CornerX,
										   actualPW2.getLocationOnScreen().y+2 - this.mainContext.getLocation().y-shiftY+shiftPW2CornerY);
								g.drawLine(actualPW2.getLocationOnScreen().x-4 - this.mainContext.getLocation().x-shiftX+shiftPW2CornerX,
										   actualPW2.getLocationOnScreen().y-1 - this.mainContext.getLocation().y-shiftY+shiftPW2CornerY,
										   actualPW2.getLocationOnScreen().x+2 - this.mainContext.getLocation().x-shiftX+shiftPW2CornerX,
										   actualPW2.getLocationOnScreen().y-1 - this.mainContext.getLocation().y-shiftY+shiftPW2CornerY);
								}
				// Restoring colour and stroke keeps later painting with the same Graphics
				// unaffected.
				g.setColor(oldColor);
				((Graphics2D) g).setStroke(oldStroke);
			
			//_________________________________END PAINT WITH ACTUAL VALUES_________________________________________
		}
	}

	/**
	 * (x1+x2)/2 is integer division, so a half is dropped before Math.round sees it: x1 10 and x2
	 * 25 give 17.
	 */
	public Point calcMidPoint(int x1,int y1,int x2,int y2){
		
		Point result = new Point(Math.round((x1+x2)/2),Math.round((y1+y2)/2));
		return result;
	}
	
	/**
	 * Connections have no minimized state and ignore mouse events, so these hooks do nothing.
	 */
	public void doToggleMinimized() {}
	
	public void doMouseClicked(Point p) {}
	public void doMouseDragged(Point p) {}
	public void doMousePressed(Point p) {}
	public void doMouseReleased(Point p) {}
	
	/**
	 * Color.darker scales each component by 0.7 and truncates, so a component of 200 becomes 140,
	 * 98, 68 and then 47 after four calls.
	 */
	public Color darkenColor(Color c){
		return c.darker().darker().darker().darker();
	}
}
