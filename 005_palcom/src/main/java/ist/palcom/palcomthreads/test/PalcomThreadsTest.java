package ist.palcom.palcomthreads.test;

import ist.palcom.base.networking.DatagramPacket;
import ist.palcom.base.networking.DatagramSocket;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.IOAvailableEvent;
import ist.palcom.palcomthreads.IOTimeoutEvent;
import ist.palcom.palcomthreads.Mailbox;
import ist.palcom.palcomthreads.Monitor;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.palcomthreads.Semaphore;

import java.io.IOException;

/**
 * Test of the Palcom Threads.
 * The class is used via the main(-) operation.
 * 
 * Note that all tests are here written as one large
 * method per test.  Each test method decomposes its
 * test problem into a series of test objects (consumers, 
 * producers) and each of those test objects performs
 * its own test.
 */
public class PalcomThreadsTest {
   
	/**
	 * Construct a tester and use it to perform the tests.
	 */
	public static void main(String args[]) {
		// Each test builds its own scheduler and threads, so no thread, event or socket carries
		// over from one test to the next.
		PalcomThreadsTest test = new PalcomThreadsTest();
		test.testPlainRunMethod();
		System.out.println();
		test.testYield();
		System.out.println();
		test.testSemaphore();
		System.out.println();
		test.testSemaphoreExtended();
		System.out.println();
		test.testMonitor();
		System.out.println();
		test.testMonitorExtended();
		System.out.println();
		test.testMailbox();
		System.out.println();
		test.testMailboxExtended();
		System.out.println();
		test.testPeriodicEvents();
		System.out.println();
		test.testTerminateOwnThread();
		System.out.println();
		test.testTerminateOtherThread();
		System.out.println();
		test.testIOEvent();
		System.out.println();
	}
	
	/**
	 * Test that scheduling and rescheduling 
	 *  works without using operations that
	 *  implicitly yield control.
	 * (This method does *NOT* use sem.give(-) nor thread.terminate(-)
	 *  inside one thread to terminate execution of *another*.)
	 */
	private void testPlainRunMethod() {
		System.out.println("--- testPlainRunMethod ---");
		final PalcomScheduler sched = new PalcomScheduler();
		PalcomThread t1 = new PalcomPriorityThread() {
            @Override
            public void run() {
                System.out.println("Done.");
            }
        };
		sched.scheduleThread(t1);
		sched.run();
	}
	
	/**
	 * A test of the yield operation.
	 * (This method does *NOT* use sem.give(-) nor thread.terminate(-)
	 *  inside one thread to terminate execution of *another*.)
	 */
	private void testYield() {
		System.out.println("--- testYield ---");
		final PalcomScheduler sched = new PalcomScheduler();
		
		PalcomThread t1 = new PalcomPriorityThread() {
		    public void run() {
		        System.out.println("t1 - 1");
		        // Each yield() returns control to the scheduler, so t2's output may appear between
		        // t1's steps.
		        this.yield();
		        System.out.println("t1 - 2");
		        this.yield();
		        System.out.println("t1 - 3");
		        System.out.println("t1 done.");
		    }
		};
        sched.scheduleThread(t1);
        
		PalcomThread t2 = new PalcomPriorityThread() {
            public void run() {
                System.out.println("t2 - 1");
                this.yield();
                System.out.println("t2 - 2");
                System.out.println("t2 done.");
            }
        };
		sched.scheduleThread(t2);
		
		sched.run();
	}
	
	/**
	 * Test semaphore.
	 * (This method does *NOT* use sem.give(-) nor thread.terminate(-)
	 *  inside one thread to terminate execution of *another*.)
	 */
	private void testSemaphore(){
		System.out.println("--- testSemaphore ---");
	
		final PalcomScheduler sched = new PalcomScheduler();
		
		final Semaphore semaphore = new Semaphore(sched);
		
		PalcomThread consumer = new PalcomPriorityThread() {
            @Override
            public void run() {
                System.out.println("Consumer wants to consume.");
                // The consumer is scheduled first and reaches take() before the producer has
                // given. It resumes only after give().
                semaphore.take();
                System.out.println("Consumer consumes now.");
                System.out.println("Consumer done.");
            }
        };
		sched.scheduleThread(consumer);
		
		PalcomThread producer = new PalcomPriorityThread() {
            @Override
            public void run() {
                System.out.println("Producer produces now.");
                semaphore.give();
                System.out.println("Producer done.");
            }
        };
		sched.scheduleThread(producer);
		
		sched.run();
	}
	
	/**
	 * Test semaphore.
	 * (This method uses sem.give(-) and/or thread.terminate(-)
	 *  inside one thread to terminate execution of *another*.)
	 */
	private void testSemaphoreExtended(){
		System.out.println("--- testSemaphoreExtended ---");
	
		final PalcomScheduler sched = new PalcomScheduler();
		
		final Semaphore semaphore = new Semaphore(sched);
		
		final PalcomThread consumer = new PalcomPriorityThread() {
		    @Override
		    public void run() {
		        System.out.println("Consumer1 wants to consume.");
		        semaphore.take();
		        System.out.println("Consumer1 consumes now.");
		        System.out.println("Consumer1 done.");
		    }
		    
		    @Override
		    public void terminate() {
                System.out.println("Consumer1 terminated.");
                // The override only prints. The call to super.terminate() is what actually ends
                // the thread, so dropping it would leave consumer1 running.
                super.terminate();
		    }
		};
		sched.scheduleThread(consumer);
		
		final PalcomThread consumer2 = new PalcomPriorityThread() {
            @Override
            public void run() {
                System.out.println("Consumer2 wants to consume.");
                semaphore.take();
                System.out.println("Consumer2 consumes now.");
                System.out.println("Consumer2 done.");
            }
            
            @Override
            public void terminate() {
                System.out.println("Consumer2 terminated.");
                super.terminate();
            }
        };
        sched.scheduleThread(consumer2);
		
		PalcomThread producer = new PalcomPriorityThread() {
            @Override
            public void run() {
                // Consumer1 is terminated before the single give(). That leaves consumer2 as the
                // only thread that can take it, so "Consumer1 consumes now." should never appear.
                consumer.terminate();
                System.out.println("Producer produces now.");
                semaphore.give();
                System.out.println("Producer done.");
            }
        };
		sched.scheduleThread(producer);
		
		sched.run();
	}
	
	
	/**
	 * Consumer-producer test.  
	 * The ConsumerProducerMonitor is defined as an *inner*
	 * class of the PalcomThreadsTest class, so that the
	 * threads of a test can share one monitor instance.
	 * 
	 * A consumer only consumes if there is something to consume.
	 * The buffer is simulated via the private int "value".
	 * 
	 * (This method does *NOT* use 
	 *  thread.terminate(-) inside one thread to terminate execution.)
	 */
    private void testMonitor() {
		System.out.println("--- testMonitor ---");
		final PalcomScheduler sched = new PalcomScheduler();
		final ConsumerProducerMonitor monitor = new ConsumerProducerMonitor(sched);
		
		PalcomThread consumer = new PalcomPriorityThread() {
            @Override
            public void run() {
                System.out.println("Consumer wants to consume.");
                monitor.consume("Consumer");
                System.out.println("Consumer done.");
            }
        };
		sched.scheduleThread(consumer);
		
	
		PalcomThread producer = new PalcomPriorityThread() {
            @Override
            public void run() {
                monitor.produce(1);
                System.out.println("Producer done.");
            }
        };
		sched.scheduleThread(producer);
		
		sched.run();
	}

    private class ConsumerProducerMonitor extends Monitor { // Monitor is a base class in the framework
		private int value = 0;
		
		public ConsumerProducerMonitor(PalcomScheduler sched) {
            super(sched);
        }

        private Condition valueAvailable = new Condition();
		
		void produce(int value) {
			enterMonitor();
			try {
				System.out.println("Producer produces "+value+".");
				this.value = value;
				// causeAll wakes every thread waiting on valueAvailable, not just one. This
				// matters when two consumers are waiting.
				valueAvailable.causeAll();
			} finally {
				// This is in a finally block so the monitor is always exited, even if the body
				// throws. Otherwise other threads would stay blocked in enterMonitor().
				exitMonitor();
			}
		}
		
		void consume(String name) {
			enterMonitor();
			try {
				// A value of 0 means the buffer is empty, so produce(0) wakes waiters without
				// giving them anything to consume. The loop, rather than a single check, re-tests
				// after every wake-up, because causeAll wakes every waiter but only the first to
				// run finds a non-zero value.
				while(value == 0) {
					valueAvailable.await();
				}
				System.out.println(name + " consumes "+value+".");
				// Resetting to 0 marks the buffer empty again, so any other consumer woken by the
				// same causeAll goes back to waiting.
				value = 0;
			} finally {
				exitMonitor();
			}
		}
	}
	
	
	/**
	 * Consumer-producer test.  
	 * (This method uses thread.terminate(-) inside
	 * one thread to terminate execution of another.)
	 */
    private void testMonitorExtended() {
		System.out.println("--- testMonitorExtended ---");
		final PalcomScheduler sched = new PalcomScheduler();
		final ConsumerProducerMonitor monitor = new ConsumerProducerMonitor(sched);
		
		final PalcomPriorityThread consumer = new PalcomPriorityThread() {
            @Override
            public void run() {
                System.out.println("Consumer1 wants to consume.");
                monitor.consume("Consumer1");
                System.out.println("Consumer1 done.");
            }
            
            @Override
            public void terminate() {
                System.out.println("Consumer1 terminated.");
                super.terminate();
            }
        };
		sched.scheduleThread(consumer);
		
	
		PalcomThread producer = new PalcomPriorityThread() {
            @Override
            public void run() {
                // Consumer1 is terminated before produce(1). Consumer2 should then be the only one
                // to print that it consumes.
                consumer.terminate();
                monitor.produce(1);
                System.out.println("Producer done.");
            }
        };
        
        PalcomPriorityThread consumer2 = new PalcomPriorityThread() {
            @Override
            public void run() {
                System.out.println("Consumer2 wants to consume.");
                monitor.consume("Consumer2");
                System.out.println("Consumer2 done.");
            }

            @Override
            public void terminate() {
                System.out.println("Consumer2 terminated.");
                super.terminate();
            }
        };
        sched.scheduleThread(consumer2);
        
        // The producer is created before consumer2 but scheduled after it. The scheduling order is
        // therefore consumer1, consumer2, producer.
        sched.scheduleThread(producer);
		sched.run();
	}
	
	/**
	 * Test that a mail can be sent to a thread
	 * and that the thread can wait for a mail.
	 * (This method does *NOT* use sem.give(-)
	 *  inside one thread to terminate execution of *another*.)
	 */	
	private void testMailbox(){
	    System.out.println("--- testMailbox ---");

	    PalcomScheduler sched = new PalcomScheduler();
		final PalcomScheduler sched2 = sched;
		PalcomThread consumer = new PalcomPriorityThread() {
            @Override
            public void run() {
                System.out.println("Consumer will wait for an event.");
                waitEvent();
                System.out.println("Consumer got an event.");
                System.out.println("Consumer done.");
            }
        };
		sched2.scheduleThread(consumer);
		
		PalcomThread producer = new PalcomPriorityThread() {
            @Override
            public void run() {
                Event event = new Event();
                System.out.println("Producer will send an event to the consumer.");
                // The event goes to the consumer thread's own queue, which is where its
                // waitEvent() reads from.
                consumer.putEvent(event);
                System.out.println("Producer done.");
            }
        };
		sched2.scheduleThread(producer);
		
		sched2.run();
	}
	
	/**
     * Test that a mail can be sent to a thread
     * and that the thread can wait for a mail.
     * (This method does use thread.terminate(-)
     *  inside one thread to terminate execution of *another*.)
     */ 
    private void testMailboxExtended(){
        System.out.println("--- testMailboxExtended ---");

        PalcomScheduler sched = new PalcomScheduler();
        final PalcomScheduler sched2 = sched;
        
        final Mailbox mailbox = new Mailbox();
        // The mailbox is attached to the same scheduler that runs the threads waiting on it.
        mailbox.setScheduler(sched2);
        
        final PalcomThread consumer = new PalcomPriorityThread() {
            @Override
            public void run() {
                System.out.println("Consumer1 will wait for an event.");
                mailbox.waitEvent();
                System.out.println("Consumer1 got an event.");
                System.out.println("Consumer1 done.");
            }
            
            @Override
            public void terminate() {
                System.out.println("Consumer1 terminated.");
                super.terminate();
            }
            
        };
        sched2.scheduleThread(consumer);
        
        final PalcomThread consumer2 = new PalcomPriorityThread() {
            @Override
            public void run() {
                System.out.println("Consumer2 will wait for an event.");
                mailbox.waitEvent();
                System.out.println("Consumer2 got an event.");
                System.out.println("Consumer2 done.");
            }
            
            @Override
            public void terminate() {
                System.out.println("Consumer2 terminated.");
                super.terminate();
            }
            
        };
        sched2.scheduleThread(consumer2);
        
        PalcomThread producer = new PalcomPriorityThread() {
            @Override
            public void run() {
                // Both consumers wait on one shared mailbox, and only one event is put. After
                // consumer1 is terminated, only consumer2 should report getting it.
                consumer.terminate();
                Event event = new Event();
                System.out.println("Producer will send an event to the consumer.");
                mailbox.putEvent(event);
                System.out.println("Producer done.");
            }
        };
        sched2.scheduleThread(producer);
        
        sched2.run();
    }
	
	/**
	 * Test generation of periodic events.
	 * (This method does *NOT* use sem.give(-) nor thread.terminate(-)
     *  inside one thread to terminate execution of *another*.)
	 */	
	private void testPeriodicEvents(){
		System.out.println("--- testPeriodicEvents ---");
	
		PalcomScheduler sched = new PalcomScheduler();
	
		PalcomThread thread = new PalcomPriorityThread() {
            @Override
            public void run() {
                int seconds = 0;
                // Periods are given in milliseconds. Three events at 1000L take about three
                // seconds in total.
                enablePeriodicEvents(1000L);
                while(seconds < 3) {
                    waitEvent();
                    seconds++;
                    System.out.println(seconds + " second(s).");
                }
                // Periodic events are turned off before run() returns, so none are generated for a
                // thread that has finished.
                disablePeriodicEvents();
                System.out.println("Done.");
            }
        };
		sched.scheduleThread(thread);
			
		sched.run();
	}
	
	/**
	 * Test that a thread can terminate itself.
	 * (This method does *NOT* use sem.give(-) nor thread.terminate(-)
     *  inside one thread to terminate execution of *another*.)
	 */
	private void testTerminateOwnThread(){
		System.out.println("--- testTerminateOwnThread ---");
		
		PalcomScheduler sched = new PalcomScheduler();
		
		PalcomThread thread = new PalcomPriorityThread() {
		    @Override
		    public void run() {
		        while(true) {
				    System.out.println("About to call terminate from within an eternal loop. " +
						"If this message is seen more than once, terminate on one's own thread does not work.");
				    // If terminate() returns to its caller, the endless loop prints again. That is
				    // how a failure shows up in this test.
				    terminate();
		        }
		    }
		};
		sched.scheduleThread(thread);
		
		sched.run();
	}
	
	/**
	 * Test that a thread can terminate another.
	 * (This method *NECESSARILY USES* thread.terminate(-)
     *  inside one thread to terminate execution of *another*.)
	 */
	private void testTerminateOtherThread(){
		System.out.println("--- testTerminateOtherThread ---");
	
		PalcomScheduler sched = new PalcomScheduler();
		
		final PalcomThread t1 = new PalcomPriorityThread() {
            @Override
            public void run() {
                while(true) {
                    System.out.println("If this message is seen more than once, terminate on another thread does not work.");
                    // yield() hands control back so t2 gets to run and terminate t1. Without it,
                    // t1 never gives up control.
                    this.yield();
                }
            }
        };
		final PalcomThread t2 = new PalcomPriorityThread() {
            @Override
            public void run() {
                t1.terminate();
            }
        };
		
		// t1 is scheduled before t2, so it prints once before t2 terminates it.
		sched.scheduleThread(t1);
		sched.scheduleThread(t2);
		
		sched.run();
	}
	
	/**
	 * Test that I/O events can be generated and received.
     * (This method does *NOT* use sem.give(-) nor thread.terminate(-)
     *  inside one thread to terminate execution of *another*.)
	 */	
	private void testIOEvent(){
		System.out.println("--- testIOEvent ---");
	
		PalcomScheduler sched = new PalcomScheduler();
		
		// The consumer binds this port and the producer sends to localhost on the same port, so
		// both must use the same value.
		final int port = 15790;
		
		// The consumer waits for I/O.
		PalcomThread consumer = new PalcomPriorityThread() {
		    @Override
            public void run() {
		        try {
		            DatagramSocket socket = new DatagramSocket(port);
		            
		            System.out.println("Consumer will wait three seconds for an IO event.");
		            // The 3000 ms timeout leaves room for the producer's one-second delay before
		            // its first send. An IOTimeoutEvent here means no packet arrived within three
		            // seconds.
		            enableIOEvent(socket, 3000);
		            Event event = waitEvent();
		            
		            if(event instanceof IOAvailableEvent) {
		                // Up to 1024 bytes are read. getLength() below limits the printed text to
		                // the bytes actually received, which is 4 for "data".
		                DatagramPacket packet = socket.receive(1024);
		                System.out.print("Consumer received ");
		                byte[] data = packet.getData();
                        // Bytes are decoded with the platform default charset. That is fine for
                        // the ASCII payload "data".
                        System.out.print(new String(data, 0, packet.getLength()));
                        System.out.println(".");
		                
		            } else if(event instanceof IOTimeoutEvent) {
		                System.out.println("Error: I/O timed out.");
		            }
		            
		            System.out.println("Consumer will wait half a second for another IO event.");
		            // The consumer's second wait starts just after the first packet, about one
		            // second in, so this 500 ms window ends near 1.5 s. The second packet is sent
		            // near 2 s, so a timeout is the expected result. A window longer than about
		            // one second would catch that packet instead.
		            enableIOEvent(socket, 500);
		            event = waitEvent();
		            
		            if(event instanceof IOTimeoutEvent) {
                        System.out.println("I/O timed out, as expected.");
                    } else if(event instanceof IOAvailableEvent) {
                        System.out.println("Error: I/O should have timed out.");
                    } 
		            
		            // I/O events are disabled before the socket is closed, so no further event
		            // refers to a closed socket.
		            disableIOEvents();
		            
		            socket.close();
		            System.out.println("Consumer done.");
		            
		        } catch(IOException e) {
		            System.out.println("Error: I/O: " + e);
		        }
		    }
		};
		
		sched.scheduleThread(consumer);
		// Here the producer sends two packets at 
		// 1 second intervals to the consumer.
		PalcomThread producer = new PalcomPriorityThread() {
            @Override
            public void run() {
                try {
                    System.out.println("Producer will wait for one second.");
                    // Each periodic event marks one second. The first waitEvent() delays the first
                    // send to about 1 s, and the second delays the next send to about 2 s.
                    enablePeriodicEvents(1000L);
                    waitEvent();
                    
                    System.out.println("Producer will send a packet to the consumer.");
                    DatagramSocket socket = new DatagramSocket();
                    byte[] data = { 'd', 'a', 't', 'a' };
                    DatagramPacket packet = new DatagramPacket(data, "localhost", port); 
                    socket.send(packet);
                    
                    System.out.println("Producer will wait for one more second.");
                    waitEvent();
                    
                    System.out.println("Producer will send another packet to the consumer.");
                    socket.send(packet);
                    
                    // Periodic events are stopped after the last send, before the producer
                    // finishes.
                    disablePeriodicEvents();
                    
                    socket.close();
                    System.out.println("Producer done.");
                    
                } catch(IOException e) {
                    System.out.println("Error: " + e);
                }
            }
        };
        
		sched.scheduleThread(producer);
			
		sched.run();
	}
	
}
