package ist.palcom.base.networking;

import java.net.InetAddress;

/**
 * Represents a network interface used for I/O on the TCPIP protocol. The network interface can be
 * one of the interfaces provided by the device running the PalCom runtime, like WiFi or Ethernet.
 *
 */
public class UDPNetworkInterface implements NetworkInterface{
	
	private InetAddress inetAddress;
	
	public UDPNetworkInterface(InetAddress inetAddress){
		this.inetAddress = inetAddress;
	}

	protected InetAddress getInetAddress(){
		return inetAddress;
	}
	
	public String getBroadcastAddress(){
		String unMaskedAddress = inetAddress.getHostAddress();
		String superNetPart = unMaskedAddress.substring(0, 
				unMaskedAddress.lastIndexOf("."));
		superNetPart = superNetPart.substring(0,superNetPart.lastIndexOf("."));
		String maskedAddress = superNetPart + ".255.255";
		return maskedAddress;
	}
	
	public String getHostAddress() {
		return inetAddress.getHostAddress();
	}

	protected String getMask() {
		String networkMask = inetAddress.getHostAddress();
		networkMask = networkMask.substring(0, networkMask.lastIndexOf("."));
		return networkMask.substring(0, networkMask.lastIndexOf("."));
	}
}
