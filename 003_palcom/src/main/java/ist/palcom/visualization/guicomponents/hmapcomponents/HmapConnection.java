/*
 * Ties an hmap directory node to the PalConnection widget that shows it. setWidget stores the
 * connection, and getWidget returns it typed as PalConnection.
 */
package ist.palcom.visualization.guicomponents.hmapcomponents;

import ist.palcom.hmap.HmapDir;
import ist.palcom.visualization.engines.Widget;
import ist.palcom.visualization.guicomponents.palcom.PalConnection;

public class HmapConnection extends HmapDir implements WidgetPeer {

	private PalConnection palConnection;
	
	public HmapConnection()
	{
		super("","HmapConnection","1.0",
				"ist.palcom.visualization.guicomponents.hmapcomponents.HmapConnection");
	}
	
	public HmapConnection( String name )
	{
		super(name,"HmapConnection","1.0",
				"ist.palcom.visualization.guicomponents.hmapcomponents.HmapConnection");
	}

	/**
	 * Widgets of any other type, and null, are ignored and leave the stored connection unchanged.
	 */
	public void setWidget( Widget connection )
	{
		if( connection instanceof PalConnection )
		{
			this.palConnection = (PalConnection)connection;
		}
	}
	
	public PalConnection getWidget()
	{
		return palConnection;
	}
}
