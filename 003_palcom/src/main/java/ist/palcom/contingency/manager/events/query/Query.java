package ist.palcom.contingency.manager.events.query;

import ist.palcom.palcomthreads.Event;

public abstract class Query extends Event {
	protected Object requester;
	protected Object answer;
	/**
	 * Kept separate from answer so that a null answer still counts as answered. Only setAnswer
	 * sets it, and nothing here clears it.
	 */
	private boolean isAnswer;
	
	/**
	 * Creates a query from a requester
	 * The answer is initialized as null and isAnswer set to false
	 * @param requester requester of the query
	 */
	public Query(Object requester) {
		this.requester=requester;
		this.answer=null;
		this.isAnswer=false;
	}
	
	/**
	 * Retrieves the requester
	 * @return requester of the query
	 */
	public Object getRequester() {
		return requester;
	}
	
	/**
	 * Retrieves the answer to the query
	 * @return answer to this query
	 */
	public Object getAnswer() {
		return answer;
	}
	
	/**
	 * Sets the answer to the query
	 * @param answer answer to the query
	 */
	protected void setAnswer(Object answer) {
		// Protected so that subclasses expose typed setters. Each call overwrites the previous
		// answer and leaves isAnswer true.
		this.answer=answer;
		this.isAnswer=true;
	}
	
	/**
	 * @return true if the query has been answered, false otherwise
	 */
	public boolean isAnswer() {
		return isAnswer;
	}
}
