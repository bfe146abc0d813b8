package ist.palcom.visualization.hgraphproxy;

import ist.palcom.hgraph.HgraphNode;
import ist.palcom.hgraph.Path;
import ist.palcom.visualization.engines.Widget;

public class ConnectionHgraphProxy extends HgraphNode implements
		HgraphProxy {
	
	/**
	 * This constructor stores no values, so the getters have nothing set under their keys until
	 * the setters are called.
	 */
	public ConnectionHgraphProxy(){
		super();
		// Attach the generic function handler
		this.getFuncFunc().addHandler(new HgraphProxyHandler(this),null);
	}

	public static final String VAL_NAME = "Name";
	public static final String VAL_DEVICEID = "Device ID";
	public static final String VAL_LOCALSID1DEV = "Local SID 1 Device Part";
	public static final String VAL_LOCALSID2DEV = "Local SID 2 Device Part";
	public static final String VAL_LOCALSID1SER = "Local SID 1 Service Part";
	public static final String VAL_LOCALSID2SER = "Local SID 2 Service Part";
	public static final String VAL_ISALIVE = "Is Alive";
	
	/**
	 * Connection specific Hgraph Proxy
	 * @param name The display name of the object
	 * @param locSID1dev The device part of the first local sID of the connection
	 * @param locSID1ser The service part of the first local sID of the connection
	 * @param locSID2dev The device part of the second local sID of the connection
	 * @param locSID2ser The service part of the second local sID of the connection
	 * @param isAlive Is the connection alive?
	 */
	public ConnectionHgraphProxy(String name, String locSID1dev, String locSID1ser, String locSID2dev, String locSID2ser,
			String isAlive){
		// The values are stored with a null caller path. The function handler is attached only
		// after they are set, as in the no-argument constructor but with values present.
		super(name);
		this.setLocalSID1Dev(locSID1dev, null);
		this.setLocalSID2Dev(locSID2dev, null);
		this.setLocalSID1Ser(locSID1ser, null);
		this.setLocalSID2Ser(locSID2ser, null);
		this.setIsAlive(isAlive, null);
		this.getFuncFunc().addHandler(new HgraphProxyHandler(this),null);
	}
	
	/**
	 * Get if the connection is flagged as alive
	 * @return Will return true if the connection is alive
	 */
	public Boolean getIsAlive(){
		// Only the exact lowercase string "true" counts as alive, so "TRUE" or "yes" gives false;
		// a null stored value throws NullPointerException here instead.
		if(((String)this.getValueFunc().getValue(ConnectionHgraphProxy.VAL_ISALIVE).getValue()).equals("true")){
			return true;
		}
		return false;
	}
	
	/**
	 * Flag the connection as alive based on the string passed to this function
	 * @param isAlive The string flag that this is alive or not
	 * @param callerPath The caller path of the calling function
	 */
	public void setIsAlive(String isAlive,Path callerPath){
		this.getValueFunc().setValue(ConnectionHgraphProxy.VAL_ISALIVE,isAlive, callerPath);

	}
	
	/**
	 * Get the first local SID of the connection's device part
	 * @return The first Local SID's device part
	 */
	public String getLocalSID1Dev(){
		// The cast throws ClassCastException if a non-String value was stored under this key; the
		// other getters share this rule.
		return (String)this.getValueFunc().getValue(ConnectionHgraphProxy.VAL_LOCALSID1DEV).getValue();
	}
	
	/**
	 * Set the first Local SID's device part of the connection
	 * @param locSID1Dev The device part of the connections first local SID
	 * @param callerPath The callerPath of the caller
	 */
	public void setLocalSID1Dev(String locSID1Dev,Path callerPath){
		this.getValueFunc().setValue(ConnectionHgraphProxy.VAL_LOCALSID1DEV,locSID1Dev, callerPath);

	}
	
	/**
	 * Get the first local SID of the connection's service part
	 * @return The first Local SID's service part
	 */
	public String getLocalSID1Ser(){
		return (String)this.getValueFunc().getValue(ConnectionHgraphProxy.VAL_LOCALSID1SER).getValue();
	}
	
	/**
	 * Set the first Local SID's service part of the connection
	 * @param locSID1Ser The service part of the connections first local SID
	 * @param callerPath The callerPath of the caller
	 */
	public void setLocalSID1Ser(String locSID1Ser,Path callerPath){
		this.getValueFunc().setValue(ConnectionHgraphProxy.VAL_LOCALSID1SER,locSID1Ser, callerPath);

	}
	
	/**
	 * Get the second local SID of the connection's device part
	 * @return The second Local SID for the device part
	 */
	public String getLocalSID2Dev(){
		return (String)this.getValueFunc().getValue(ConnectionHgraphProxy.VAL_LOCALSID2DEV).getValue();
	}
	
	/**
	 * Set the second Local SID's device part of the connection
	 * @param locSID2Dev The device part of the connections second local SID
	 * @param callerPath The callerPath of the caller
	 */
	public void setLocalSID2Dev(String locSID2Dev,Path callerPath){
		this.getValueFunc().setValue(ConnectionHgraphProxy.VAL_LOCALSID2DEV,locSID2Dev, callerPath);

	}
	
	/**
	 * Get the second local SID of the connection's service part
	 * @return The second Local SID for the service part
	 */
	public String getLocalSID2Ser(){
		return (String)this.getValueFunc().getValue(ConnectionHgraphProxy.VAL_LOCALSID2SER).getValue();
	}
	
	/**
	 * Set the second Local SID's service part of the connection
	 * @param locSID2Ser The service part of the connections second local SID
	 * @param callerPath The callerPath of the caller
	 */
	public void setLocalSID2Ser(String locSID2Ser,Path callerPath){
		this.getValueFunc().setValue(ConnectionHgraphProxy.VAL_LOCALSID2SER,locSID2Ser, callerPath);

	}

	public Widget getWidget() {
		// The key must stay identical to the literal used in setWidget. The cast throws
		// ClassCastException if something other than a Widget was stored under it.
		return (Widget) this.getValueFunc().getValue("GUI Widget").getValue();
	}

	public void setWidget(Widget widget,Path callerPath) {
		// A null widget throws here, before anything is stored. The widget is prepared with this
		// node before it is stored under "GUI Widget" and finished only after.
		widget.preInit(this);
		this.getValueFunc().setValue("GUI Widget", widget,callerPath);
		widget.postInit();
	}
}
