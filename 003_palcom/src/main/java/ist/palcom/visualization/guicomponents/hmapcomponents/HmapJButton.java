/*
 * Ties an hmap directory node to a SwingJButton widget. setWidget stores the button, and getWidget
 * returns it typed as SwingJButton.
 */
package ist.palcom.visualization.guicomponents.hmapcomponents;

import ist.palcom.hmap.HmapDir;
import ist.palcom.visualization.engines.Widget;
import ist.palcom.visualization.guicomponents.swing.SwingJButton;

public class HmapJButton extends HmapDir implements WidgetPeer {

	private SwingJButton swingJButton;
	
	public HmapJButton()
	{
		super("","HmapJButton","1.0","ist.palcom.visualization.guicomponents.hmapcomponents.HmapJButton");
	}
	
	public HmapJButton( String name )
	{
		super(name,"HmapJButton","1.0","ist.palcom.visualization.guicomponents.hmapcomponents.HmapJButton");
	}

	/**
	 * Widgets of any other type, and null, are ignored and leave the stored button unchanged.
	 */
	public void setWidget( Widget swingJButton )
	{
		if( swingJButton instanceof SwingJButton )
		{
			this.swingJButton = (SwingJButton)swingJButton;
		}
	}
	
	public SwingJButton getWidget()
	{
		return swingJButton;
	}
}
