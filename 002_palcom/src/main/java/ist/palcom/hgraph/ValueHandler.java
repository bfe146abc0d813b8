/*
 * Serves value events for one node by running the matching ValueFunc call and, when the event
 * names a return command, sending the result back along the event's from path. The four commands
 * and their argument and result type names are published through getSignatures. Events whose value
 * is null, or whose command matches none of the four, are ignored.
 */
package ist.palcom.hgraph;

public class ValueHandler extends AbstractHandler {

	public final static String CMD_ADDVALUE = "cmd_addvalue" ;
	public final static String CMD_REMOVEVALUE = "cmd_removevalue" ;
	public final static String CMD_SETVALUE = "cmd_setvalue" ;
	public final static String CMD_GETVALUE = "cmd_getvalue" ;

	private final static String name = "Value Handler";
	private final static String description = "Handles events related to the values of the related node";

	/**
	 * One signature per command: argument type names, command string and result type name.
	 */
	private HandlerSignature [] handlerSignatures;

	private HgraphNode node;

	
	public ValueHandler(HgraphNode node){
		super(name,description);
		this.node = node;
		handlerSignatures = new HandlerSignature[4];
		
		handlerSignatures[0] = new HandlerSignature(new String[]{"Value"},CMD_ADDVALUE,"int");	
		handlerSignatures[1] = new HandlerSignature(new String[]{"String"},CMD_GETVALUE,"Value");
		handlerSignatures[2] = new HandlerSignature(new String[]{"String"},CMD_REMOVEVALUE,"int");
		handlerSignatures[3] = new HandlerSignature(new String[]{"String","Value"},CMD_SETVALUE,"int");
		
	}



	public HandlerSignature [] getSignatures() {
		return handlerSignatures;
	}


	/**
	 * Add and set reply with a Value named by the command, while remove and get reply with a Value
	 * named by the requested value name. A get with no return command is ignored, since it would
	 * have no result to deliver.
	 */
	@Override
	public void handle(HgraphEvent event) {

		if(event.getCommand().equals(CMD_ADDVALUE) && event.getValue() != null){
			int tmp = node.getValueFunc().addValue((Value)event.getValue().getValue());
			if(event.getReturnCommand() != null){
				event.getFromPath().invoke(this, node, event.getReturnCommand(), new Value(CMD_ADDVALUE,new Integer(tmp)));
			}

		}else if(event.getCommand().equals(CMD_REMOVEVALUE) && event.getValue() != null){
			int tmp = node.getValueFunc().removeValue((String)event.getValue().getValue());
			if(event.getReturnCommand() != null){
				event.getFromPath().invoke(this, node, event.getReturnCommand(), new Value((String)event.getValue().getValue(),new Integer(tmp)));
			}

		}else if(event.getCommand().equals(CMD_SETVALUE) && event.getValue() != null){
			// The event value's payload is itself a Value whose name and content are unpacked and
			// stored as a new Value.
			int tmp = node.getValueFunc().setValue(((Value)event.getValue().getValue()).getName(),((Value)event.getValue().getValue()).getValue());
			if(event.getReturnCommand() != null){
				event.getFromPath().invoke(this, node, event.getReturnCommand(), new Value(CMD_SETVALUE,new Integer(tmp)));
			}

		}else if(event.getCommand().equals(CMD_GETVALUE) && event.getReturnCommand() != null && event.getValue() != null){
			Object tmp = node.getValueFunc().getValue((String)event.getValue().getValue());
			event.getFromPath().invoke(this, node, event.getReturnCommand(), new Value((String)event.getValue().getValue(),tmp));
		}

	}


}
