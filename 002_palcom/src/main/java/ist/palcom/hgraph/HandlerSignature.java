package ist.palcom.hgraph;

import java.util.Arrays;

/**
 * Describes one command a handler answers: its argument types, the command and the type of the
 * value it returns. Paths carry the signatures of the node they lead to.
 */
public class HandlerSignature {

	private String[] paramTypes;
	private String command;
	private String returnType;

	public HandlerSignature(String[] paramTypes, String command, String returnType){
		this.paramTypes = paramTypes;
		this.command = command;
		this.returnType = returnType;
	}

	/**
	 * Prints as a method head, e.g. "int cmd_setname(string)".
	 */
	public String toString(){
		return returnType + " " + command + "(" + String.join(", ", paramTypes) + ")";
	}

	public boolean equals(Object o){
		if (!(o instanceof HandlerSignature)){
			return false;
		}
		HandlerSignature s = (HandlerSignature)o;
		return command.equals(s.command) && returnType.equals(s.returnType) && Arrays.equals(paramTypes, s.paramTypes);
	}

	public int hashCode(){
		return command.hashCode();
	}
}
