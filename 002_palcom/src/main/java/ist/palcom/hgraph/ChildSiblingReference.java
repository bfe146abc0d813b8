package ist.palcom.hgraph;

import ist.palcom.base.StringBuilder;

/**
 * Pairs a referer name with a referee name. Both are mutable and may be null.
 */
public class ChildSiblingReference {
	
	private String referer;
	private String referee;
	
	public ChildSiblingReference(String referer, String referee){
		this.referer = referer;
		this.referee = referee;
	}

	/**
	 * @return Returns the referer.
	 */
	public String getReferer() {
		return referer;
	}




	/**
	 * @return Returns the referee.
	 */
	public String getReferee() {
		return referee;
	}




	/**
	 * @param referer The referer to set.
	 */
	public void setReferer(String referer) {
		this.referer = referer;
	}




	/**
	 * @param referee The referee to set.
	 */
	public void setReferee(String referee) {
		this.referee = referee;
	}

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() {
    	StringBuilder build = StringBuilder.instantiate();
    	build.append("Referer: <");
    	build.append(referer);
    	build.append("> ; ");
    	build.append("Referee: <");
    	build.append(referee);
    	build.append(">");
        return build.toString();
    }	

}
