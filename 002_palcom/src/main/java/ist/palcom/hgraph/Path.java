package ist.palcom.hgraph;

import ist.palcom.base.StringBuilder;

/**
 * Class Path.
 *
 * The address to a Hgraph resource is a path.
 *
 * A path consists of fragments.
 * These are textual representations of a location in the
 * node graph space. A fragment is separated from other
 * fragments by the PATH_DELIMITER (#).
 *
 * Paths may also carry references to the commands
 * embodied by handlers, in the form of handler signatures.
 *
 */
public class Path {

    /**
     * toString wraps every fragment in this delimiter, so fragments [a, b] print as #a#b#. A
     * fragment that itself contains # splits into more fragments when read back with fromString.
     */
    public static final String PATH_DELIMITER = "#";

    private String[] path;
    /**
     * This caches the toString form and is never refreshed, so it matches only while the fragment
     * array stays unchanged.
     */
    private String stringPath;

    private final HandlerSignature[] signatures;


    /**
     * Constructor(String, HandlerSignature[])
     *
     * Constructor that defines a new path instance for the provided name from a handler signature.
     * @param name a String instance containing the name of the path fragment.
     * @param signatures a HandlerSignature[] the handler signatures to include as references to commands.
     */
    public Path(String name, HandlerSignature[] signatures){
        path = new String[1];
        path[0] = name;
        this.signatures = signatures;
    }

    /**
     * Constructor(String)
     *
     * Constructor that defines a new path instance for the provided name.
     * @param name a String instance containing the name of the path fragment.
     */
    public Path(String name){
        path = new String[1];
        path[0] = name;
        this.signatures = null;
    }

    /**
     * Constructor(String, String[])
     *
     * Constructor that defines a new path instance for the provided name on superpath.
     * @param name a String instance containing the name of the path fragment.
     * @param superPath a String[] instance containing the name of the path fragments of the superpath.
     */
    public Path(String name, String[] superPath){
        // The superpath is copied, so the new path shares no array with the parent. For example,
        // name c on [a, b] gives [a, b, c].
        path = new String[superPath.length+1];
        System.arraycopy(superPath, 0, path, 0, superPath.length);
        path[superPath.length] = name;
        this.signatures = null;
    }

    /**
     * Constructor(String, String[], HandlerSignature[], IHgraphNode)
     *
     * Constructor that defines a new path instance for the provided name on superpath from a handler signature.
     * @param name a String instance containing the name of the path fragment.
     * @param superPath a String[] instance containing the name of the path fragments of the superpath.
     * @param signatures a HandlerSignature[] the handler signatures to include as references to commands.
     * @param node a IHgraphNode instance.
     */
    public Path(String name, String[] superPath, HandlerSignature[] signatures, IHgraphNode node){
        path = new String[superPath.length+1];
        System.arraycopy(superPath, 0, path, 0, superPath.length);
        path[superPath.length] = name;
        this.signatures = signatures;
    }

    /**
     * Constructor(String[], HandlerSignature[], IHgraphNode)
     *
     * Constructor that defines a new path instance from the given fragments and handler signatures.
     * @param path a String[] the path to include as path.
     * @param signatures a HandlerSignature[] the handler signatures to include as references to commands.
     * @param node a IHgraphNode instance.
     */
    public Path(String[] path, HandlerSignature[] signatures, IHgraphNode node){
        // The given array is stored without copying, so later changes to it also change this path,
        // and the cached string form then no longer matches.
        this.path = path;
        this.signatures = signatures;
        this.stringPath = this.toString();
    }

    /**
     * Constructor(String[])
     *
     * Constructor taking a String array as path.
     * @param path a String[] instance representing the path.
     */
    public Path(String[] path){
        this.path = path;
        this.signatures = null;
        this.stringPath = this.toString();
    }

    /**
     * Constructor(String[], HandlerSignature[])
     *
     * Constructor taking a String array as path and taking signature references to commands.
     * @param path a String[] instance representing the path.
     * @param signatures a HandlerSignature[] instance representing references to commands.
     */
    public Path(String[] path, HandlerSignature[] signatures){
        this.path = path;
        this.signatures = signatures;
	    this.stringPath = this.toString();

    }

    /**
     * getSignatures()
     *
     * Getter for the associated handler signature.
     * @return HandlerSignature[].
     */
    public HandlerSignature[] getSignatures(){
        return signatures;
    }

    /**
     * invoke(String, IHgraphNode)
     *
     * Invokes a behavior specified by the command for the given node that the path is referring to.
     * @param command a String instance.
     * @param node an IHgraphNode instance.
     * @return a status integer.
     */
    public int invoke(String command, IHgraphNode node){
        // Every invoke overload wraps the command in an HgraphEvent whose origin is this path and
        // hands it to the target node's FuncFunc. Overloads taking a Handler pass that handler as
        // the sender; the others pass this path.
        HgraphEvent event = new HgraphEvent(this, command);
        return node.getFuncFunc().invoke(this, event);
    }

    /**
     * invoke(Handler, IHgraphNode, String)
     *
     * Invokes a behavior specified by the command for the instance of the node that the path is referring to.
     * @param handler a Handler instance.
     * @param node an IHgraphNode instance.
     * @param command a String instance.
     * @return a status integer.
     */
    public int invoke(Handler handler, IHgraphNode node, String command){
        HgraphEvent event = new HgraphEvent(this, command);
        return node.getFuncFunc().invoke(handler, event);
    }

    /**
     * invoke(String, String,  IHgraphNode)
     *
     * Invokes a behavior specified by the command for the given node that the path is referring to.
     * @param command a String instance.
     * @param returnCommand a String instance.
     * @param node an IHgraphNode instance.
     * @return a status integer.
     */
    public int invoke(String command, String returnCommand, IHgraphNode node){
        HgraphEvent event = new HgraphEvent(this, command, returnCommand);
        return node.getFuncFunc().invoke(this, event);
    }

    /**
     * invoke(Handler, IHgraphNode, String, Value)
     *
     * Invokes a behavior specified by the command for the instance of the node that the path is referring to.
     * @param handler a Handler instance.
     * @param node an IHgraphNode instance.
     * @param command a String instance.
     * @param value a Value instance.
     * @return a status integer.
     */
    public int invoke(Handler handler, IHgraphNode node, String command, Value value){
        HgraphEvent event = new HgraphEvent(this, command, value);
        return node.getFuncFunc().invoke(handler, event);
    }

    /**
     * invoke(String, Value, IHgraphNode)
     *
     * Invokes a behavior specified by the command for the instance of the node that the path is referring to.
     * @param command a String instance.
     * @param value a Value instance.
     * @param node an IHgraphNode instance.
     * @return a status integer.
     */
    public int invoke(String command, Value value, IHgraphNode node){
        HgraphEvent event = new HgraphEvent(this, command, value);
        return node.getFuncFunc().invoke(this, event);
    }

    /**
     * invoke(Handler, IHgraphNode, String, Value, String)
     *
     * Invokes a behavior specified by the command for the instance of the node that the path is referring to.
     * @param handler a Handler instance.
     * @param node an IHgraphNode instance.
     * @param command a String instance.
     * @param value a Value instance.
     * @param returnCommand a String instance.
     * @return a status integer.
     */
    public int invoke(Handler handler, IHgraphNode node, String command, Value value, String returnCommand){
        HgraphEvent event = new HgraphEvent(this, command, returnCommand, value);
        return node.getFuncFunc().invoke(handler, event);
    }

    /**
     * invoke(String, Value, String, IHgraphNode)
     *
     * Invokes a behavior specified by the command for the instance of the node that the path is referring to.
     * @param command a String instance.
     * @param value a Value instance.
     * @param returnCommand a String instance.
     * @param node an IHgraphNode instance.
     * @return a status integer.
     */
    public int invoke(String command, Value value, String returnCommand, IHgraphNode node){
        HgraphEvent event = new HgraphEvent(this, command, returnCommand, value);
        return node.getFuncFunc().invoke(this, event);
    }


    /**
     * getPathArray()
     *
     * Return the array of fragments that this path is represented by.
     * @return String[] instance.
     */
    public String[] getPathArray(){
        return path;
    }


    /**
     * toString()
     *
     * Converts the Path to a String with fragments delimited by the fragment delimiter.
     * @return a String representation of this Path.
     */
    public String toString(){
        StringBuilder build = StringBuilder.instantiate();
        build.append(Path.PATH_DELIMITER);
        for (int i = 0; i < path.length; i++){
            build.append(path[i]);	        build.append(Path.PATH_DELIMITER);
                }
        return build.toString();
    }

    /**
     * toString(int)
     *
     * Converts the Path to a String with fragments delimited by the fragment delimiter and prints all associated command references.
     * @return a String representation of this Path.
     */
    public String toString(int indent){
        StringBuilder build = StringBuilder.instantiate();
        for (int i = 0; i < indent; i++){
            build.append(" ");
        }
        build.append(Path.PATH_DELIMITER);
        for (int i = 0; i < path.length; i++){
            build.append(path[i]);	        build.append(Path.PATH_DELIMITER);
        }
        if (signatures != null && signatures.length > 0){
            build.append("  :  ");
            // Signatures are joined with ', ', and the last one is written outside the loop, so an
            // empty array prints no signature list. Example: indent 2,
            // fragments [a, b] and two signatures s0, s1 give '  #a#b#  :  s0, s1'.
            for (int i = 0; i < signatures.length-1; i++){
                build.append(signatures[i].toString());
                build.append(", ");
            }
            build.append(signatures[signatures.length-1].toString());        }
        return build.toString();
    }

    /**
     * Returns the path of the parent, which is every fragment but the last: #a#b# for #a#b#c#.
     */
    public Path getParentPath(){
        String[] parent = new String[path.length - 1];
        System.arraycopy(path, 0, parent, 0, parent.length);
        return new Path(parent);
    }

    /**
     * getLength()
     *
     * Returns the length of this Path in number of fragments.
     * @return an int length.
     */
    public int getLength(){
        return path.length;
    }


    /**
     * equals(Path)
     *
     * Compares a path to another Path.
     * @param eqPath a Path instance.
     * @return true if the paths are equals, else false.
     */
    public boolean equals(Path eqPath){
        // Compares fragments only and ignores signatures. A null argument throws
        // NullPointerException. This overloads rather than overrides Object.equals, so collections
        // and calls through an Object reference still compare by identity.
        if (eqPath.getLength() == path.length){
            for (int i = 0; i < path.length; i++){
                if (!path[i].equals(eqPath.getPathArray()[i])){
                    return false;
                }
            }
        }
        else {
            return false;
        }
        return true;
    }

    /**
     * equals(String)
     *
     * Compares this Path to a String instance.
     * @param path a String instance representing a path.
     * @return true if the paths are equals, else false.
     */
    public boolean equals(String path){
        // paths built from a name are not given their string form at construction
        if (this.stringPath == null){
            this.stringPath = this.toString();
        }
        // The comparison is against the delimited form, so '#a#b#' matches fragments [a, b] while
        // 'a#b' does not.
        return this.stringPath.equals(path);
    }

    /**
     * fromString(String)
     *
     * Returns a new path from a String instance.
     * @param stringPath a String instance representing a path.
     * @return a new Path instance.
     */
    public static Path fromString(String stringPath){
        String sPath = stringPath;
        // One leading delimiter is stripped. String.split treats # literally and drops trailing
        // empty strings, so '#a#b#' gives [a, b] and round-trips toString. An empty string or a
        // lone '#' yields one empty fragment, and 'a##b' yields an empty middle fragment.
        if (stringPath.startsWith(PATH_DELIMITER)){
            sPath = stringPath.substring(PATH_DELIMITER.length());
        }
        return new Path(sPath.split(PATH_DELIMITER));
    }

    /**
     * fromString(String, HandlerSignature[], IHgraphNode)
     *
     * Returns a new path from a String instance and the specified signatures for handlers sent as references to commands.
     * @param stringPath a String instance representing a path.
     * @param signatures a HandlerSignature[] instance.
     * @param node an IHgraphNode instance.
     * @return a Path instance constructed from the given information.
     */
    public static Path fromString(String stringPath, HandlerSignature[] signatures, IHgraphNode node){
        String sPath = stringPath;
        if (stringPath.startsWith(PATH_DELIMITER)){
            sPath = stringPath.substring(PATH_DELIMITER.length());
        }
        return new Path(sPath.split(PATH_DELIMITER), signatures, node);
    }

    /**
     * fromString(String, String)
     *
     * Returns a new path from a String instance and a parent path.
     * @param name a String instance containing a name of an element.
     * @param parentStringPath a String instance containing the parent string path.
     * @return a Path instance constructed from the given information.
     */
    public static Path fromString(String name, String parentStringPath){
        String sPath = parentStringPath;
        if (parentStringPath.startsWith(PATH_DELIMITER)){
            sPath = parentStringPath.substring(PATH_DELIMITER.length());
        }
        // name is appended after the parent's fragments: ('c', '#a#b#') gives [a, b, c].
        return new Path(name, sPath.split(PATH_DELIMITER));
    }

    /**
     * fromString(String, String, HandlerSignature[], IHgraphNode)
     *
     * Returns a new path from a String instance, a parent path and the specified signatures for handlers sent as references to commands.
     * @param name a String instance containing a name of an element.
     * @param parentStringPath a String instance containing the parent string path.
     * @param signatures a HandlerSignature[] instance.
     * @param node an IHgraphNode instance.
     * @return a Path instance constructed from the given information.
     */
    public static Path fromString(String name, String parentStringPath, HandlerSignature[] signatures, IHgraphNode node){
        String sPath = parentStringPath;
        if (parentStringPath.startsWith(PATH_DELIMITER)){
            sPath = parentStringPath.substring(PATH_DELIMITER.length());
        }
        return new Path(name, sPath.split(PATH_DELIMITER), signatures, node);
    }
}
