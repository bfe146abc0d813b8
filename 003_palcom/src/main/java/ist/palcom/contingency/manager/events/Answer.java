package ist.palcom.contingency.manager.events;

import ist.palcom.palcomthreads.Event;

/**
 * An answer to a query
 *
 */
public class Answer extends Event {
	
	private Query query;
	private Object answer;
	
	/**
	 * Creates a new event informing about the answer to the given query
	 * @param query Query for which this event is an answer to
	 */
	public Answer(Query query) {
		// The answer stays null until setAnswer is called, so a null answer cannot be told apart
		// from a query that has not been answered yet.
		this.query=query;
	}

	/**
	 * Creates a new answer for the given query
	 * @param query Query for which this event is an answer to
	 * @param answer Answer to the query
	 */
	public Answer(Query query, Object answer) {
		this.query = query;
		this.answer = answer;
	}

	/**
	 * Sets the answer to the query
	 * @param answer answer to the query
	 */
	public void setAnswer(Object answer) {
		// Each call overwrites any earlier answer; the query itself never changes.
		this.answer=answer;
	}
	
	/**
	 * Retrieves the answer to the query
	 * @return answer to the query
	 */
	public Object getAnswer() {
		return answer;
	}
	
	/**
	 * Retrieves the query associated with the answer
	 * @return query associated with the answer
	 */
	public Query getQuery() {
		return query;
	}
}
