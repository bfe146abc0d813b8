/*
 * Bridges the simulated IR pool and the network over UDP. The constructor schedules one receiver
 * thread and gives it as sink to a multicast and a unicast communication thread, so messages from
 * the network and from the pool (through putEvent) meet in one queue. The receiver skips its own
 * forwarded traffic and rewrites the receiver, sender and destination URLs through a two-way
 * table. It then sends UDP arrivals into the pool and everything else out by multicast or unicast.
 * poolThread is set only by setPoolComThread, and forwarding into the pool relies on it.
 */
package ist.palcom.services.tilessimulator.communication;

import ist.palcom.mal.AbstractMediaManager;
import ist.palcom.mal.Message;
import ist.palcom.mal.MessageWithURLEvent;
import ist.palcom.mal.StopEvent;
import ist.palcom.mal.udp.UDPMulticastCommunicationThread;
import ist.palcom.mal.udp.UDPUnicastCommunicationThread;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.resource.descriptor.URL;

import java.io.IOException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

public class Gateway {
	private static String PALCOM = "palcom:";
	private static URL UDP_MULTICAST_URL = new URL("datagram://224.0.1.20:8031");
	private static URL IR_MULTICAST_URL = new URL("ir://broadcast");
	private String localIP;
	private UDPMulticastCommunicationThread multicastThread;
	private UDPUnicastCommunicationThread unicastThread;
	private PoolCommunicationThread poolThread;
	private ReceiverThread receiver;
	private int gatewayCnt = 0; 
	/**
	 * Every pair is put in both directions, so mapping a URL and then mapping the result gives the
	 * first URL back.
	 */
	private Map<URL,URL> mappings = new HashMap<URL, URL>();
	
	public Gateway(PalcomScheduler scheduler) {
		receiver = new ReceiverThread();
		scheduler.scheduleThread(receiver);
		
		try {
			multicastThread = new UDPMulticastCommunicationThread(scheduler, receiver, AbstractMediaManager.getHost(new URL(PALCOM + UDP_MULTICAST_URL)), AbstractMediaManager.getPort(new URL(PALCOM + UDP_MULTICAST_URL)));
			scheduler.scheduleThread(multicastThread);
			
			unicastThread = new UDPUnicastCommunicationThread(scheduler, receiver);
			String unicastURL = unicastThread.getURL().toString();
			int ipStart =  unicastURL.indexOf('/') + 2;
			localIP = unicastURL.substring(ipStart, unicastURL.indexOf(':', ipStart));
			System.out.println("Local IP:" + localIP);
			scheduler.scheduleThread(unicastThread);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		
		mappings.put(UDP_MULTICAST_URL, IR_MULTICAST_URL);
		mappings.put(IR_MULTICAST_URL, UDP_MULTICAST_URL);
		System.out.println("Gateway listening for messages at: " + unicastThread.getURL());
	}
	
	/**
	 * Links the pool thread's URL and the unicast URL to each other, so pool traffic leaves from,
	 * and replies return to, the right endpoint.
	 */
	public void setPoolComThread(PoolCommunicationThread p) {
		poolThread = p;
		mappings.put(p.getURL(), unicastThread.getURL());
		mappings.put(unicastThread.getURL(), p.getURL());
	}
	
	private URL mapUrl(URL url) {
		if(url == null)
			return null;
		
		if("".equals(url.getString()))
			return new URL("");
		
		if(mappings.containsKey(url))
			return new URL(mappings.get(url).toString());
		
		if(url.getString().indexOf(URL_PREFIXES[IR]) != -1) {
			throw new RuntimeException("This should not happen");
		}
		
		URL res = new URL("ir://gateway" + gatewayCnt++);
		mappings.put(url, res);
		mappings.put(res, url);
		return new URL(res.toString());
	}
	
	public void putEvent(Event e) {
		receiver.putEvent(e);
	}
	
	/**
	 * A StopEvent ends each of the three threads; the receiver returns from its loop when it takes
	 * one.
	 */
	public void stop() {
		receiver.putEvent(new StopEvent());
		multicastThread.putEvent(new StopEvent());
		unicastThread.putEvent(new StopEvent());
	}
	
	private class ReceiverThread extends PalcomPriorityThread {
		public void run() {
			while(true) {
				Event e = waitEvent();
				
				if(e instanceof StopEvent)
					return;
				
				MessageWithURLEvent ue = (MessageWithURLEvent) e;
				String url = ue.getURL().toString();
				String surl = ue.getMessage().getSenderURL().toString();
				// Skip messages already forwarded by the gateway, to avoid loops
				if(surl.indexOf("gateway") != -1 || surl.indexOf(unicastThread.getURL().toString()) != -1) {
					continue;
				}
				Message mesg = ue.getMessage().getCopy();
				mesg.setReceiverURL(mapUrl(mesg.getReceiverURL()));
				mesg.setSenderURL(mapUrl(mesg.getSenderURL()));
				// The event's destination URL is mapped as well as the message's own receiver and
				// sender URLs.
				MessageWithURLEvent mu = new MessageWithURLEvent(mesg, mapUrl(ue.getURL()));
				
				// Messages that arrived on a datagram URL go into the IR pool; everything else
				// goes out over UDP, broadcasts through the group thread (which keeps to the
				// loopback with the loopback setting).
				if(url.indexOf(URL_PREFIXES[UDP]) != -1)
					poolThread.putMessageFromMedium(mu);
				else if(UDP_MULTICAST_URL.equals(mu.getURL()))
					multicastThread.putEvent(mu);
				else {
					unicastThread.putEvent(mu);
				}
			}
		}
		
	}
	
	/**
	 * Indexed by UDP and IR. The receiver uses the datagram prefix to spot network arrivals, and
	 * mapUrl uses the ir prefix.
	 */
	private static final String[] URL_PREFIXES = {"datagram://", "ir://"};
	private static final int UDP = 0;
	private static final int IR = 1;
	
	/**
	 * Map.Entry has no natural ordering, so the TreeSet gets a comparator that orders by key
	 * string, then by value string.
	 */
	private void printMappings() {
		System.out.println("--------------------------------------");
		TreeSet<Map.Entry<URL,URL>> ts = new TreeSet<Map.Entry<URL,URL>>(new Comparator<Map.Entry<URL, URL>>(){

			public int compare(Map.Entry<URL, URL> o1, Map.Entry<URL, URL> o2) {
				if(o1.getKey().equals(o2.getKey()))
					return o1.getValue().getString().compareTo(o2.getValue().getString());
				return o1.getKey().getString().compareTo(o2.getKey().getString());
			}
			
		});
		ts.addAll(mappings.entrySet());
		for(Map.Entry<URL,URL> e : ts) {
			System.out.println(e.getKey() + "\t-->   " + e.getValue());
		}
	}
	
	private static void printMessageWU(MessageWithURLEvent m) {
		System.out.println("TO: " + m.getURL());
		Message mesg = m.getMessage();
		System.out.println(mesg.getClass().getName());
		printMessage(mesg, "");
	}
	
	/**
	 * The whole message is written into a buffer of its total length and printed as text in the
	 * platform default charset.
	 */
	private static void printMessage(Message m, String indent) {
		System.out.println("Receiver URN:      " + m.getReceiverDeviceID());
		System.out.println("Receiver selector: " + m.getReceiverSelector());
		System.out.println("Receiver URL:      " + m.getReceiverURL());
		System.out.println("Sender URN:        " + m.getSenderDeviceID());
		System.out.println("Sender selector:   " + m.getSenderSelector());
		System.out.println("Sender URL:        " + m.getSenderURL());
		byte[] buf = new byte[m.getTotalLength()];
		m.write(buf, 0);
		String s = new String(buf);
		System.out.println(s);
	}
	
}
