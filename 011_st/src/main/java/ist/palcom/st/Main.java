/*
 * Command-line driver that compiles PalCom Smalltalk source files into one serialized component
 * file. main() handles arguments strictly in order: flags set static state, "-c" reads a
 * specification with ComponentParser and appends its classes to the argument array, and every
 * other argument is compiled immediately through compile(). After the loop it assembles the
 * metainfo list and writes the classes and metainfo through Serializer, optionally gzipped. Last,
 * it lets the selected dummy generator emit its output. Because arguments take effect as they are
 * met, options such as -cp or --enable-component-interface-metainfo must precede the files and
 * specs they should affect.
 */
package ist.palcom.st;

import ist.palcom.bytecode.ISerializableClass;
import ist.palcom.bytecode.ISerializableComponent;
import ist.palcom.bytecode.ISerializableInvokable;
import ist.palcom.bytecode.ISerializableMetaInfo;
import ist.palcom.bytecode.ISerializableSide;
import ist.palcom.bytecode.MetaInfoItem;
import ist.palcom.bytecode.Serializer;
import ist.palcom.st.ast.ASTAnnotation;
import ist.palcom.st.ast.ASTClass;
import ist.palcom.st.ast.ASTMethod;
import ist.palcom.st.ast.SourcecodeLexer;
import ist.palcom.st.ast.SourcecodeParser;
import ist.palcom.st.generators.DummyInterfaceGenerator;
import ist.palcom.st.generators.DummyNullGenerator;
import ist.palcom.st.generators.JavaDocGenerator;
import ist.palcom.st.generators.JavaDummyGenerator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

public class Main {
	/**
	 * Set by --generate-extern. When true, every compiled class goes through annotation
	 * processing, not only those the spec exports.
	 */
	private static boolean all = false;
	final static String separator = System.getProperty("file.separator");
	private static boolean enableLanguagePrefixes = true;
	private static DummyInterfaceGenerator dummyGenerator = 
		new DummyNullGenerator();
	/**
	 * While true, FLIF and java.* export metainfo are left out.
	 * --enable-component-interface-metainfo clears it, and the code reads it through enableIDL().
	 */
	private static boolean inhibitComponentInterfaceMetainfo = true;
	private static Boolean verbose = false;
	private static Boolean compress = false;
	
	public static DummyInterfaceGenerator getDummyGenerator() {
		return dummyGenerator;
	}
	
	public static boolean enableIDL() {
		return !inhibitComponentInterfaceMetainfo;
	}

	public static String applyLanguagePrefix(String s) {
		if (s.startsWith("@"))
			return s.substring(1);
		else
			return "S"+s;
	}
	
	/**
	 * Ends the process through System.exit with the given status. A non-null msg is printed as an
	 * error before the help text.
	 */
	public static void usage(String msg, int status) {
		System.out.println("pal-st: PalCom SmallTalk compiler\n");
		if (msg != null)
			System.out.println("*** error: "+msg+"\n");
		System.out.println("Usage: pal-st [options] <c1.st> ... <cn.st>");
		System.out.println("General options:");
		System.out.println(" -cp <path>            : Specify component path");
		System.out.println(" -o <filenamename>     : Specify output file name");
		System.out.println(" -op <outputpath>      : Specify output directory");
		System.out.println(" -version or --version : Display pal-st version, then quit");
		System.out.println(" -c <componentSpecFile>: Specify component specification");
		System.out.println(" -z                    : Compress component");
		System.out.println(" -v                    : Verbose output");
		System.out.println(" --help or --h         : Display this help");
		System.out.println("Options for manually specifying component information:");
		System.out.println(" -serviceMainClass <name>: Specify class name to start as main service");
		System.out.println(" -requires <name:C.prc>  : Specify a required components");
		System.out.println("Advanced options:");
		System.out.println(" -import <C1:name>         : Specify an import (Beta legacy support)");
		System.out.println(" --disable-prefixes         : Disable prepending language-specific prefix in generated method identifiers");
		System.out.println(" --generate-extern <language>: Generate a dummy interface implementation for export to the language (supported: java)");
		System.out.println(" --enable-component-interface-metainfo: Generate FLIF-2 and deprecated pal-j component metainfo");
		System.exit(status);
	}
	
	/**
	 * For example, ("a.prc", ".prc") gives "a". A string without the suffix is returned unchanged.
	 */
	public static String stripSuffix(String s,String suffix) {
		if (!s.endsWith(suffix))
			return s;
		else
			return s.substring(0,s.length()-suffix.length());
	}

	public static void main(String[] args) {
		if (args.length==0)
			usage("No input files",1);
		List classes = new ArrayList();
		List requires = new ArrayList();
		List imps = new ArrayList();
		List metainfo = new ArrayList();
		String cp = "";
		String op = null;
		String output = "component.prc";
		String name = null;
		String mainClass = null;
		Set produces = Collections.EMPTY_SET;
		ArrayList sourceFiles = new ArrayList();
		
		// Each value-taking option reads its value as args[++i], so it must be followed by that
		// value.
		for (int i=0;i<args.length;++i) {
			String arg = args[i];
			if (arg.equals("-h")) {
				usage(null,0);
				break;
			}
			else if (arg.equals("--help")) {
				usage(null,0);
				break;
			}
			else if (arg.equals("--disable-prefixes")) {
				enableLanguagePrefixes = false;
			}
			else if (arg.equals("-z")) {
				compress = true;
			}
			else if (arg.equals("-v")) {
				verbose = true;
			}
			else if (arg.equals("--enable-component-interface-metainfo")) {
				inhibitComponentInterfaceMetainfo = false;
			}
			else if (arg.equals("--generate-extern")) {
				// "javadoc" is accepted besides "java". Both hand every class to the generator by
				// setting all.
				++i;
				String language = args[i];
				if (language.equals("java")) {
					dummyGenerator = new JavaDummyGenerator();
					all = true;
				}
				else if (language.equals("javadoc")) {
					dummyGenerator = new JavaDocGenerator();
					all = true;
				}
				else
					throw new Error("Language extern generation not supported: "+
									language);
			}
			else if (arg.equals("-cp")) {
				++i;
				cp = args[i];
				// The trailing separator lets cp be prefixed straight onto file names, e.g. "src"
				// becomes "src/" where the separator is "/".
				if (!cp.equals("") && !cp.endsWith(separator))
					cp += separator;
			}
			else if (arg.equals("-op")) {
				op = args[++i];
			}
			else if (arg.equals("-o")) {
				output = args[++i];
			}
			else if (arg.equals("-requires")) {
				requires.add(args[++i]);
			}
			else if (arg.equals("-import")) {
				imps.add(args[++i]);
			}
			else if (arg.equals("-name")) {
				name = args[++i];
			}
			else if (arg.equals("-serviceMainClass")) {
				mainClass = args[++i];
			}

			else if (arg.equals("-version") || arg.equals("--version")) {
				System.out.println(Version.asString());
				return;
			}
			else if (arg.equals("-c")) {
				String fileName = args[++i];
				// The spec's directory becomes the component path only if no -cp came earlier,
				// e.g. "-c lib/X.comp" gives "lib/".
				String path = new File(fileName).getParent();
				if (cp.equals("") && path != null)
					cp = path;
				if (!cp.equals("") && !cp.endsWith(separator))
					cp += separator;
				try {
					FileReader specReader = new FileReader(fileName);
					ComponentParser cc = new
						ComponentParser(specReader);
					try {
						cc.parse();
					}
					finally {
						specReader.close();
					}
					name = cc.getComponentName();
					// This overrides an earlier -o. A -o given after -c still wins.
					output = cc.getComponentName()+".prc";
					if (cc.getMainClass() != null)
						mainClass = cc.getMainClass();
					// The loop re-reads args.length on each pass, so the appended "<class>.st"
					// names are compiled by the final branch in later iterations.
					args = concateClassesToArguments(args, cc);
					for (Iterator j=cc.getRequires().iterator();
							j.hasNext();) {
						ComponentParser.Requires r = 
							(ComponentParser.Requires) j.next();
						// Stored as "component:file", the same form that -requires values use.
						requires.add(r.getComponentName()+":"+r.getFileName());
					}
					produces = cc.getProduces();
					if (enableIDL())
						addFLIFmetaInfo(cc, metainfo);
				} 
				catch (IOException e) {
					throw new Error("Problem reading file "+fileName+": "+e);
				}
			}
			else {
				sourceFiles.add(args[i]);
				// The index is this file's position in sourceFiles, which matches the
				// "sourceFile.<i>" key written after the loop. A failed compile omits the class
				// but keeps its file in the list.
				ISerializableClass clazz = compile(cp+args[i],
												   sourceFiles.size()-1);
				if (clazz == null)
					System.err.println("*** Compilation failed for class "+
									   cp+args[i]);
				else
					classes.add(clazz);
			}
		} 
		if (enableLanguagePrefixes)
			metainfo.add(0,new MetaInfoItem("prefix","S"));
		for (int i=0;i<sourceFiles.size();++i)
			metainfo.add(
					new MetaInfoItem("sourceFile."+i, (String) sourceFiles.get(i)));
		processMethodAnnotations(classes, produces, metainfo, name);
		final ISerializableClass[] classesa = (ISerializableClass[]) 
			classes.toArray(new ISerializableClass[0]);
		
		if (op != null)
			output = op+File.separator+output;
		String name1 = new File(output).getName();
		// The base component is required implicitly unless it is already listed or the output
		// itself is ist.palcom.base.prc.
		if (!requires.contains("ist.palcom.base:ist.palcom.base.prc") && 
			!name1.equals("ist.palcom.base.prc"))
			requires.add("ist.palcom.base:ist.palcom.base.prc");
		for (int i=0;i<requires.size();++i)
			metainfo.add(new MetaInfoItem("requires", (String) requires.get(i)));
		for (int i=0;i<imps.size();++i)
			metainfo.add(new MetaInfoItem("import", (String) imps.get(i)));
		metainfo.add(new MetaInfoItem("compiler/compiled_file_name", name1));
		metainfo.add(new MetaInfoItem("compiler/version", Version.asString()));
		// Without a name, the output file name is used: "out/Foo.prc" yields "Foo".
		metainfo.add(new MetaInfoItem("name", stripSuffix(name != null 
				? name : name1, ".prc")));
		metainfo.add(new MetaInfoItem("compiler/compilation_time", 
				new Date().toString()));
		if (mainClass != null)
			metainfo.add(new MetaInfoItem("service.main_class", mainClass));
		
		final ISerializableMetaInfo[] metainfoa = (ISerializableMetaInfo[]) 
			metainfo.toArray(new ISerializableMetaInfo[0]);

		getDummyGenerator().setComponentName(name);
		
		try {
			OutputStream output2;
			// With -z the written file gets ".gz" appended. finish() flushes the gzip trailer
			// before the finally close.
			if (compress)
				output2 = new GZIPOutputStream(new FileOutputStream(output+".gz"));
			else
				output2 = new FileOutputStream(output);
			try {
				new Serializer(output2).serializeComponent(
						new ISerializableComponent() {
							public ISerializableMetaInfo[] getMetaInfo() {
								return metainfoa;
							}
							
							public ISerializableClass[] getClasses() {
								return classesa;
							}
						});
				if (compress) {
					GZIPOutputStream zos = ((GZIPOutputStream) output2);
					zos.finish();
					zos.close();
				}
			}
			finally {
				output2.close();
			}
			if (verbose) {
				System.out.println("DONE!");
				printMetaInfo(output, metainfoa, classesa);
			}
			// Runs only after the component was written; an IOException skips it.
			getDummyGenerator().generate();
		} 
		catch (IOException ex) {
			System.out.println(ex);
			ex.printStackTrace();
		}
	} 
	
	/**
	 * Only ASTMethod invokables that carry an annotation are used. Each one goes to the dummy
	 * generator, and with IDL enabled it also adds FLIF entries and appends to the shared Java
	 * buffers.
	 */
	private static void processSide(String clazzName, List metainfo, ISerializableSide side) {
		ISerializableInvokable[] invokables = side.getInvokables();
		for (int j=0;j<invokables.length;++j) {
			if (invokables[j] instanceof ASTMethod) {
				ASTMethod method = (ASTMethod) invokables[j];
				if (method.getAnnotation() != null) {
					ASTAnnotation annotation = method.getAnnotation();
					String methodName = method.getSignature();
					if (enableIDL()) {
						generateFLIFexportAnnotations(metainfo, annotation, clazzName, methodName);
						addJavaExportAnnotations(annotation, clazzName, methodName);
					}
					getDummyGenerator().addMember(annotation, clazzName, methodName);
				}
			}
		}

	}

	/**
	 * Both sides fill the shared buffers before finalizeJavaExportAnnotations writes and clears
	 * them. This order keeps each class's Java entries separate from the next class's.
	 */
	private static void processClass(ASTClass clazz, List metainfo, String name) {
		String clazzName = clazz.getName();
		getDummyGenerator().addClass(clazzName,clazz.getNameOfSuperclass(),
				clazz.getAnnotation());
		processSide(clazzName, metainfo, clazz.getInstanceSide());
		processSide(clazzName, metainfo, clazz.getClassSide());
		if (enableIDL()) 
			finalizeJavaExportAnnotations(metainfo,name, clazzName);
	}

	private static void processMethodAnnotations(List classes, Set produces, List metainfo, String name) {
		for (Iterator i=classes.iterator();i.hasNext();) {
			ASTClass clazz = (ASTClass) i.next();
			// Without all, only classes the spec exports are processed. With no -c, produces is
			// empty, so none are.
			if (!all && !produces.contains(clazz.getName()))
				continue;
			processClass(clazz, metainfo, name);
		}
	}

	/**
	 * The entries of the class being processed; emptied once its metainfo is written.
	 */
	private static StringBuffer javaMethodAnnotation = new StringBuffer(); 
	/**
	 * The constructor counterpart, filled by addJavaExportAnnotations and cleared by
	 * finalizeJavaExportAnnotations.
	 */
	private static StringBuffer javaConstructorAnnotation = new StringBuffer(); 
	
	/**
	 * Entries are joined by ";". A method "at:put:" returning Integer with parameters Integer and
	 * String gives "at,ist.palcom.base@Integer,ist.palcom.base@Integer|String,public,". A
	 * constructor entry starts with the class name and has no return type.
	 */
	private static void addJavaExportAnnotations(
			ASTAnnotation annotation,
			String clazzName, String methodName)  {
		StringBuffer annotationBuffer;    
		String name;
		if (annotation.isConstructor()) {
			annotationBuffer = javaConstructorAnnotation;
			name = clazzName;
		}
		else {
			annotationBuffer = Main.javaMethodAnnotation;
			name = smalltalkMethodName2javaMethodName(methodName)+","+
				   new JavaNameFilter(true).filter(annotation.getReturnType());
		}
		if (annotationBuffer.length() > 0)
			annotationBuffer.append(";");
		annotationBuffer.append(name);
		annotationBuffer.append(',');
		annotationBuffer.append(makeParameterTypesAnnotation(annotation.getParameterTypes(),
				"|", new JavaNameFilter(true)));
		annotationBuffer.append(",public,");
	}
	/**
	 * Keeps the text before the first colon: "at:put:" gives "at", and a unary "size" stays
	 * "size".
	 */
	private static String smalltalkMethodName2javaMethodName(String smalltalkName) {
		return smalltalkName.split(":")[0];
	}
	
	/**
	 * Writes keys such as "java.<name>:<class>.methods". The fields and classes values are always
	 * empty.
	 */
	private static void finalizeJavaExportAnnotations(List metainfo, String name, String clazzName) {
		String prefix = "java."+name+":"+clazzName+"."; 
		metainfo.add(new MetaInfoItem(prefix+"fields", ""));
		metainfo.add(new MetaInfoItem(prefix+"classes", ""));
		metainfo.add(new MetaInfoItem(prefix+"methods", javaMethodAnnotation.toString()));
		metainfo.add(new MetaInfoItem(prefix+"constructors", javaConstructorAnnotation.toString()));
		javaMethodAnnotation.setLength(0);
		javaConstructorAnnotation.setLength(0);
	}
	
	/**
	 * For class C and method "at:put:", this adds "flif.export.classes.C.method"="at:put:" plus
	 * isConstructor and parameterTypes under "flif.export.classes.C.method.at:put:.". A returnType
	 * is added only for non-constructors. Types here only get ':' mapped to '@'; Integer is not
	 * remapped.
	 */
	private static void generateFLIFexportAnnotations(List metainfo, 
				ASTAnnotation annotation, 
				String clazzName, String methodName) {
		String prefix = "flif.export.classes."+clazzName+".";
		metainfo.add(new MetaInfoItem(prefix+"method", methodName));
		prefix = prefix+"method."+methodName+".";
		boolean isConstructor = annotation.isConstructor();
		metainfo.add(new MetaInfoItem(prefix+"isConstructor",
					((Boolean) isConstructor).toString()));
		metainfo.add(new MetaInfoItem(prefix+"parameterTypes", 
				makeParameterTypesAnnotation(annotation.getParameterTypes(),
						"|", new JavaNameFilter(false))));
		if (!isConstructor)
			metainfo.add(new MetaInfoItem(prefix+"returnType",
						annotation.getReturnType()));
	}

	interface Filter {
		public String filter(String s);
	}
	
	private static class IdentityFilter implements Filter {
		public String filter(String s) {
			return s;
		}
	}
	
	private static class JavaNameFilter implements Filter {
		private boolean mapInteger;

		public JavaNameFilter(boolean mapInteger) {
			this.mapInteger = mapInteger;
		}
		
		/**
		 * Every ':' becomes '@', e.g. "ist.palcom.base:String" gives "ist.palcom.base@String".
		 * With mapInteger, a bare "Integer" gives "ist.palcom.base@Integer".
		 */
		public String filter(String s) {
			if (mapInteger && s.equals("Integer"))
				return "ist.palcom.base@Integer";
			else return s.replace(':','@');
		}
	}
	
	/**
	 * All but the last type are followed by the separator, and the last is appended alone.
	 * ["A","B","C"] with "|" gives "A|B|C", and an empty list gives "".
	 */
	private static String makeParameterTypesAnnotation(List parameterTypes, String
			separator, Filter filter)  {
		StringBuffer parameterTypeAnnotation = new StringBuffer();
		int j=0;
		while (j<parameterTypes.size()-1) {
			String parameterType = filter.filter((String) parameterTypes.get(j++));
			parameterTypeAnnotation.append(parameterType);
			parameterTypeAnnotation.append(separator);
		}
		if (j<parameterTypes.size()) {
			String parameterType = filter.filter((String) parameterTypes.get(j));
			parameterTypeAnnotation.append(parameterType);
		}
		return parameterTypeAnnotation.toString();
	}
	
	/**
	 * Adds nothing when the spec has no import or export. Otherwise it writes the "flif.activate"
	 * marker and then one entry per import and per export, in HashSet iteration order.
	 */
	private static void addFLIFmetaInfo(ComponentParser cc, List metainfo) {
		Set produces = cc.getProduces();
		Set consumes = cc.getConsumes();
		if (consumes.size() == 0 && produces.size() == 0)
			return;
		metainfo.add(new MetaInfoItem("flif.activate","please"));
		for (Iterator i=consumes.iterator();i.hasNext();)
			metainfo.add(new MetaInfoItem("flif.import",
					(String) i.next()));
		for (Iterator i=produces.iterator();i.hasNext();)
			metainfo.add(new MetaInfoItem("flif.export",
					(String) i.next()));
	}
	
	/**
	 * The appended file names follow the HashSet's iteration order, not the order of lines in the
	 * spec.
	 */
	private static String[] concateClassesToArguments(String[] args, ComponentParser cc) {
		Set classes = cc.getClasses();
		String[] args2 = new String[args.length+classes.size()];
		for (int j=0;j<args.length;++j)
			args2[j] = args[j];
		Iterator i = classes.iterator();
		for (int j=args.length;j<args2.length;++j)
			args2[j] = (String) (i.next())+".st";
		return args2;
	}

	private static void printMetaInfo(String output, ISerializableMetaInfo[] metainfoa,
			ISerializableClass[] classesa) {
		System.out.println("Output file [not stored in component]: "+output);
		System.out.println("Meta info: ");
		for (int j=0;j<metainfoa.length;++j) {
			System.out.println("  ("+metainfoa[j].getKey()+","+
					metainfoa[j].getValue()+") ");
		} 			
		System.out.println();
		System.out.println("Provided classes [intrinsic]: ");
		for (int j=0;j<classesa.length;++j) {
			System.out.println("  "+classesa[j].getName());
		} 			
		System.out.println();
	
	}

	/**
	 * Parses a single class definition, tags it with the file number and compiles its methods. Any
	 * exception is printed and turned into null, which main reports as a failed compilation. The
	 * input stream is closed in every case.
	 */
	public static ISerializableClass compile(String filename,int fileNameNumber) {
		try {
			FileInputStream input = new FileInputStream(filename);
			try {
				SourcecodeLexer scanner = new SourcecodeLexer(input);
				SourcecodeParser parser = new SourcecodeParser(scanner);
				ASTClass scl = parser.classdef();
				scl.setFileNameNumber(fileNameNumber);
				scl.compileMethods();
				return scl;
			}
			finally {
				input.close();
			}
		}
		catch (Exception e) {
			System.out.println(e);
			e.printStackTrace();
			return null;
		}
	}
}
