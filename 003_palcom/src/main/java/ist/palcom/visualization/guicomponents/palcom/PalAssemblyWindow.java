/*
 * Draws a PalWindow as a rounded assembly window with a title, an expand marker and a resize
 * marker, and shows the hmap node's name as a URN when expanded. preInit sets up the window from
 * its node. Painting calls paintWindow for the frame, and paintChildren then draws a strip over
 * the right edge of the children.
 */
package ist.palcom.visualization.guicomponents.palcom;

import ist.palcom.hmap.HmapDir;
import ist.palcom.hmap.HmapLeaf;
import ist.palcom.visualization.engines.swing.SwingDisplayEngine;
import ist.palcom.visualization.engines.swing.utils.SwingColorScheme;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Stroke;

public class PalAssemblyWindow extends PalWindow {

	private static final long serialVersionUID = 1L;
	
	public PalAssemblyWindow()
	{
		// The 45-pixel top inset keeps the inner panel below the title line and the URN row at y
		// 35.
		gridBagConstraints.insets = new Insets( 45, 27, 27, 27 );
		gridBagLayout.setConstraints( innerPanel, gridBagConstraints );
	}
	
	public void preInit( HmapDir hmap )
	{
		super.preInit(hmap);
		HmapLeaf tmp;
		// The title comes from the node's local name leaf; if there is no such leaf, the current
		// title stays.
		if( ( tmp = hmap.resolveLeafLocally( "name" ) )!=null ) {
			setTitle( (String)tmp.getValue() );
		}

		setSize( new Dimension( 400, 200 ) );
		setResizable( true );

		doToggleMinimized();

		setVisible( true );
	}
	
	public void paintWindow( Graphics g )
	{
		Color oldColor = g.getColor();
		
		// draw background, border
		g.setColor( Color.BLACK );
		// The black shape, offset by 2 pixels, forms a shadow. The ICON_TEXT shape over it shows
		// as a 1-pixel border around the COLOR_FOUR fill, whose corner radius is 2 smaller to
		// match.
		g.fillRoundRect( 2, 2, getSize().width-2, getSize().height-2, 18, 18 );
		
		g.setColor( SwingColorScheme.getColor( SwingColorScheme.ICON_TEXT ) );
		g.fillRoundRect( 0, 0, getSize().width-2, getSize().height-2, 18, 18 );
		g.setColor( SwingColorScheme.getColor( SwingColorScheme.COLOR_FOUR ) );
		g.fillRoundRect( 1, 1, getSize().width-4, getSize().height-4, 16, 16 );
		
		// draw marker and set fonts
		g.setColor( SwingColorScheme.getColor( SwingColorScheme.ICON_TEXT ) );
		// Two opposite 90-degree wedges make the marker. When expanded, they point up and down,
		// centred on 90 and 270 degrees; when minimized, they point left and right, centred on 0
		// and 180.
		if( !minimized )
		{
			g.fillArc( 5, 5, markerDiam, markerDiam, 225, 90 );
			g.fillArc( 5, 5, markerDiam, markerDiam, 45, 90 );
		}
		else
		{
			g.fillArc( 5, 5, markerDiam, markerDiam, 315, 90 );
			g.fillArc( 5, 5, markerDiam, markerDiam, 135, 90 );
		}
		g.drawLine( 5+markerDiam+5, (5+1)+markerDiam, getSize().width-markerDiam-5-5, 6+markerDiam );
		
		g.setFont( SwingDisplayEngine.defaultBoldFont );
		g.drawString( title, 5+markerDiam+5, 17 );
		
		g.setFont( SwingDisplayEngine.defaultFont );
		
		// draw corner marker if resizable
		Stroke oldStroke = ((Graphics2D)g).getStroke();
		((Graphics2D)g).setStroke( new BasicStroke(3.0f) );
		g.setColor( SwingColorScheme.getColor( SwingColorScheme.COLOR_FOUR ) );
		// The resize marker is a filled circle at the bottom right with two lines drawn across it;
		// the original stroke is restored whether or not the marker is drawn.
		if( resizable )
		{
			g.setColor( SwingColorScheme.getColor( SwingColorScheme.ICON_TEXT ) );
			g.fillOval( getSize().width-5-markerDiam, getSize().height-5-markerDiam, markerDiam, markerDiam );
			
			g.setColor( SwingColorScheme.getColor( SwingColorScheme.COLOR_FOUR ) );
			int offset = 2;
			g.drawLine( getSize().width-5-markerDiam/2+offset, getSize().height-5-markerDiam, getSize().width-5-markerDiam/2+offset, getSize().height-5-markerDiam/2+offset );
			g.drawLine( getSize().width-5-markerDiam, getSize().height-5-markerDiam/2+offset, getSize().width-5-markerDiam/2+offset, getSize().height-5-markerDiam/2+offset );
					
			g.setColor( oldColor );
		}
		((Graphics2D)g).setStroke( oldStroke );
	}
	
	public void paintComponent( Graphics g )
	{
		((Graphics2D)g).setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );

		// paint window before components to set background color to your liking
		paintWindow( g );
		
		// draw URN if not minimized
		if( !isMinimized() )	
		{
			g.setColor( SwingColorScheme.getColor( SwingColorScheme.ICON_TEXT ) );
			g.drawString( "Unique Resource Name:", 5+markerDiam+5, 35 );
			g.setFont( SwingDisplayEngine.defaultItalicsFont );
			// The value starts 140 pixels right of the label and is drawn in italics; the font is
			// not reset afterwards.
			g.drawString( getURN(), 5+markerDiam+5+140, 35 );
			g.drawLine( 5+markerDiam+5, 5+markerDiam+19, getSize().width-markerDiam-5-5, 5+markerDiam+19 );
		}
	}

	public void paintChildren( Graphics g )
	{
		super.paintChildren(g);
		if( !isMinimized() )	
		{
			g.setColor( SwingColorScheme.getColor( SwingColorScheme.COLOR_FOUR ) );
			// This strip is painted after the children, so it covers them along the right edge. In
			// a 200-pixel-high window it spans y 15 to 175, and the black line then redraws the
			// right edge from y 15 to 170.
			g.fillRect( getSize().width-markerDiam-10, 15, 25, getSize().height-40 );
		
			((Graphics2D)g).setStroke( new BasicStroke( 1.0f ) );
			g.setColor( Color.BLACK );
			g.drawLine( getSize().width-1, 15, getSize().width-1, getSize().height-30 );
		}
	}
	
	public String getURN()
	{
		// Returns "-" when no hmap node is attached, so the URN row always has text.
		if( myHmap!=null ) {
			return myHmap.getName();
		}
		else {
			return "-";
		}
	}
}
