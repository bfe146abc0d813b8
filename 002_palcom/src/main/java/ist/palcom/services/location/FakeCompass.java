/*
 * Simulates a compass for debug runs: a scheduled thread wakes on periodic events every
 * waitingTime ms and passes the current heading, pitch and roll to the CompassService given to
 * setCallback. doStart and doStop switch those periodic events on and off.
 */
package ist.palcom.services.location;

import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.services.location.compass.Compass;
import ist.palcom.services.location.compass.CompassService;

public class FakeCompass implements Compass
{
	private CompassService callback;
	private double heading = 0;
	private double roll = 0;
	private double pitch = 0;
	private int waitingTime = 500; //ms
	private CompassSimulator compassSimulator;

	public FakeCompass(PalcomScheduler scheduler){
		compassSimulator = new CompassSimulator();
		scheduler.scheduleThread(compassSimulator);
	}
	
	public void doStart(){
		compassSimulator.doStart();
	}
	
	public void doStop(){
		compassSimulator.doStop();
	}

	public void setCallback(CompassService callback){
		this.callback = callback;
	}

	private class CompassSimulator extends PalcomPriorityThread 
	{
		public void run(){	
			while(true){
				enablePeriodicEvents(waitingTime);
				waitEvent();
				// Heading grows by 0.5 per event and is reset only once it exceeds 360, so 360.0
				// is still sent and the next value, 360.5, becomes 0 before sending; pitch and
				// roll stay 0.
				if(heading > 360)
					heading = 0;
				System.out.println("Emitting debug compass sentence h=" + heading + " p=" + pitch + " r=" + roll);
				callback.compassmsg(heading, pitch, roll);
				heading += 0.5;
			}              
		}

		public void doStart(){
			enablePeriodicEvents(waitingTime);
		}

		public void doStop(){
			disablePeriodicEvents();
		}		
	}
}
