/*
 * Reads a class body from the tokenizer into two Side objects, one for the instance side and one
 * for the class side. Body.parse collects fields, meta-info pairs, properties and methods into a
 * separate list for each side for as long as directives keep matching. It then turns each list
 * into an array with the typed converters and builds one Side from each group. Class.parse calls
 * it when a class uses braces and reads the two sides back through the getters.
 */
package ist.palcom.assembler;

import ist.palcom.bytecode.ISerializableInvokable;
import ist.palcom.bytecode.ISerializableMetaInfo;
import ist.palcom.bytecode.MetaInfoItem;

import java.util.Vector;

public class Body {
    Side instance_side;
    Side class_side;

    /**
     * Each converter copies the vector into an array of exactly its size, keeping the order in
     * which the directives were read.
     */
    public static String[] toStringArray(Vector<String> v) { return v.toArray(new String[v.size()]) ; }
    public static Property[] toPropertyArray(Vector<Property> v) { return v.toArray(new Property[v.size()]) ; }
    public static ISerializableInvokable[] toInvokableArray(Vector<ISerializableInvokable> v) { return v.toArray(new ISerializableInvokable[v.size()]) ; } 
    public static ISerializableMetaInfo[] toMetaInfoArray(Vector<ISerializableMetaInfo> v) { return v.toArray(new ISerializableMetaInfo[v.size()]) ; }

    public static Body parse(Tokenizer tokenizer, String prefix) throws Exception {

        Vector instance_properties = new Vector() ;
        Vector class_properties = new Vector() ;
        Vector instance_methods = new Vector() ;
        Vector class_methods = new Vector() ;
        Vector instance_fields = new Vector() ;
        Vector class_fields = new Vector() ;
        Vector instance_meta_infos = new Vector() ;
        Vector class_meta_infos = new Vector() ;

        // The opening brace is optional; when it is present, the line ends that follow it are
        // consumed too.
        if(tokenizer.nextToken() == '{')
            tokenizer.matchEOLs() ;

        boolean match ;
        // Directives may come in any order and may repeat; each pass tries every directive once,
        // and the loop stops on the first pass in which none matched.
        do {
            match = false ;

            if(tokenizer.matches(".instance_field")) {
                instance_fields.add(tokenizer.getString()) ;
                tokenizer.matchEOLs() ;
                match = true ;
            }
            if(tokenizer.matches(".class_field")) {
                class_fields.add(tokenizer.getString()) ;
                tokenizer.matchEOLs() ;
                match = true ;
            }
            if(tokenizer.matches(".instance_metainfo")) {
                // The two symbols are read in source order, the first becoming the first
                // constructor argument.
                instance_meta_infos.add(new MetaInfoItem(tokenizer.getSymbol(), 
                                                         tokenizer.getSymbol())) ;

                tokenizer.matchEOLs() ;
                match = true ;
            }
            if(tokenizer.matches(".class_metainfo")) {
                class_meta_infos.add(new MetaInfoItem(tokenizer.getSymbol(), 
                                                      tokenizer.getSymbol())) ;

                tokenizer.matchEOLs() ;
                match = true ;
            }
            // Properties keep the tokenizer's current line number; only this instance form is
            // read, so the class side is always built from an empty property list.
            if(tokenizer.matches(".property")) {
                instance_properties.add(new Property(tokenizer.getString(), 
                                                     tokenizer.lineno())) ;

                tokenizer.matchEOLs() ;
                match = true ;
            }
            if(tokenizer.matches(".instance_method")) {
                // Method bodies are parsed by Method.parseBody with the language prefix handed
                // down from Component.parse.
                instance_methods.add(Method.parseBody(tokenizer, prefix)) ;
                tokenizer.matchEOLs() ;
                match = true ;
            }
            if(tokenizer.matches(".class_method")) {
                class_methods.add(Method.parseBody(tokenizer, prefix)) ;
                tokenizer.matchEOLs() ;
                match = true ;
            }
        } while(match) ;

        // The closing brace is likewise optional.
        if(tokenizer.nextToken() == '}')
            tokenizer.matchEOLs() ;

        Side instance_side = new Side(toStringArray(instance_fields), 
                                      toPropertyArray(instance_properties), 
                                      toInvokableArray(instance_methods), 
                                      toMetaInfoArray(instance_meta_infos)) ;

        Side class_side = new Side(toStringArray(class_fields), 
                                   toPropertyArray(class_properties), 
                                   toInvokableArray(class_methods), 
                                   toMetaInfoArray(class_meta_infos)) ;

        return new Body(instance_side, class_side);
    }

    public Body(Side instance_side, Side class_side) {
        this.instance_side = instance_side ;
        this.class_side = class_side ;
    }

    public Side getInstanceSide() { return instance_side ; }
    public Side getClassSide() { return class_side ; }
}
