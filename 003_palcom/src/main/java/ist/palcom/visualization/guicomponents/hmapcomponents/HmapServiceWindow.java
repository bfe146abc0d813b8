/*
 * Ties an hmap directory node to the PalServiceWindow that displays it. setWidget stores the
 * window, and getWidget returns it with its concrete type.
 */
package ist.palcom.visualization.guicomponents.hmapcomponents;

import ist.palcom.hmap.HmapDir;
import ist.palcom.visualization.engines.Widget;
import ist.palcom.visualization.guicomponents.palcom.PalServiceWindow;

public class HmapServiceWindow extends HmapDir implements WidgetPeer {

	private PalServiceWindow serviceWindow;
	
	public HmapServiceWindow()
	{
		super("","HmapServiceWindow","1.0",
				"ist.palcom.visualization.guicomponents.hmapcomponents.HmapServiceWindow");
	}
	
	public HmapServiceWindow( String name )
	{
		super(name,"HmapServiceWindow","1.0",
				"ist.palcom.visualization.guicomponents.hmapcomponents.HmapServiceWindow");
	}

	/**
	 * Any widget that is not a PalServiceWindow, including null, is ignored and leaves the stored
	 * window as it was.
	 */
	public void setWidget( Widget serviceWindow )
	{
		if( serviceWindow instanceof PalServiceWindow )
		{
			this.serviceWindow = (PalServiceWindow)serviceWindow;
		}
	}
	
	public PalServiceWindow getWidget()
	{
		return serviceWindow;
	}
}
