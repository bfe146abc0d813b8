/*
 * Reads text sentences from a Bluetooth stream opened with Connector and hands them to a
 * CompassService through two scheduled threads that share the output field under syncOutput. The
 * receive thread, woken every 50 ms, reads one line ending in a carriage return and stores it. The
 * send thread, woken every 500 ms, takes that line, clears it and passes it to the callback. Lines
 * that arrive between sends overwrite each other, so only the newest one is forwarded.
 */
package ist.palcom.services.location.compass;

import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PalcomScheduler;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

public class BTCompass implements Compass
{
	private final String COMPASS_BT_URL;
	private CompassService callback;
	/**
	 * Sentences end at a carriage return, and the delimiter itself is never stored.
	 */
	private static final int LINE_DELIMITER = '\r';
	private InputStreamReader reader;	
	private StreamConnection connection;
	private InputStream is;
	private String output;
	private int waitPeriod = 500; //ms
	private BluetoothReceiveThread receiveThread;
	private PalcomSendThread sendThread;
	private Object syncOutput = new Object();

	public BTCompass(PalcomScheduler scheduler, String bt_url){
		COMPASS_BT_URL = bt_url;

		receiveThread = new BluetoothReceiveThread();
		scheduler.scheduleThread(receiveThread);		
		// Blocks here until the connection and its reader are open, retrying every 4 seconds.
		receiveThread.doStart();
		
		sendThread = new PalcomSendThread();
		scheduler.scheduleThread(sendThread);
		sendThread.doStart();
	}

	public void doStart(){
		receiveThread.doStart();
		sendThread.doStart();
	}
	
	public void doStop(){
		receiveThread.doStop();
		sendThread.doStop();
	}

	public void setCallback(CompassService callback){
		this.callback = callback;
	}

	private class BluetoothReceiveThread extends PalcomPriorityThread 
	{
		/**
		 * The loop ends only after Connector.open succeeds, and the reader is created afterwards,
		 * so isConnected stays false until the whole method finishes.
		 */
		private synchronized void connect()
		{
			//retry every 4 seconds until the compass is reachable
			while(!isConnected()){
				try
				{
					System.out.println("Trying to connect to compass device");
					connection = (StreamConnection) Connector.open (COMPASS_BT_URL.toString());
					System.out.println("Connected to compass device");
				} catch (IOException e1)
				{
					System.out.println("\nCould not open connection to device\nPlease check if the device is:\nTurned on\nWithin reach\nNot communicating with another device\nTrying to connect again in 4 seconds");
					ist.palcom.base.System.instance().sleep(4000);
					continue;
				}
				break;
			}
			if (connection instanceof StreamConnection)
			{
				try {
					is = connection.openInputStream ();
				} catch (IOException e) {
					e.printStackTrace();
					// If the input stream cannot be opened, the connection is closed and cleared,
					// and connect starts over after a 4 second pause; the return skips building a
					// reader on the failed stream.
					try {
						connection.close();
					} catch (IOException ce) {
					}
					connection = null;
					ist.palcom.base.System.instance().sleep(4000);
					connect();
					return;
				}	
			}
			reader = new InputStreamReader(is);
		}
		
		private synchronized void disconnect()
		{
			try
			{
				if(reader != null)
					reader.close();
				if(connection != null)
					connection.close();
			} catch (IOException e)
			{
			}
			reader = null;
			connection = null;
		}

		public synchronized boolean isConnected(){
			return (connection != null && reader != null);
		}

		@Override
		public void run()
		{
			while (true){
				// Each event reads one whole line. End of stream or a read error drops the
				// connection, and the next event reconnects.
				waitEvent();
				try{
					if (! isConnected()){
						// Reconnects after a disconnect; doStart also re-enables the 50 ms events.
						doStart();
					}

					int input;
					String temp = new String("");
					// Reads one character at a time up to the carriage return; -1 means the stream
					// ended, and it is turned into an IOException so the catch below disconnects.
					while( (input = reader.read()) != LINE_DELIMITER){
						if (input == -1)
							throw new IOException("End of compass stream");
						temp += (char)input;
					}
					synchronized (syncOutput) {
						output = temp;
					}
				} catch (IOException ioe){
					ioe.printStackTrace();
					disconnect();
				}
			}
		}

		public void doStart(){
			if(!isConnected())
				connect();
			
			enablePeriodicEvents(50); //ms
		}

		public void doStop(){
			disconnect();
			disablePeriodicEvents();
		}

		public PalcomPriorityThread getThread()
		{
			return this;
		}		
	}

	private class PalcomSendThread extends PalcomPriorityThread 
	{
		public void run()
		{	
			String tmp;
			while(true){
				waitEvent();
				// Output is read and set to null in one block, so each line is forwarded at most
				// once.
				synchronized (syncOutput) {
					tmp = output;
					output = null;
				}
				if(tmp != null)
				{
					callback.compassstring(tmp);					
				}
			}              
		}

		public void doStop(){
			System.out.println("STOP CALLED");
			disablePeriodicEvents();
		}

		public void doStart(){
			System.out.println("START CALLED");
			enablePeriodicEvents(waitPeriod);
		}
	}
}
