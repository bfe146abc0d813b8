/*
 * Parses one class declaration: the .class name, the .super name, then the two sides, either from
 * a brace-delimited Body or from explicit .instance_side and .class_side sections read by
 * Side.parse. The resulting Class exposes these for serialization, and generateProperties forwards
 * to both sides.
 */
package ist.palcom.assembler;

import ist.palcom.bytecode.ISerializableClass;
import ist.palcom.bytecode.ISerializableSide;

public class Class implements ISerializableClass {
    private String name ;
    private String name_of_superclass ;
    private ISerializableSide class_side ;
    private ISerializableSide instance_side ;

    public static Class parse(Tokenizer tokenizer, String prefix) throws Exception {
        tokenizer.matchString(".class") ;
        String name = tokenizer.getString() ;
        tokenizer.matchEOLs() ;

        tokenizer.matchString(".super") ;
        String name_of_superclass = tokenizer.getString() ;
        tokenizer.matchEOLs() ;

        Side instance_side = null ;
        Side class_side = null ;
        
        // One token of lookahead picks the format; it is pushed back in both branches so
        // Body.parse sees the brace and matchString sees the directive.
        if(tokenizer.nextToken() == '{') {
            tokenizer.pushBack() ;

            Body body = Body.parse(tokenizer, prefix) ;
            instance_side = body.getInstanceSide() ;
            class_side = body.getClassSide() ;
        }
        else {
            tokenizer.pushBack() ;

            // In this format both sections are required, with the instance side first.
            tokenizer.matchString(".instance_side") ;
            instance_side = Side.parse(tokenizer, prefix) ;
            tokenizer.matchEOLs() ;
            
            tokenizer.matchString(".class_side") ;
            class_side = Side.parse(tokenizer, prefix) ;
            tokenizer.matchEOLs() ;
        }

        // The constructor takes the class side before the instance side, the reverse of the order
        // in which they are parsed.
        return new Class(name, 
                         name_of_superclass, 
                         class_side, 
                         instance_side) ;
    }

    private Class(String name, 
                  String name_of_superclass, 
                  ISerializableSide class_side, 
                  ISerializableSide instance_side) {
        this.name = name ;
        this.name_of_superclass = name_of_superclass ;
        this.class_side = class_side ;
        this.instance_side = instance_side ;
    }

    public String getName() { return name ; }
    public String getNameOfSuperclass() { return name_of_superclass ; }
    public ISerializableSide getClassSide() { return class_side ; }
    public ISerializableSide getInstanceSide() { return instance_side ; }
    /**
     * The casts hold because parse is the only way to build a Class, and it always stores Side
     * objects.
     */
    public void generateProperties() {
        ((Side)instance_side).generateProperties() ;
        ((Side)class_side).generateProperties() ;
    }
}
