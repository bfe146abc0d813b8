package ist.palcom.hgraph;

import ist.palcom.base.StringBuilder;
import ist.palcom.hgraph.manager.GenericInvokator;

import java.util.Arrays;
import java.util.Iterator;

/**
 * This class acts as the central connection distributor between the Functionality
 * nodes and its handlers/listeners/encapsulated nodes.
 * 
 *
 */
public class FuncFunc {

    private IHgraphNode node;
    public static final String CMD_ADDLISTENER = "cmd_addlistener";
    public static final String CMD_REMOVELISTENER = "cmd_removelistener";
	private Handler[] handlers;
	private HandlerSignature[] handlerSignatures;
	private Listener[] listeners;
	private Invokator[] invokators = new Invokator[0];
	private GenericInvokator genericInvokator;
	
	/**
     * Instantiates a new FuncFunc.
     *
     * @param node
     */
    public FuncFunc(IHgraphNode node){
        this.node = node;
     }

    public HandlerSignature[] getSignatures(){
        return handlerSignatures;
    }
    
    /**
     * The listener array is replaced by a copy one longer, never resized in place.
     */
    public void addListener(Listener listener) {
        if (listener instanceof AbstractListener){
            ((AbstractListener)listener).node = node;
        }
        if (listeners == null){
            listeners = new Listener[0];
        }
        Listener[] tmp = new Listener[listeners.length + 1];
        System.arraycopy(listeners, 0, tmp, 0, listeners.length);
        tmp[listeners.length] = listener;
        listeners = tmp;
        // Fired after the append, so the new listener also receives its own CMD_ADDLISTENER.
        trigger(CMD_ADDLISTENER,new Value("listener", listener));
    }

    /**
     * Matches by equals and removes every matching entry.
     */
    public void removeListener(Listener listener) {
        if (listeners == null)
            return;
        for (int i = 0; i < listeners.length; i++){
            if (listeners[i].equals(listener)){
                Listener[] tmp = new Listener[listeners.length-1];
                System.arraycopy(listeners, 0, tmp, 0, i);
                System.arraycopy(listeners, i + 1, tmp, i, listeners.length - i - 1);
                listeners = tmp;
                i--;
            }
        }
    }
	
    /**
     * Delivers the event towards its target path; the path argument is not used.
     * 
     * @param path
     */
    public int invoke(Path path, HgraphEvent event){
        this.innerInvoke(event);
        return 0;
    }

    /**
     * Routes only for a handler registered on this node; otherwise returns 14 and nothing is
     * delivered.
     */
    public int invoke(Handler handler, HgraphEvent event){
        if (handlers != null){
            for (int i = 0; i < handlers.length; i++){
                if (handlers[i].equals(handler)){
                    this.innerInvoke(event);
                    return 0;
                }
            }
        }
        return 14;
    }

    /**
     * Routes only for a registered listener; otherwise returns 13.
     */
    public int invoke(Listener listener, HgraphEvent event){
        if (listeners != null){
	        for (int i = 0; i < listeners.length; i++){
	            if (listeners[i].equals(listener)){
	                this.innerInvoke(event);
	                return 0;
	            }
	        }
        }
        return 13;
    }


    /**
     * Routes only for an invokator registered on this node, the generic one included; otherwise
     * returns ERROR and nothing is delivered.
     */
    public int invoke(Invokator invokator, HgraphEvent event){
        for (int i = 0; i < invokators.length; i++){
            if (invokators[i].equals(invokator)){
                this.innerInvoke(event);
                return 0;
            }
        }
        return IHgraphNode.ERROR;
    }

    /**
     * Registers an invokator as a sender from this node; callerPath is the path of the caller.
     */
    public void addInvokator(Invokator invokator, Path callerPath){
        invokators = Arrays.copyOf(invokators, invokators.length + 1);
        invokators[invokators.length - 1] = invokator;
    }

    /**
     * The invokator for sending any command from this node, made and registered on first use.
     */
    public GenericInvokator getGenericInvokator(){
        if (genericInvokator == null){
            genericInvokator = new GenericInvokator(node);
            addInvokator(genericInvokator, null);
        }
        return genericInvokator;
    }

    /**
     * Stamps the sender path and makes the target absolute before routing. common counts leading
     * segments shared with this node's path: node [a,b,c] and target [a,b,x] give 2.
     */
    private void innerInvoke(HgraphEvent event){
        event.setFromPath(node.getPath());
        event.setToPath(this.relative2absolute(event.getToPath()));
        int common = 0;
        for (int j = 0; j < node.getPath().getLength() && 
        					  event.getToPath().getLength() > j && 
							  (node.getPath().getPathArray()[j].equals(event.getToPath().getPathArray()[j])); j++){
        	common++;
        }
        invokeHandler(event, common);
    }

    /**
     * A path starting with r ".." segments drops r trailing segments from this node's path and r
     * leading segments from relPath. Node [a,b,c] with [..,x] gives [a,b,x]; r must not exceed the
     * node path length. A leading "." appends the rest: [.,y] gives [a,b,c,y]. relPath must be
     * non-empty. Any other path is returned as the same object, and signatures always come from
     * relPath.
     */
    private Path relative2absolute(Path relPath){
    	Path returnPath = relPath;
        int relative = 0;
        for (int j = 0; j < returnPath.getLength() && (returnPath.getPathArray()[j].equals("..")); j++){
        	relative++;
        }
        if (relative != 0){
            String[] tmpPath = new String[node.getPath().getLength() + returnPath.getLength() - 2 * relative];
            System.arraycopy(node.getPath().getPathArray(), 0, tmpPath, 0, node.getPath().getLength() - relative);
            System.arraycopy(returnPath.getPathArray(), relative, tmpPath, node.getPath().getLength() - relative, returnPath.getLength() - relative);
            returnPath = new Path(tmpPath, returnPath.getSignatures());
        }
        else {
            if (returnPath.getPathArray()[0].equals(".")){
                String[] tmpPath = new String[node.getPath().getLength() + returnPath.getLength() - 1];
                System.arraycopy(node.getPath().getPathArray(), 0, tmpPath, 0, node.getPath().getLength());
                System.arraycopy(returnPath.getPathArray(), 1,tmpPath, node.getPath().getLength(), returnPath.getLength() - 1);
                returnPath = new Path(tmpPath, returnPath.getSignatures());
            }
        }
        return returnPath;
    }

    /**
     * Notifies all listeners in registration order.
     */
    public void trigger(String command, Value params){
        if (listeners != null){
			for (int i = 0; i < listeners.length; i++){
				listeners[i].trigger(command, params);
			}
        }
    }
    
    /**
     * The root, which has no parent, accepts any single-segment target as its own. Otherwise the
     * event climbs to the parent while common is shorter than this node's path, then descends. It
     * goes to the child whose name equals the target segment at this node's depth, so the target
     * must be longer than this node's path. If no child matches, the event is dropped. Names are
     * unique among children, and the search stops at the match, since the handler may rename the
     * child and so change this node's children.
     */
    public void invokeHandler(HgraphEvent event, int common){
       if (! event.getToPath().equals(node.getPath()) && !(event.getToPath().getLength() == 1 && node.getNodeParent() == null)){   // not for us: pass it on towards the target node
           if (common < node.getPath().getLength() && node.getNodeParent() != null){
               node.getNodeParent().getFuncFunc().invokeHandler(event, common);
           }
           else {
               Iterator iter = (node).getChildIterator();
               while (iter.hasNext()){
                   IHgraphNode tmp = (IHgraphNode) iter.next();
                   if (event.getToPath().getPathArray()[node.getPath().getPathArray().length].equals(tmp.getNodeName())){
                       tmp.getFuncFunc().invokeHandler(event, common + 1);
                       break;
                   }
               }
           }
       }
       else { // it is for us
           // Listeners are added and removed here, whatever handlers the node has. The value
           // carries the listener to add, or the name of the listeners to remove.
           if (event.getCommand().equals(CMD_ADDLISTENER)){
               addListener((Listener)event.getValue().getValue());
               return;
           }
           if (event.getCommand().equals(CMD_REMOVELISTENER)){
               Listener[] all = listeners == null ? new Listener[0] : listeners;
               for (int i = 0; i < all.length; i++){
                   if (all[i].getName().equals(event.getValue().getValue())){
                       removeListener(all[i]);
                   }
               }
               return;
           }
           // With no handlers, listeners are not notified either.
           if (handlers == null)
               return;
           // All handlers run before any listener is triggered.
           for (int i = 0; i < handlers.length; i++){
               handlers[i].handle(event);
           }
           if (listeners != null){
           		for (int i = 0; i < listeners.length; i++){
           		    listeners[i].trigger(event.getCommand(), event.getValue());
           		}
           }
       }
    }

    /**
     * Handlers are appended, but the new handler's signatures go in front. Existing [s1,s2] plus
     * [t1] gives [t1,s1,s2]. Each handler's signatures therefore stay contiguous, which
     * removeHandler relies on.
     */
    public void addHandler(Handler handler, Path callerPath){
        addHandler(handler);
    }

    public void addHandler(Handler handler){
        if (handlers == null){
            handlers = new Handler[0];
        }
        Handler[] tmp = new Handler[handlers.length + 1];
        System.arraycopy(handlers, 0, tmp, 0, handlers.length);
        tmp[handlers.length] = handler;
        handlers = tmp;
        HandlerSignature[] tmpSigs;
        if (handlerSignatures != null){
            tmpSigs = new HandlerSignature[handlerSignatures.length + handler.getSignatures().length];
            System.arraycopy(handlerSignatures, 0, tmpSigs, handler.getSignatures().length, handlerSignatures.length);
        }
        else
            tmpSigs = new HandlerSignature[handler.getSignatures().length];
		for(int i=0; i<handler.getSignatures().length; i++)
			tmpSigs[i] = handler.getSignatures()[i];

        handlerSignatures = tmpSigs;
        // Runs only after both arrays have been replaced.
        node.updatePath();
    }

    /**
     * Finds the handler's signature block by its first signature and cuts that many entries. The
     * handler must have at least one signature, and the same ones as when it was added. If the
     * first signature is absent, the signatures are left unchanged.
     */
    public void removeHandler(Handler handler){
        if (handlers == null || handlerSignatures == null)
            return;
        HandlerSignature[] tmpSigs = new HandlerSignature[handlerSignatures.length - handler.getSignatures().length];
        int first = -1;
        for (int i = 0; i < handlerSignatures.length; i++){
            if (handlerSignatures[i].equals(handler.getSignatures()[0])){
                first = i;
                break;
            }
        }
        if (first != -1){
	        System.arraycopy(handlerSignatures, 0, tmpSigs, 0, first);
	        System.arraycopy(handlerSignatures, first + handler.getSignatures().length, tmpSigs, first, (handlerSignatures.length - first - handler.getSignatures().length));
	        handlerSignatures = tmpSigs;
        }
        for (int i = 0; i < handlers.length; i++){
            if (handlers[i].equals(handler)){
                Handler[] tmp = new Handler[handlers.length -1];
                System.arraycopy(handlers, 0, tmp, 0, i);
                System.arraycopy(handlers, i+1, tmp, i, handlers.length - i - 1);
                handlers = tmp;
            }
        }
        node.updatePath();
    }
    
    /**
     * Returns an empty string when no handlers exist. The header gets indent + 1 spaces, and each
     * handler is printed at the same indent.
     */
    public String printHandlers(int indent){
        if (handlers == null)
            return "";
        String ind = "";
        StringBuilder build = StringBuilder.instantiate();
        for (int i = 0; i <= indent ; i++){
            build.append(" ");
        }
        ind = build.toString();
        build.append("---> Handlers --------------------------------------\r\n");
        for (int i = 0; i < handlers.length; i++){
        	build.append(handlers[i].toString(indent));
        }
        build.append(ind);
        build.append("--------------------------------------------------------\r\n");

        return build.toString();
    }
}
