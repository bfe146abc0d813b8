/*
 * Prints a node's text form to standard output on every periodic event at the given interval, from
 * a thread the constructor schedules at once; nothing keeps a handle to stop it.
 */
package ist.palcom.hmap;

import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PalcomScheduler;

public class HmapPrintUtil 
{
	public HmapPrintUtil(long timeMilis, PalcomScheduler scheduler, HmapNode hmapNode)
	{	
		PrintThread thr = new PrintThread(hmapNode);
		scheduler.scheduleThread(thr);
		thr.enablePeriodicEvents(timeMilis);
	}
	
	
	public class PrintThread extends PalcomPriorityThread
	{
		private HmapNode printNode;		
		
		public PrintThread (HmapNode node)
		{
			this.printNode = node;
		}
		
		public void run()
		{
			while(true)
			{
				this.waitEvent();			
				System.out.println(printNode);
			}			
		}		
	}
}
