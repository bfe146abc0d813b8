package ist.palcom.services.tilessimulator.gui;

import ist.palcom.device.AbstractDevice;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.services.tilessimulator.Tile;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.swing.JFrame;

/**
 *  Graphical peer of a simulated tile shown in the pool.
 */
public class TilePeer {

	TileImage img;
	int x,y;
	static double w = 157.0;
	private double h;
	private boolean pressed = false;
	static Map<String, TileImage> tileImages = new HashMap<String, TileImage>();
	static String[] imgNames = new String[]{"puzzle1", "puzzle2", "puzzle3"};
	Font f = new Font("Helvetica", Font.BOLD, 15);
	
    private static Random rand = new Random();
	private static String[] imgTypes = new String[]{"png", "jpg", "jpeg"}; 
	Tile tile;
	
    /** Creates a new tile peer at a random position and initialises its tile. */
	public TilePeer(URN deviceURN){
		setPos(Math.abs(rand.nextInt())%(800-(int)w), Math.abs(rand.nextInt())%(600-(int)w));
		init(deviceURN);
	}
	
	protected void init(URN deviceURN) {
		tile=new Tile(deviceURN, this);
		Pool.getInstance().addTilePeer(this);
	}
	

	public void setPos(int x, int y) {
		this.x=x;
		this.y=y;	
	}
	
	public void repaint() {
		Pool.getInstance().repaint();
	}
	
   /** Draws the lit LEDs around the tile. */
	public void paintLeds(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		
		if (tile.getLed(0))
			g2.drawImage(img.getHori(), x-30, y-40, null);
		if (tile.getLed(2))
			g2.drawImage(img.getHori(), x-30, y+105, null);
		if (tile.getLed(1))
			g2.drawImage(img.getVert(), x+100, y-30, null);
		if (tile.getLed(3))
			g2.drawImage(img.getVert(), x-40, y-30, null);
	}
	
	/** Draws the tile; in debug mode also its name, URN and interface id. */
	public void paint(Graphics g) {
		Graphics2D g2=(Graphics2D)g;
		if (pressed)
			g2.drawImage(img.getPressedImg(), x, y, null);
		else
			g2.drawImage(img.getImg(), x, y, null);
		if (Pool.DEBUG) {
			g2.setFont(f);
			g2.setColor(Color.green);
			g2.drawString(tile.getName(), x+5, y+113);
			g2.setColor(Color.RED);
			g2.drawString(tile.getDeviceURN().getString(), x+5, y+130);
			g2.setColor(Color.BLUE);
			g2.drawString(tile.getIRInterfaceID(), x+5, y+147);
		}
	}

	
	public Point2D getPoint(int dir) {
		return new Point2D.Float(x+72+(dir%2)*(dir-2)*-70, y+72+((dir+1)%2)*(dir-1)*70);
	}
	public boolean contains(int xx, int yy) {
		return x<=xx && xx<=x+w && y<=yy && yy<=y+h;
	}
	/** This function sets if the tile is pressed or not */
	public void setPressed(boolean p) {
		pressed=p;
	}

	public boolean pressed() {
		return pressed;
	}

	public void setImage(TileImage ti) {
		img=ti;
		h=img.getHeight();
	}
	
	private TileImage getImage(String name) {
	    if (tileImages.containsKey(name))
	      return tileImages.get(name);
	    if (name.length() == 1) {
	      TileImage t = new TileImage(w, w, 10, name.charAt(0));
	      tileImages.put(name, t);
	      return t;
	    }
	    URL u = null;
	    String filename = null;
	    for (String ending : imgTypes) {
	      filename = "imgs/"+name+"."+ending;
	      System.out.print("Looking for: "+filename+"... ");
	      u = getClass().getResource(filename);
	      System.out.println(u != null?"found!" : "not found");
	      if (u != null)
	        break;
	    }
	    if (u != null) {
	      System.out.print("Loading: "+filename+"...");
	      TileImage t = new TileImage(w, w, 10, filename);
	      System.out.println("done!");
	      tileImages.put(name, t);
	      return t;
	    }
	    return getImage(imgNames[(int)(imgNames.length*Math.random())]);
	}
	
	public int getX() {
		return x;
	}
	public int getY() {
		return y;
	}
	public void setX(int x) {
		this.x=x;
	}
	public void setY(int y) {
		this.y=y;
	}
	/** Returns the IR interface id of the tile. */
	public String getIRInterfaceID(){
		return tile.getIRInterfaceID();
	}

	/** Sets the name of the tile and picks the matching image. */
	public void setName(String name) {
		if (name.equals(getName())) return;
		tile.setName(name);
		setImage(getImage(name));
	}
	
	/** This function access the device 
	   * @return Device(AbstractDevice)
	   */
	public AbstractDevice getDevice() {
		return tile;
	}
	/** This function show the name of the tile
	   * @return Name(String)
	   */
	public String getName() {
		return tile.getName();
	}
	/** This function shows the GUI of the Pool
	   * @return Pool(JFrame)
	   */
	public JFrame getGUI() {
		return Pool.getInstance();
	}
	/** This function access Tile
	   * @return Tile(ist.palcom.services.tilessimulator.Tile)
	   */
	public Tile getTile() {
		return tile;
	}
	/** Removes this tile from the pool and stops it. */
	public void close() {
		Pool.getInstance().removeTilePeer(this);
		tile.stop();
	}
	public String toString(){
		return getName();
	}
}
