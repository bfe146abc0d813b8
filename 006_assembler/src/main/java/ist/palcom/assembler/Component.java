/*
 * Parses a whole assembler file into a Component: an optional prefix directive, then any mix of
 * .metainfo lines and .class declarations, then a check that no input is left. The chosen prefix
 * is passed to every Class.parse call and, when not empty, is stored as the first meta-info item.
 */
package ist.palcom.assembler;

import ist.palcom.bytecode.ISerializableClass;
import ist.palcom.bytecode.ISerializableComponent;
import ist.palcom.bytecode.ISerializableMetaInfo;
import ist.palcom.bytecode.MetaInfoItem;

import java.util.Vector;

public class Component implements ISerializableComponent {
    private ISerializableMetaInfo[] meta_info ;
    private ISerializableClass[] classes ;

    private Component(ISerializableMetaInfo[] meta_info, ISerializableClass[] classes) {
        this.meta_info = meta_info ;
        this.classes = classes ;
    }

    public ISerializableMetaInfo[] getMetaInfo() { return meta_info; }
    public ISerializableClass[] getClasses() { return classes; }

    public void generateProperties() {
        for(int i = 0 ; i<classes.length; i++)
            ((Class)classes[i]).generateProperties() ;
    }

    public static Component parse(Tokenizer t) throws Exception {
        Vector meta_infos = new Vector() ;
        Vector class_list = new Vector() ;

        String prefix = "" ;
        // The prefix comes from a .prefix directive, is empty for .noprefix, and otherwise comes
        // from the command-line default; with no default it stays empty and a warning is printed
        // unless --ignore-no-prefix was given.
        if(t.matches(".prefix")) {
            prefix = t.getSymbol() ;
            if(! prefix.equals(Main.getDefaultPrefix()))
                System.err.println("Warning: ignoring .prefix directive") ;
        } // if prefix
        else if(t.matches(".noprefix")) {} // if noprefix
        else {
            t.pushBack() ;
            if(Main.getDefaultPrefix() == null) {
                if(!Main.ignoreNoPrefix())
                    System.err.println("Warning: no method language prefix specified, using empty string") ;
            }
            else {
                prefix = Main.getDefaultPrefix() ;
                System.err.println("Note: using default prefix " + prefix) ;
            }
        }
        
        if(! prefix.equals(""))
            meta_infos.add(new MetaInfoItem("prefix", prefix)) ;

        boolean match ;
        do {
            match = false ;
            t.consumeEOLs() ;

            // A .prefix at this point follows meta-information or a class; this check and the
            // end-of-input check throw Error, which the catch of Exception in Main.assemble does
            // not handle.
            if(t.matches(".prefix")) 
                throw new Error("Illegal .prefix directive: must preceede meta information") ;

            if(t.matches(".metainfo")) {
                match = true ;
                meta_infos.add(new MetaInfoItem(t.getSymbol(), t.getSymbol())) ;
                t.matchEOLs() ;
            } 

            // The .class token is pushed back because Class.parse matches it again itself.
            if(t.matches(".class")) {
                match = true ;
                t.pushBack() ;
                class_list.add(Class.parse(t, prefix));
                t.consumeEOLs() ;
            } 
        } while(match) ;
        
        // Any token other than -1, the end-of-input value, is input that no branch of the loop
        // accepted.
        if(t.nextToken() != -1)
            throw new Error("Unparsed input at end of file") ;

        return new Component((ISerializableMetaInfo[])meta_infos.toArray(new ISerializableMetaInfo[meta_infos.size()]),
                             (ISerializableClass[])class_list.toArray(new ISerializableClass[class_list.size()])) ;
    }
}
