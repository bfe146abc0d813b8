package ist.palcom.base.networking;

import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.SocketException;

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
		try {
			java.net.NetworkInterface netIf = java.net.NetworkInterface.getByInetAddress(inetAddress);
			if (netIf != null) {
				for (InterfaceAddress ifAddr : netIf.getInterfaceAddresses()) {
					if (inetAddress.equals(ifAddr.getAddress()) && ifAddr.getBroadcast() != null) {
						return ifAddr.getBroadcast().getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			// Interface details unavailable; use the address-based default below.
		}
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
