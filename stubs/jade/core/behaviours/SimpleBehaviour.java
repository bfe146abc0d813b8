// Stand-in for jade.core.behaviours.SimpleBehaviour of the JADE agent platform, which no registry
// serves.
package jade.core.behaviours;

import jade.core.Agent;

/**
 * A task an agent runs by calling action() until done() is true; onEnd() runs once after that.
 * The state below is guarded by the agent's monitor, which the agent's scheduler waits on.
 */
public abstract class SimpleBehaviour {
	protected Agent myAgent;
	private String name;
	private boolean runnable = true;
	private boolean blockAsked;
	private boolean restarted;

	public SimpleBehaviour(Agent agent) {
		myAgent = agent;
	}

	public abstract void action();

	public abstract boolean done();

	public int onEnd() {
		return 0;
	}

	public void setBehaviourName(String name) {
		this.name = name;
	}

	public String getBehaviourName() {
		return name;
	}

	/**
	 * Asks, from within action(), that the agent pass this behaviour over until restart(). A
	 * restart() that comes while action() still runs wins, so that no wake-up is lost.
	 */
	public void block() {
		synchronized (myAgent) {
			blockAsked = true;
		}
	}

	public void restart() {
		synchronized (myAgent) {
			restarted = true;
			runnable = true;
			myAgent.notifyAll();
		}
	}

	public boolean isRunnable() {
		synchronized (myAgent) {
			return runnable;
		}
	}

	/**
	 * Runs action() once, for the agent's scheduler.
	 */
	public final void runAction() {
		synchronized (myAgent) {
			blockAsked = false;
			restarted = false;
		}
		action();
		synchronized (myAgent) {
			if (blockAsked && !restarted) {
				runnable = false;
			}
		}
	}
}
