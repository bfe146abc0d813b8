// Stand-in for jade.core.Agent of the JADE agent platform, which no registry serves.
package jade.core;

import jade.core.behaviours.SimpleBehaviour;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * An agent with its own thread. start runs setup(), then the behaviours in turn: each runnable
 * one gets an action() call, and one whose done() returns true is removed and gets onEnd(). A
 * behaviour that calls block() is passed over until restart(), or until an object is put for the
 * agent with putO2AObject. doDelete ends the loop, and takeDown() runs last.
 */
public class Agent {
	private static final HashMap<String, Object> helpers = new HashMap<String, Object>();

	private final ArrayList<SimpleBehaviour> behaviours = new ArrayList<SimpleBehaviour>();
	private final LinkedList<Object> o2aObjects = new LinkedList<Object>();
	private String localName;
	private boolean deleted;
	private int next;

	/**
	 * Makes a service's helper available to every agent, as the platform does for the services
	 * it runs.
	 */
	public static void installHelper(String serviceName, Object helper) {
		synchronized (helpers) {
			helpers.put(serviceName, helper);
		}
	}

	public Object getHelper(String serviceName) throws ServiceException {
		synchronized (helpers) {
			if (!helpers.containsKey(serviceName)) {
				throw new ServiceException("Service " + serviceName + " is not installed");
			}
			return helpers.get(serviceName);
		}
	}

	public String getLocalName() {
		return localName;
	}

	protected void setup() {
	}

	protected void takeDown() {
	}

	public synchronized void addBehaviour(SimpleBehaviour behaviour) {
		behaviours.add(behaviour);
		notifyAll();
	}

	public synchronized void putO2AObject(Object object) {
		o2aObjects.add(object);
		for (SimpleBehaviour behaviour : behaviours) {
			behaviour.restart();
		}
	}

	/**
	 * The oldest object put for this agent, or null when there is none.
	 */
	public synchronized Object getO2AObject() {
		return o2aObjects.poll();
	}

	public synchronized void doDelete() {
		deleted = true;
		notifyAll();
	}

	public Thread start(String localName) {
		this.localName = localName;
		Thread thread = new Thread(this::live, localName);
		thread.start();
		return thread;
	}

	private void live() {
		setup();
		SimpleBehaviour behaviour;
		while ((behaviour = nextRunnable()) != null) {
			behaviour.runAction();
			if (behaviour.done()) {
				synchronized (this) {
					behaviours.remove(behaviour);
				}
				behaviour.onEnd();
			}
		}
		takeDown();
	}

	/**
	 * The next runnable behaviour after the last one run; waits while there is none. Null once
	 * the agent is deleted.
	 */
	private synchronized SimpleBehaviour nextRunnable() {
		while (!deleted) {
			for (int i = 0; i < behaviours.size(); i++) {
				SimpleBehaviour behaviour = behaviours.get((next + i) % behaviours.size());
				if (behaviour.isRunnable()) {
					next = (next + i + 1) % behaviours.size();
					return behaviour;
				}
			}
			try {
				wait();
			} catch (InterruptedException e) {
				deleted = true;
			}
		}
		return null;
	}
}
