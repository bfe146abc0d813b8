/*
 * Ties an hmap directory node to a PalWindow widget. setWidget stores the window, and getWidget
 * returns it typed as PalWindow.
 */
package ist.palcom.visualization.guicomponents.hmapcomponents;

import ist.palcom.hmap.HmapDir;
import ist.palcom.visualization.engines.Widget;
import ist.palcom.visualization.guicomponents.palcom.PalWindow;

public class HmapJPanel extends HmapDir implements WidgetPeer {

	private PalWindow palWindow;
	
	public HmapJPanel()
	{
		super("","HmapJPanel","1.0","ist.palcom.visualization.guicomponents.hmapcomponents.HmapJPanel");
	}
	
	public HmapJPanel( String name )
	{
		super(name,"HmapJPanel","1.0",
				"ist.palcom.visualization.guicomponents.hmapcomponents.HmapJPanel");
	}

	/**
	 * Only a PalWindow is stored; any other widget, and null, leaves the field unchanged.
	 */
	public void setWidget( Widget palPlatformWindow )
	{
		if( palPlatformWindow instanceof PalWindow )
		{
			this.palWindow = (PalWindow)palPlatformWindow;
		}
	}
	
	public PalWindow getWidget()
	{
		return palWindow;
	}
}
