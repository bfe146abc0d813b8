/*
 * Command-line entry point of the assembler. main reads options into static fields, which
 * Component.parse later reads through the getters, and then passes the single file name to
 * assemble. assemble tokenizes and parses the file, generates properties, and serializes the
 * component to a file with the same base name and a .prc extension. With compression on, that file
 * is then replaced by a gzip copy.
 */
package ist.palcom.assembler;

import ist.palcom.bytecode.Serializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

/**
 * Main class for the Palcom Assembler suite.
 *
 * It is used to check command line arguments, and invoke the assembler
 * on the component file specified.
 */

public class Main {
    /**
     * Set by --prefix; it stays null when no default was given, which Component.parse treats as
     * having no default.
     */
    private static String default_prefix = null ;
    private static boolean ignore_no_prefix = false ;
    private static boolean compress = false ;

    public static String getDefaultPrefix() { 
        return default_prefix ; 
    }

    public static boolean ignoreNoPrefix() { 
        return ignore_no_prefix ;
    }

    public static boolean compress() {
        return compress;
    }

    /**
     * Removes everything from the last dot onward, so "a.b.pra" gives "a.b"; a name without a dot
     * is returned unchanged.
     */
    public static String stripExtension(String filename) {
        int index = filename.lastIndexOf('.');
        String basename = null ;
        if(index != -1) // remove suffix, if there is one
            basename = filename.substring(0, index) ;
        else
            basename = filename ;
        return basename;
    }

    /**
     * Assemble pra file.
     */
    public static void assemble(String filename) { 
        FileReader fr = null ;
        
        try {
            fr = new FileReader(filename) ;
        }
        catch(FileNotFoundException fnfe) {
            // usage ends the process with status 1, so a missing input file stops the run here.
            usage("Unable to open input file " + filename + ": " + fnfe) ;
            return;
        }

        Tokenizer t = new Tokenizer(fr) ;

        Component c = null ;

        try {
            c = Component.parse(t) ;
        }
        catch(Exception e) {
            // Parse failures are printed in brackets and nothing is written; the finally block
            // closes the reader on both paths.
            System.err.println("[" + e + "]") ;
            return ;
        }
        finally {
            try {
                fr.close() ;
            }
            catch(IOException ioe) {
                System.err.println("Unable to close input file " + filename + ": " + ioe) ;
            }
        }

        // Property generation runs on the fully parsed component, before anything is serialized.
        c.generateProperties() ;

        Serializer s = null ;
        FileOutputStream out = null ;
        // For "prog.pra" the output is "prog.prc", written beside the input.
        String outFileName = stripExtension(filename) + ".prc";
        try {
            out = new FileOutputStream(outFileName) ;
            s = new Serializer(out);
        }
        catch(FileNotFoundException fnf) {
            System.err.println("Unable to open output stream: " + fnf) ;
            return ;
        }
        // The whole component is serialized before the stream is closed; a failure to close is
        // only reported.
        s.serializeComponent(c) ;
        try {
            out.close() ;
        }
        catch(IOException ioe) {
            System.err.println("Unable to close output file " + outFileName + ": " + ioe) ;
        }

        if (Main.compress()) {
            // Gzip the component
            try {
                String outGzFileName = outFileName + ".gz";
                GZIPOutputStream zout = new GZIPOutputStream(new FileOutputStream(outGzFileName));
                // Copies the finished .prc file into the .prc.gz file in 1024-byte chunks; the
                // delete is the last step, so an exception anywhere earlier leaves the .prc file
                // in place.
                FileInputStream fin = new FileInputStream(outFileName);

                byte[] buf = new byte[1024];
                for (int read = fin.read(buf); read>0; read = fin.read(buf))
                    zout.write(buf, 0, read);

                fin.close();
                zout.finish();
                zout.close();

                new File(outFileName).delete();
            } catch (Exception e) {
                System.err.println("Unable to gzip component file: " + e) ;
            }
        }
    }

    public static void main(String[] args) {
        // Counts every argument that is an option or an option's value; the file name is taken at
        // that count, so options must come before it, e.g. "--prefix foo -z prog.pra" counts 3 and
        // picks args[3].
        int file_options_length = 0 ;

        for(int i=0; i<args.length; i++) {
            if(args[i].startsWith("-")) {
                file_options_length++ ;
                if(args[i].startsWith("--")) {
                    if(args[i].equals("--help"))
                        usage(null) ;
                    else if(args[i].equals("--version")) {
                        System.err.println(Version.asString()) ;
                        return ;
                    }
                    else if(args[i].equals("--prefix")) {
                        // A trailing --prefix with no value throws Error instead of calling usage.
                        if(i+1 == args.length)
                            throw new Error("--prefix needs an argument") ;
                        default_prefix = args[++i] ;
                        file_options_length++ ;
                    }
                    else if(args[i].equals("--ignore-no-prefix")) {
                        ignore_no_prefix = true; 
                    }
                    else if(args[i].equals("--compress")) {
                        compress = true; 
                    }
                    else {
                        usage("Illegal option: " + args[i]) ;
                    }
                } 
                else {
                    // Short options can be combined, as in "-zh"; each letter is handled in turn,
                    // and h or any unknown letter ends the process through usage.
                    char[] options= new char[args[i].length()-1] ;
                    args[i].getChars(1, args[i].length(), options, 0) ;
                    
                    for(int j=0; j<options.length; j++) {
                        switch(options[j]) {
                        case 'h': 
                            usage(null) ;
                            break ;
                        case 'z':
                            compress = true;
                            break;
                        default:
                            usage("Illegal option: " + "-" + options[j]) ;
                            break;
                        } // catch all unknown options
                    } // for options in -options
                } // for all --options else -options
            } // for all -options
        } // for all file names and -options

        // Exactly one non-option argument is accepted; none or several end the run with status 1.
        if(args.length - file_options_length != 1)
            usage("Missing .pra file argument") ;

        assemble(args[file_options_length]) ;
    }

    /**
     * This prints to standard error and exits with status 0 when msg is null, else with status 1.
     */
    public static void usage(String msg) {
        System.err.println("pal-asm: " + 
                           "Palcom component assembler.") ;

        if(msg != null)
            System.err.println("\n*** error: " + msg + "\n") ;

        System.err.println("Usage: pal-asm[.bat] <options> <palcom bytecode assembler (.pra) file>") ;
        System.err.println("  Options:") ;
        System.err.println("    --prefix prefix") ;
        System.err.println("              Set default prefix") ;
        System.err.println("    --ignore-no-prefix") ;
        System.err.println("              Ignore lack of a prefix when assembling") ;
        System.err.println("    --version") ;
        System.err.println("              Display pal-asm version") ;
        System.err.println("    --compress") ;
        System.err.println("     -z") ;
        System.err.println("              Compress components with gzip") ;
        System.err.println("    --help") ;
        System.err.println("     -h       Display usage information") ;
        
        System.exit(msg == null ? 0 : 1) ;
    }
}
