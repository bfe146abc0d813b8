/*
 * Builds a literal table in which each literal, including Method blocks, takes a position in a
 * vector, and that position is returned as a single-byte index. Blocks are also kept by signature
 * so their index can be looked up by name, and toLiteralArray returns the vector in index order.
 */
package ist.palcom.assembler;

import ist.palcom.bytecode.ISerializableLiteral;

import java.util.Hashtable;
import java.util.Vector;

public class LiteralPool {
    Vector<Literal> literals ;
    Hashtable<String, Method> methods ;

    public LiteralPool() {
        literals = new Vector<Literal>() ;
        methods = new Hashtable<String, Method>() ;
    }

    private byte indexToByte(int number) throws Exception {
        // Indices must fit in an unsigned byte, 0 to 255; the cast then wraps the upper half, so
        // index 200 comes back as the signed byte -56.
        if(number < 0 || number > 0xff)
            throw new Exception("Parser error: Literal index out of bounds" + " (" + (number) + ")") ;
        return (byte)number ;
    }

    public byte indexOfLiteral(Literal literal) throws Exception {
        // Lookup uses equals, so an equal literal already present is reused, and a new one goes at
        // the end; it is added before the range check, so a 257th literal stays in the pool even
        // though its index throws.
        int index = literals.indexOf(literal) ;
        if(index == -1) { // literal does not exist, so add it
            literals.add(literal) ;
            index = literals.indexOf(literal) ;
        }
        
        return indexToByte(index) ;
    }

    public byte indexOfSymbol(String symbol) throws Exception {
        return indexOfLiteral(new LiteralSymbol(symbol)) ;
    }

    public void addMethod(Method method) throws Exception {
        // A duplicate is only reported; the method is still appended, and the map entry then
        // points to the newest method with that signature.
        if(literals.indexOf(method) != -1 || methods.get(method.getSignature()) != null)
            System.err.println("Parser error: Method already contains a block named " + 
                               method.getSignature()) ;

        literals.add(method) ;
        methods.put(method.getSignature(), method) ;
    }

    public byte indexOfMethodNamed(String signature) throws Exception {
        Method method = methods.get(signature) ;

        if(method == null) 
            throw new Exception("Parser error: Method has no block named " +
                                signature) ;

        int index = literals.indexOf(method) ;
        if(index == -1)
            throw new Exception("Internal parser error: Cannot find block named " +
                                signature + ", but it should be there") ;

        return indexToByte(index) ;
    }

    public ISerializableLiteral[] toLiteralArray() {
        return literals.toArray(new ISerializableLiteral[literals.size()]);
    }
}
