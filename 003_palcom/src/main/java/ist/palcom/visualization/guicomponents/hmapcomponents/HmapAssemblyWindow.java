/*
 * Ties an hmap directory node to the PalAssemblyWindow drawn for it. setWidget stores the window,
 * and getWidget returns it with its concrete type.
 */
package ist.palcom.visualization.guicomponents.hmapcomponents;

import ist.palcom.hmap.HmapDir;
import ist.palcom.visualization.engines.Widget;
import ist.palcom.visualization.guicomponents.palcom.PalAssemblyWindow;

public class HmapAssemblyWindow extends HmapDir implements WidgetPeer {

	private PalAssemblyWindow assemblyWindow;
	
	public HmapAssemblyWindow()
	{
		super("","HmapAssemblyWindow","1.0",
				"ist.palcom.visualization.guicomponents.hmapcomponents.HmapAssemblyWindow");
	}
	
	public HmapAssemblyWindow( String name )
	{
		super(name,"HmapAssemblyWindow","1.0",
				"ist.palcom.visualization.guicomponents.hmapcomponents.HmapAssemblyWindow");
	}

	/**
	 * Any widget that is not a PalAssemblyWindow, including null, is ignored and leaves the stored
	 * window unchanged.
	 */
	public void setWidget( Widget assemblyWindow )
	{
		if( assemblyWindow instanceof PalAssemblyWindow )
		{
			this.assemblyWindow = (PalAssemblyWindow)assemblyWindow;
		}
	}
	
	public PalAssemblyWindow getWidget()
	{
		return assemblyWindow;
	}
}
