package ist.palcom.hgraph;

import ist.palcom.base.StringBuilder;
import ist.palcom.palcomthreads.Event;

/**
 * fromPath stays null until FuncFunc stamps it during routing. value and returnCommand may be
 * null, and eventID defaults to 0.
 */
public class HgraphEvent extends Event {
    
    private String command;
    private String returnCommand;
    private Path fromPath;
    private Path toPath;
    private Value value;
    private int eventID;

    public HgraphEvent(Path toPath, String command, Value value){
        this.toPath = toPath;
        this.command = command;
        this.value = value;
    }
    public HgraphEvent(Path toPath, String command, String returnCommand, Value value){
        this.toPath = toPath;
        this.command = command;
        this.value = value;
        this.returnCommand = returnCommand;
    }

    public HgraphEvent(Path toPath, String command){
	    this.toPath = toPath;
	    this.command = command;
	}
	
	public HgraphEvent(Path toPath, String command, String returnComand){
	    this.toPath = toPath;
	    this.command = command;
	    this.returnCommand = returnComand;
	}

    public void setEventID(int id){
        eventID = id;
    }
    
    public int getEventID(){
        return eventID;
    }

    /**
     * @return Returns the command.
     */
    public String getCommand() {
        return command;
    }
    /**
     * @return Returns the returnCommand.
     */
    public String getReturnCommand() {
        return returnCommand;
    }
    /**
     * @return Returns the fromPath.
     */
    public Path getFromPath() {
        return fromPath;
    }
    /**
     * @return Returns the toPath.
     */
    public Path getToPath() {
        return toPath;
    }
    /**
     * @param fromPath The fromPath to set.
     */
    public void setFromPath(Path fromPath) {
        this.fromPath = fromPath;
    }
    /**
     * @param toPath The toPath to set.
     */
    public void setToPath(Path toPath) {
        this.toPath = toPath;
    }

    /**
     * @return Returns the value.
     */
    public Value getValue() {
        return value;
    }
    /**
     * @param value The value to set.
     */
    public void setValue(Value value) {
        this.value = value;
    }

	public String toString(){
	    return toString(0);
	}
	
	/**
	 * Unlike handler printing, exactly indent spaces are used. toPath is dereferenced;
	 * an unset fromPath, before the event is routed, is printed as null.
	 * returnCommand and value lines are omitted when null.
	 */
	public String toString(int indent){
    	StringBuilder build = StringBuilder.instantiate();
		for (int i = 0; i < indent; i++){
			build.append(" ");
		}
		String ind = build.toString();
		build.append("----> Hgraph Event -----------------------------\r\n");
		build.append(ind);
		build.append("> From Path: <");
		build.append(String.valueOf(fromPath));
		build.append(">\r\n");
		build.append(ind);
		build.append("> To Path: <");
		build.append(toPath.toString());
		build.append(">\r\n");
		build.append(ind);
		build.append("> Commmand: <");
		build.append(command);
		build.append(">\r\n");
		if (returnCommand != null){
		    build.append(ind);
		    build.append("> Returncommmand: <");
		    build.append(returnCommand);
		    build.append(">\r\n");
		}
		if (value != null){
		    build.append(ind);
		    build.append("> Value: ");
			build.append(value.toString());
			build.append("\r\n");
		}
		build.append(ind);
		build.append("-----------------------------------------------\r\n");
		return build.toString();
	}
}
