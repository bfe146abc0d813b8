package ist.palcom.base.networking;

/**
 * Represents a network interface used for I/O on the TCPIP protocol. The
 * network interface can be one of the interfaces provided by the device running
 * the PalCom runtime, like WiFi or Ethernet.
 * 
 */
public interface NetworkInterface {
}
