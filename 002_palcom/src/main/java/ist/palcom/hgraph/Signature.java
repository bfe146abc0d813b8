package ist.palcom.hgraph;

/**
 * The name the manager handlers use for a HandlerSignature; it is the same thing.
 */
public class Signature extends HandlerSignature {

	public Signature(String[] paramTypes, String command, String returnType){
		super(paramTypes, command, returnType);
	}
}
