package ist.palcom.hgraph;

/**
 * A named payload: node values, command arguments and replies are all carried as Values.
 */
public class Value {

	private String name;
	private Object value;

	public Value(String name, Object value){
		this.name = name;
		this.value = value;
	}

	public String getName(){
		return name;
	}

	public Object getValue(){
		return value;
	}

	/**
	 * Prints as name = value, e.g. "name = a".
	 */
	public String toString(){
		return name + " = " + value;
	}
}
