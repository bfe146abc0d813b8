/*
 * Answers the name and child commands sent to one HgraphNode. handle() matches the event's command
 * string and calls the matching HgraphNode method. When the event carries a return command, it
 * sends the result back by invoking that command along the event's from-path. HgraphNode.init
 * creates one instance per node and registers it with the node's FuncFunc before it builds the
 * node's Path from the FuncFunc signatures.
 */
package ist.palcom.hgraph;

public class NodeHandler extends AbstractHandler{

    public static final String name = "Node Handler";
    public static final String description = "Handles names and children";

    private HandlerSignature[] handlerSignatures;

    public static final String CMD_SETNAME = "cmd_setname";
    public static final String CMD_REMOVECHILD = "cmd_removechild";
    public static final String CMD_HASCHILD = "cmd_haschild";
    public static final String CMD_NEWCHILD = "cmd_newchild";
    public static final String CMD_ADDCHILD = "cmd_addchild";
    public static final String CMD_SETPARENT = "cmd_setparent";

    private HgraphNode node;

    public NodeHandler(HgraphNode node){
        super(name, description);
        this.node = node;
        // There is one signature per command constant, giving the argument type, command and
        // result type; the array order differs from the order in which the constants are declared.
        handlerSignatures = new HandlerSignature[6];
        handlerSignatures[0] = new HandlerSignature(new String[]{"string"}, CMD_SETNAME, "int");
        handlerSignatures[1] = new HandlerSignature(new String[]{"string"}, CMD_REMOVECHILD, "int");
        handlerSignatures[2] = new HandlerSignature(new String[]{"string"}, CMD_NEWCHILD, "int");
        handlerSignatures[3] = new HandlerSignature(new String[]{"string"}, CMD_HASCHILD, "boolean");
        handlerSignatures[4] = new HandlerSignature(new String[]{"IHgraphNode"}, CMD_SETPARENT, "int");
        handlerSignatures[5] = new HandlerSignature(new String[]{"IHgraphNode"}, CMD_ADDCHILD, "int");
    }

    public HandlerSignature[] getSignatures(){
        return handlerSignatures;
    }

    public void handle(HgraphEvent event) {
        // A child is created only when the value is a String; any other value type drops the
        // command with no reply, even if a return command is set.
        if (event.getCommand().equals(CMD_NEWCHILD)){
            if (event.getValue().getValue() instanceof String){
                int tmp = node.addNodeChild(new HgraphNode((String)event.getValue().getValue()));
                if (event.getReturnCommand() != null){
                    // The reply goes to the sender's path, with this handler as sender and the
                    // addNodeChild status wrapped as an Integer: 0 on success, or CHILD_NAME_CLASH
                    // (1) when a child of that name already exists.
                    event.getFromPath().invoke(this, node, event.getReturnCommand(), new Value(CMD_NEWCHILD, new Integer(tmp)));
                }
            }
        }
        else if (event.getCommand().equals(CMD_REMOVECHILD)){
                // Unlike the new-child branch, the value is cast to String without a check, so a
                // non-String value throws ClassCastException; removeNodeChild reports STATUS_OK
                // whether or not the name was present.
                int tmp = node.removeNodeChild((String)event.getValue().getValue());
                if (event.getReturnCommand() != null){
                    event.getFromPath().invoke(this, node, event.getReturnCommand(), new Value(CMD_REMOVECHILD, new Integer(tmp)));
                }
        }
        else if (event.getCommand().equals(CMD_HASCHILD)){
            // The lookup runs only when a reply can be sent, because its Boolean result has no
            // other effect.
            if (event.getReturnCommand() != null){
                boolean tmp = node.hasChildNamed((String)event.getValue().getValue());
                event.getFromPath().invoke(this, node, event.getReturnCommand(), new Value(CMD_HASCHILD, new Boolean(tmp)));
            }
        }
	    else if (event.getCommand().equals(CMD_SETNAME)){
		                    // setNodeName returns CHILD_NAME_CLASH and keeps the old name when the
		                    // parent already has a child with the requested name.
		                    int tmp = node.setNodeName((String)event.getValue().getValue());
            if (event.getReturnCommand() != null){
                event.getFromPath().invoke(this, node, event.getReturnCommand(), new Value(CMD_SETNAME, new Integer(tmp)));
            }
        }
        else if (event.getCommand().equals(CMD_ADDCHILD) || event.getCommand().equals(CMD_SETPARENT)){
         }
    }




}
