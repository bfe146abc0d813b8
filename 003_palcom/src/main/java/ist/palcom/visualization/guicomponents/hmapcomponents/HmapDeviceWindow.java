/*
 * Ties an hmap directory node to the PalDeviceWindow that displays it. setWidget stores the
 * window, and getWidget returns it with its concrete type.
 */
package ist.palcom.visualization.guicomponents.hmapcomponents;

import ist.palcom.hmap.HmapDir;
import ist.palcom.visualization.engines.Widget;
import ist.palcom.visualization.guicomponents.palcom.PalDeviceWindow;

public class HmapDeviceWindow extends HmapDir implements WidgetPeer {

	private PalDeviceWindow palDeviceWindow;
	
	public HmapDeviceWindow()
	{
		super("","HmapDeviceWindow","1.0",
				"ist.palcom.visualization.guicomponents.hmapcomponents.HmapDeviceWindow");
	}
	
	public HmapDeviceWindow( String name )
	{
		super(name,"HmapDeviceWindow","1.0",
				"ist.palcom.visualization.guicomponents.hmapcomponents.HmapDeviceWindow");
	}

	/**
	 * Any widget that is not a PalDeviceWindow, including null, is ignored and leaves the stored
	 * window as it was.
	 */
	public void setWidget( Widget palDeviceWindow )
	{
		if( palDeviceWindow instanceof PalDeviceWindow )
		{
			this.palDeviceWindow = (PalDeviceWindow)palDeviceWindow;
		}
	}
	
	public PalDeviceWindow getWidget()
	{
		return palDeviceWindow;
	}
}
