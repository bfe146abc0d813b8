/*
 * Answers the four print commands for one HgraphNode. It builds the matching text form of the node
 * and sends it back as a string Value under the event's return command, through the event's
 * from-path. HgraphNode.init registers it with the node's FuncFunc.
 */
package ist.palcom.hgraph;

/**
 * PrintHandler.
 *
 * Handles commands that return textual representations of the associated node.
 */
public class PrintHandler extends AbstractHandler {

    public static final String CMD_PRINT = "cmd_print";
    public static final String CMD_PRINT_FULL = "cmd_print_full";
    public static final String CMD_PRINT_RECURSIVELY = "cmd_print_recursively";
    public static final String CMD_PRINT_FULL_RECURSIVELY = "cmd_print_full_recursively";

    private static final String description = "Handles commands for returning textual representations of the associated node";
    private static final String name = "Print Handler";

    private HandlerSignature[] handlerSignatures;
    private HgraphNode node;

    public PrintHandler(HgraphNode node){
        super(name, description);
        this.node = node;
        // Print commands take no arguments, so each signature has an empty argument array; the
        // full-recursive form is listed before the plain recursive one.
        handlerSignatures = new HandlerSignature[4];
        handlerSignatures[0] = new HandlerSignature(new String[0], CMD_PRINT, "string");
        handlerSignatures[1] = new HandlerSignature(new String[0], CMD_PRINT_FULL, "string");
        handlerSignatures[2] = new HandlerSignature(new String[0], CMD_PRINT_FULL_RECURSIVELY, "string");
        handlerSignatures[3] = new HandlerSignature(new String[0], CMD_PRINT_RECURSIVELY, "string");
    }

    public HandlerSignature[] getSignatures(){
        return handlerSignatures;
    }

    public void handle(HgraphEvent event) {
        // Every branch requires a return command: without one, the text is never built and the
        // event is ignored.
        if (event.getCommand().equals(CMD_PRINT)  && (event.getReturnCommand() != null)){
            String tmp = node.toStringSimple();
            // The Value is keyed by the command name, so the receiver can tell which print form it
            // got.
            event.getFromPath().invoke(this, node, event.getReturnCommand(), new Value(CMD_PRINT,tmp));
        }
        else if (event.getCommand().equals(CMD_PRINT_FULL)  && (event.getReturnCommand() != null)){
            String tmp = node.toStringFull();
            event.getFromPath().invoke(this, node, event.getReturnCommand(), new Value(CMD_PRINT_FULL ,tmp));
        }
        else if (event.getCommand().equals(CMD_PRINT_RECURSIVELY)  && (event.getReturnCommand() != null)){
            // Starting at indent 0, the root line gets one leading space because the loop runs up
            // to indent inclusive; each level adds six, so an HgraphNode child's line starts with
            // seven spaces.
            String tmp = node.toStringRecursively(0);
            event.getFromPath().invoke(this, node, event.getReturnCommand(), new Value(CMD_PRINT_RECURSIVELY,tmp));
        }
        else if (event.getCommand().equals(CMD_PRINT_FULL_RECURSIVELY)  && (event.getReturnCommand() != null)){
            // Uses the same indentation as the recursive form, but each node also lists its
            // handlers, its sibling references and its child sibling reference map.
            String tmp = node.toStringFullRecursively(0);
            event.getFromPath().invoke(this, node, event.getReturnCommand(), new Value(CMD_PRINT_FULL_RECURSIVELY,tmp));
        }
    }




}
