/*
 * Reads a Palcom component file, plain or gzip-compressed, rebuilds it as a tree of printable
 * objects and writes it to standard output as assembler-style text. main parses options into
 * nocode and ignoreprefix, then dissassemble opens the file and hands the stream to Dissambler,
 * whose factory overrides build PComponent, PClass, PSide, PMethod and the literal classes.
 * Printing walks that tree top-down through one shared Printer, and each nested print raises and
 * lowers its indent in matched pairs. The shared languagePrefix is set by PComponent.print from
 * the prefix meta-info before any class prints, so later method and symbol printing can strip it.
 */
package ist.palcom.disassembler;

import ist.palcom.bytecode.Bytecodes;
import ist.palcom.bytecode.Deserializer;
import ist.palcom.bytecode.ISerializableArray;
import ist.palcom.bytecode.ISerializableClass;
import ist.palcom.bytecode.ISerializableComponent;
import ist.palcom.bytecode.ISerializableHashMap;
import ist.palcom.bytecode.ISerializableInteger;
import ist.palcom.bytecode.ISerializableInvokable;
import ist.palcom.bytecode.ISerializableLiteral;
import ist.palcom.bytecode.ISerializableMetaInfo;
import ist.palcom.bytecode.ISerializableMethod;
import ist.palcom.bytecode.ISerializablePrimitive;
import ist.palcom.bytecode.ISerializableReal;
import ist.palcom.bytecode.ISerializableSide;
import ist.palcom.bytecode.ISerializableString;
import ist.palcom.bytecode.ISerializableSymbol;
import ist.palcom.bytecode.MetaInfoItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

public class Main {
	/**
	 * Set by --nocode or -c; when true each method prints only its header line ending in ";",
	 * skipping locals, literals and bytecodes.
	 */
	public boolean nocode = false;
	public static final String RAW_SIGNATURE_PREFIX = "@";
	/**
	 * Empty until PComponent.print reads a prefix meta-info entry; while empty, startsWith always
	 * matches and removePrefixIfAny returns signatures unchanged.
	 */
	public String languagePrefix = "";
	/**
	 * Static so the inner PComponent can read the --ignoreprefix setting; when set, languagePrefix
	 * is never assigned.
	 */
	private static boolean ignoreprefix = false;
	
	private String removePrefixIfAny(String signature) {
		if (signature.startsWith(languagePrefix)) {
			return signature.substring(languagePrefix.length());
		} else {
			return RAW_SIGNATURE_PREFIX + signature;
		}
	}
	
	/**
	 * Thin wrapper over a PrintStream with a running indent; indent() only emits spaces, so
	 * callers call it themselves at the start of each line.
	 */
	public class Printer {
		PrintStream out;
		int indent_level;
		public Printer(PrintStream out) {
			this.out = out;
			indent_level = 0;
		}
		public void increment(int n) {
			indent_level += n;
		}
		public void decrement(int n) {
			indent_level -= n;
		}
		public void indent() {
			for(int i = 0; i < indent_level; i++) out.print(" ");
		}
		public void print(String s) {
			out.print(s);
		}
		public void print(int i) {
			out.print(i);
		}
		/**
		 * Reals are written with a leading "&": 2.5 prints as "&2.5", while print(int) writes
		 * integers bare.
		 */
		public void print(double r) {
			out.print("&" + r);
		}
		public void newline() {
			out.println();
		}
	}
	
	
	

		public class PComponent implements ISerializableComponent {
			ISerializableMetaInfo[] meta_info;
			ISerializableClass[] classes;
			/**
			 * Prints every meta-info entry, then every class. A prefix entry first either emits a
			 * .prefix directive and stores its value in languagePrefix, or under --ignoreprefix
			 * prints "; " on the same line ahead of its .metainfo text. Storing the prefix here,
			 * before the class loop, is what lets the later method and symbol printers strip it.
			 */
			public void print(Printer p) {
				for(int i = 0; i < meta_info.length; i++) {
					if(meta_info[i].getKey().equals("prefix")) {
						if(ignoreprefix) {
							p.print("; ");
						} else {
							languagePrefix = meta_info[i].getValue();
							p.print(".prefix #\"" + languagePrefix +"\"");
							p.newline();
						}
					}
					p.print(".metainfo ");
					p.print("#\"" + meta_info[i].getKey() + "\" #\"" + meta_info[i].getValue() + "\"");
					p.newline();
				}
				// The cast holds for classes built by Dissambler.createClass, which returns
				// PClass.
				for(int i = 0; i < classes.length; i++) {
					((PClass)classes[i]).print(p);
					p.newline();
				}
			}
			public PComponent(ISerializableMetaInfo[] meta_info, ISerializableClass[] classes) {
				this.meta_info = meta_info;
				this.classes = classes;
			}
			
			public ISerializableMetaInfo[] getMetaInfo() {
				return meta_info;
			}
			
			public ISerializableClass[] getClasses() {
				return classes;
			}
		}
	

		public class PClass implements ISerializableClass {
			String name;
			String nameOfSuperclass;
			PSide instanceSide;
			PSide classSide;
			
			public PClass(String name, String nameOfSuperclass, ISerializableSide instanceSide, ISerializableSide classSide) {
				this.name = name;
				this.nameOfSuperclass = nameOfSuperclass;
				this.instanceSide = (PSide)instanceSide;
				this.classSide = (PSide)classSide;
			}
			
			
			/**
			 * Writes a banner, the .class and .super lines, then both sides; each side prints its
			 * own braces and body, and the caller's newline after this call ends the class side.
			 */
			public void print(Printer p) {
				p.print("\n;------------- Class: " + name + "-------------\n\n");
				p.print(".class "); p.print(name); p.newline();
				p.indent();
				p.print(".super "); p.print(nameOfSuperclass); p.newline();
				p.indent();
				p.print(".instance_side"); p.newline();
				instanceSide.print(p); p.newline();
				p.indent();
				p.print(".class_side"); p.newline();
				classSide.print(p); 
			}

			public String getName() {
				return name;
			}

			public String getNameOfSuperclass() {
				return nameOfSuperclass;
			}

			public ISerializableSide getClassSide() {
				return classSide;
			}

			public ISerializableSide getInstanceSide() {
				return instanceSide;
			}
		}

		public class PSide implements ISerializableSide {
			String[] fields;
			ISerializableMetaInfo[] meta_info;
			ISerializableInvokable[] invokables;
			
			public PSide(String[] fields, ISerializableInvokable[] invokables, ISerializableMetaInfo[] meta_info) {
				this.fields = fields;
				this.invokables = invokables;
				this.meta_info = meta_info;
			}

			/**
			 * Wraps the side in braces and raises the indent by 3 for the body: side meta-info,
			 * then one .field line per field, then each invokable. The decrement before the
			 * closing brace must stay paired with this increment or every later line shifts.
			 */
			public void print(Printer p) {
				p.print("{"); p.newline();
				p.increment(3);
				for(ISerializableMetaInfo m : meta_info) {
					p.indent();
					p.print(".metainfo ");
					p.print("#\"" + m.getKey() + "\" #\"" + m.getValue() + "\"");
					p.newline();
				}
				for(int i = 0; i < fields.length; i++) {
					p.indent();
					p.print(".field ");
					p.print(fields[i]);
					p.newline();
				}
				// Invokables come from Dissambler as PMethod or PPrimitive, both PInvokable
				// subclasses, so the cast holds.
				for(int i = 0; i < invokables.length; i++) {
					p.indent();
					((PInvokable)invokables[i]).print(p);
					p.newline();
				}
				p.decrement(3);
				p.indent();
				p.print("}");
			}

			public String[] getFields() {
				return fields;
			}

			public ISerializableInvokable[] getInvokables() {
				return invokables;
			}

			public ISerializableMetaInfo[] getMetaInfo() {
				return meta_info;
			}
			
		}

		/**
		 * Literals print three ways: print writes a standalone definition (only methods and
		 * primitives write anything), print_as_argument writes the operand form used in bytecode
		 * listings, and print_as_prefixed_argument writes that form with the prefix handled by
		 * removePrefixIfAny.
		 */
		public abstract class PLiteral implements ISerializableLiteral {
			public abstract void print(Printer p);
			public abstract void print_as_argument(Printer p);
			public abstract void print_as_prefixed_argument(Printer p);
		}

		public abstract class PInvokable extends PLiteral implements ISerializableInvokable {
			public abstract void print(Printer p);
		}

		public class PPrimitive extends PInvokable implements ISerializablePrimitive {
			String signature;
			public PPrimitive(String signature) {
				this.signature = signature;
			}
			
			public void print(Printer p) {
				p.print(".primitive #\"");
				p.print(signature);
				p.print("\"");
			}

			/**
			 * Primitives have no operand form, so nothing is written if one is referenced from
			 * bytecode.
			 */
			public void print_as_argument(Printer p) {
			}
			public void print_as_prefixed_argument(Printer p) {
			}
						
			public String getSignature() {
				return signature;
			}
		}

		public class PMethod extends PInvokable implements ISerializableMethod {
			int numberOfLocals;
			int maximumExpressionStackSize;
			ISerializableMetaInfo[] meta_info;
			ISerializableLiteral[] literals;
			byte[] bytecodes;
			String signature;
			/**
			 * True for block methods, whose signatures print verbatim instead of through
			 * removePrefixIfAny.
			 */
			boolean block_method;

			public PMethod(String signature, int numberOfLocals, int maximumExpressionStackSize, ISerializableLiteral[] literals, byte[] bytecodes, ISerializableMetaInfo[] meta_info, boolean block_method) {
				this.numberOfLocals = numberOfLocals;
				this.maximumExpressionStackSize = maximumExpressionStackSize;
				this.literals = literals;
				this.bytecodes = bytecodes;
				this.signature = signature;
				this.meta_info = meta_info;
				this.block_method = block_method;
			}

			/**
			 * The cast holds for literals built by Dissambler's literal factories, each of which
			 * returns a PLiteral subclass.
			 */
			public PLiteral get_literal(int index) {
				return (PLiteral)literals[index];
			}

			/**
			 * Walks the bytecode array one instruction at a time, printing "L" plus the
			 * zero-padded offset, the mnemonic from Bytecodes and any operands, then steps forward
			 * by Bytecodes.get_bytecode_length for that opcode. The switch only decides how
			 * operands are shown; unlisted opcodes print their name alone.
			 */
			public void print_bytecodes(Printer p) {
				int i = 0;
				NumberFormat format = NumberFormat.getInstance();
				// Four-digit labels without grouping, so offset 12 prints as L0012 and 1234 as
				// L1234 rather than 1,234.
				format.setMinimumIntegerDigits(4);
				format.setGroupingUsed(false);
				while(i < bytecodes.length) {
					byte code = bytecodes[i];
					p.print("L");
					p.print(format.format(i));
					p.print(": ");
					p.print(Bytecodes.bytecodes[code].name);
					switch(code) {
					case 2 :
					case 3 :
					case 9 :
					case 10 :
						// These opcodes carry two operand bytes: the first is shown unsigned, the
						// second as a signed byte.
						int i1 = bytecodes[i + 1];
						// A byte of -3 becomes 128 + (-3 & 127) = 128 + 125 = 253, its unsigned
						// value.
						if(i1 < 0) {
							i1 = 128 + (i1 & (128 - 1)); // Make unsigned
						}
						byte i2 = bytecodes[i + 2];
						p.print(" " + i1 + " " + i2);
						break;
					case 4 :
					case 5 :
					case 6 :
					case 7 :
					case 11 :	
					case 12 :
					case 13 :
					case 19 :						
						// One unsigned byte indexes the method's literals, so indices 0 to 255 are
						// reachable; opcodes 12 and 13 print the literal in prefixed form, the
						// rest in plain argument form.
						int index = bytecodes[i + 1];
						if(index < 0) {
							index = 128 + (index & (128 - 1)); // Make unsigned
						}
						PLiteral literal = get_literal(index);
						p.print(" ");
						if(code == 12 || code == 13) {
							literal.print_as_prefixed_argument(p);
						} else {
							literal.print_as_argument(p);
						}
						break;				
					// Jump operands: the low byte is masked to 0..255 while the high byte keeps
					// its sign, so bytes 0xFE, 0xFF give 254 + (-1 << 8) = -2 and the label points
					// two bytes before this instruction.
					case 16 :
					case 17 :
					case 20 :
					case 21 :
						// 16-bit little-endian signed offset relative to this instruction
						int offset = (bytecodes[i + 1] & 0xFF) + (bytecodes[i + 2] << 8);
						p.print(" L");
						p.print(format.format(i + offset));
						p.print(" ; offset ");
						p.print(offset);
						break; 
					}
					p.newline();
					// Indent after the newline so the next instruction lines up with the first,
					// which the caller indented.
					p.indent();
										
					i += Bytecodes.get_bytecode_length(code);
				}
			}
			
			/**
			 * With nocode the header ends in ";" and nothing follows; otherwise the body is braced
			 * with indent raised by 3, listing meta-info, .locals, .maxstacksize, literal
			 * definitions and the bytecode listing.
			 */
			public void print(Printer p) {
				p.indent();
				p.print(".method #\"");
				if(block_method) {
					p.print(signature);
				} else {
					p.print(removePrefixIfAny(signature));
				}
				p.print("\"");
				if(nocode) {
					p.print(";");
				} else {
					p.newline();
					p.indent();
					p.print("{");
					p.increment(3);
					p.newline();

					for(ISerializableMetaInfo m : meta_info) {
						p.indent();
						p.print(".metainfo ");
						p.print("#\"" + m.getKey() + "\" #\"" + m.getValue() + "\"");
						p.newline();
					}				

					p.indent();
					p.print(".locals ");
					p.print(numberOfLocals);
					p.newline();
					p.indent();
					p.print(".maxstacksize ");
					p.print(maximumExpressionStackSize);
					p.newline();
				
					// Only literals whose print writes something appear here, which means nested
					// methods and primitives; integers, reals, symbols, strings and arrays show up
					// only as bytecode operands.
					for(int i = 0; i < literals.length; i++)
						get_literal(i).print(p);

					p.indent();
					print_bytecodes(p);
					p.newline();
					p.decrement(3);
					p.indent();
					p.print("}"); p.newline();
				}
			}

			/**
			 * The plain operand form prints the signature verbatim; print_as_prefixed_argument
			 * below strips or marks it instead.
			 */
			public void print_as_argument(Printer p) {
				p.print("#\"");
				p.print(signature);
				p.print("\"");
			}
			
			public void print_as_prefixed_argument(Printer p) {
				p.print("#\"");
				p.print(removePrefixIfAny(signature));
				p.print("\"");
			}

			public int getNumberOfLocals() {
				return numberOfLocals;
			}

			public int getMaximumExpressionStackSize() {
				return maximumExpressionStackSize;
			}

			public ISerializableLiteral[] getLiterals() {
				return literals;
			}

			public ISerializableMetaInfo[] getMetaInfo() {
				return meta_info;
			}

			public byte[] getBytecodes() {
				return bytecodes;
			}
			
			/**
			 * No line information is kept, so this returns one -1 per bytecode byte; an empty
			 * bytecode array gives an empty result.
			 */
			public int[] getLineNumbers() {
				int[] line_numbers = new int[bytecodes.length];
				for(int i = 0; i < line_numbers.length; i++) {
					line_numbers[i] = -1;
				}
				return line_numbers;
			}
			
			public String getSignature() {
				return signature;
			}
		}
		
		public class PInteger extends PLiteral implements ISerializableInteger {
			int value;
			public PInteger(int value) {
				this.value = value;
			}
			public void print(Printer p) { }
			
			public void print_as_argument(Printer p) {
				p.print(value);
			}
			
			public void print_as_prefixed_argument(Printer p) {
				print_as_argument(p);
			}

			public int getValue() {
				return value;
			}
		}
		
		public class PReal extends PLiteral implements ISerializableReal {
			double value;
			public PReal(double value) {
				this.value = value;
			}
			public void print(Printer p) { }

			public void print_as_argument(Printer p) {
				p.print(value);
			}
			
			public void print_as_prefixed_argument(Printer p) {
				print_as_argument(p);
			}

			public double getValue() {
				return value;
			}

		}
		
		public class PSymbol extends PLiteral implements ISerializableSymbol {
			String value;
			public PSymbol(String value) {
				this.value = value;
			}

			public void print(Printer p) { }

			public void print_as_argument(Printer p) {
				p.print("#\"");
				p.print(value);
				p.print("\"");
			}

			public void print_as_prefixed_argument(Printer p) {
				p.print("#\"");
				p.print(removePrefixIfAny(value));
				p.print("\"");
			}

			public String getValue() {
				return value;
			}
			
		}

		/**
		 * Elements are held as PLiteral so each can print itself as a nested operand.
		 */
		public class PArray extends PLiteral implements ISerializableArray {
			protected List<PLiteral> list;
			public PArray(ISerializableLiteral[] literals) {
				list = new ArrayList<PLiteral>(literals.length);
				for(int i = 0; i < literals.length; i++) 
					list.add((PLiteral)literals[i]);
			}

			public void print(Printer p) { }

			/**
			 * Prints elements space-separated in parentheses with no trailing space: two integers
			 * 1 and 2 give "(1 2)", an empty array "()"; nested arrays recurse through this
			 * method.
			 */
			public void print_as_argument(Printer p) {
				p.print("(");
				for(int i = 0; i < list.size()-1; i++) {
					list.get(i).print_as_argument(p);
					p.print(" ");
				}
				if(list.size() > 0) {
					list.get(list.size()-1).print_as_argument(p);
				}
				p.print(")");
			}
			public void print_as_prefixed_argument(Printer p) {
				print_as_argument(p);
			}

			public List<? extends ISerializableLiteral> getList() {
				return this.list;
			}
		}

		public class PString extends PLiteral implements ISerializableString {
			String value;

			public PString(String value) {
				this.value = value;
			}

			public void print(Printer p) { }

			/**
			 * The regex matches each double quote and the replacement writes backslash-quote, so
			 * the value a"b prints as "a\"b".
			 */
			public void print_as_argument(Printer p) {
				p.print("\"" + value.replaceAll("\\\"","\\\\\"") + "\""); // Only quotes are escaped; backslashes inside the string are not
			}
			
			public void print_as_prefixed_argument(Printer p) {
				print_as_argument(p);
			}

			public String getValue() {
				return value;
			}
		}

		/**
		 * Overrides each Deserializer factory to return this file's printable classes; meta-info
		 * alone uses MetaInfoItem, which is read only through getKey and getValue and never cast.
		 */
		public class Dissambler extends Deserializer {
			public Dissambler(InputStream i) {
				super(i);
			}

			public ISerializableComponent createComponent(ISerializableMetaInfo[] meta_info, ISerializableClass[] classes) {
				return new PComponent(meta_info, classes);
			}

			public ISerializableMetaInfo createMetaInfo(String key, String value) {
				return new MetaInfoItem(key, value);
			}

			public ISerializableClass createClass(String name, String nameOfSuperclass, ISerializableSide instanceSide, ISerializableSide classSide) {
				return new PClass(name, nameOfSuperclass, instanceSide, classSide);
			}

			public ISerializableSide createSide(String[] fields, ISerializableInvokable[] invokables, ISerializableMetaInfo[] meta_info) {
				return new PSide(fields,invokables,meta_info);
			}
			
			public ISerializablePrimitive createPrimitive(String signature) {
				return new PPrimitive(signature);
			}

			public ISerializableMethod createMethod(String signature, int numberOfLocals, int maximumExpressionStackSize, ISerializableLiteral[] literals, byte[] bytecodes, ISerializableMetaInfo[] meta_info, boolean block_method) {
				return new PMethod(signature,numberOfLocals,maximumExpressionStackSize, literals,bytecodes,meta_info,block_method);
			}
			
			public ISerializableInteger createInteger(int value) {
				return new PInteger(value);
			}

			public ISerializableReal createReal(double value) {
				return new PReal(value);
			}

			public ISerializableSymbol createSymbol(String value) {
				return new PSymbol(value);
			}

			public ISerializableString createString(String value) {
				return new PString(value);
			}
			
			public ISerializableArray createArray(ISerializableLiteral[] literals) {
				return new PArray(literals);
			}
			
			public ISerializableHashMap createHashMap(ISerializableLiteral[] literals) {
				return new PHashMap(literals);
			}

		}

	public class PHashMap extends PArray implements ISerializableHashMap {
		public PHashMap(ISerializableLiteral[] literals) {
			super(literals);
		}

		/**
		 * Reads the flat list as alternating key, value pairs: [a, 1, b, 2] prints as {a := 1 b :=
		 * 2}, with a space only between pairs, and an empty map prints {}.
		 */
		public void print_as_argument(Printer p) {
			p.print("{");
			for(int i = 0; i < list.size(); i += 2) {
				list.get(i).print_as_argument(p);
				p.print(" := ");
			    list.get(i+1).print_as_argument(p);
				if(i < list.size() - 2) p.print(" ");
			}
			p.print("}");
		}
	}

	/**
	 * Tries the path as given, then with ".gz" appended; if neither exists the
	 * FileNotFoundException reaches the catch, whose usage call ends the process. The first three
	 * bytes are read through a throwaway stream to choose plain or gzip input, then the file is
	 * reopened from the start.
	 */
	public void dissassemble(String prc_file) {
		try {
			InputStream in_stream = null;
			String name = null;
			File file = new File(prc_file);
			if(file.exists()) {
				name = prc_file;
			} else {
				file = new File(prc_file + ".gz"); 
				if(file.exists()) {
					name = prc_file + ".gz";
				} else {
					throw new FileNotFoundException(prc_file);
				}
			}
			file = new File(name);

			// Detect gzip by its magic header bytes
			InputStream inStream = new FileInputStream(file);
			int magic1 = 31;
			int magic2 = 139;
			int magic3 = 8;
			int b1 = inStream.read();
			int b2 = inStream.read();
			int b3 = inStream.read();
			inStream.close();
			// 31 and 139 are the gzip ID bytes and 8 its deflate method code; a file shorter than
			// three bytes gets -1 from read and is taken as uncompressed.
			if(b1 == magic1 && b2 == magic2 && b3 == magic3) {
				in_stream = new GZIPInputStream(new FileInputStream(name));
			} else {
				in_stream = new FileInputStream(file);
			}

			// The whole component is deserialized and the stream closed before printing, which
			// only walks the built tree.
			PComponent component = (PComponent) (new Dissambler(in_stream)).deserializeComponent();
			in_stream.close();
			component.print(new Printer(System.out));
		} catch(IOException e) {
			usage(e.toString());
		}
		return;
	}

	/**
	 * Each argument starting with "-" counts toward opts_init. Long options match whole, while a
	 * single-dash argument is read letter by letter, so "-hc" acts as -h then -c. Only --version
	 * returns early; every usage call exits the process.
	 */
	public static void main(String[] args) {
		Main dr = new Main();
		int opts_init = 0;
		for (int i = 0; i < args.length; i++) {
			if (!args[i].startsWith("-")) {
				continue;
			} 
			opts_init++;
			if (args[i].startsWith("--")) {
				if (args[i].equals("--help")) {
					usage(null);
				} else if (args[i].equals("--nocode")) {
					dr.nocode = true;
				} else if (args[i].equals("--version")) {
					System.err.println(Version.asString());
					return;
				} else if (args[i].equals("--ignoreprefix")) {
					ignoreprefix = true;
				} else {
					usage("Illegal option: " + args[i]);
				}
			} else {
				// Copies the letters after the dash; a bare "-" yields none and counts as an
				// option that does nothing.
				char [] chars = new char [args[i].length() - 1];
				args[i].getChars(1, args[i].length(), chars, 0);
				for (int j = 0; j < chars.length; j++) {
					switch (chars[j]) {
						case 'h':
							usage(null);
							break;
						case 'c':
							dr.nocode = true;
							break;
						default:
							usage("Illegal option: -" + chars[j]);
							break;
					}
				}
			}
		}
		// Exactly one non-option argument is required, read at index opts_init, which is its
		// position when all options come first.
		if ((args.length - opts_init) != 1) {
			usage("Missing component file (.prc) argument");
		} else {
			dr.dissassemble(args[opts_init]);
			return;
		}
	}
			
	/**
	 * Prints the banner, any error and the option list to standard error, then calls
	 * System.exit(0), so it never returns, even on errors.
	 */
	public static void usage(String error) {
		System.err.println("pal-dis: Palcom component disassembler.");
		if (error != null) {
			System.err.println("\n*** error: " + error + "\n");
		}
		System.err.println("Usage: pal-dis[.bat] <options> <palcom component file>");
		System.err.println("  Options:");
		System.err.println("    --help");
		System.err.println("     -h       Display usage information");
		System.err.println("    --version Display pal-dis version");
		System.err.println("    --nocode");
		System.err.println("     -c       Do not print bytecodes of method bodies");
		System.err.println("    --ignoreprefix");
		System.err.println("              Ignore prefix meta information");
		System.exit(0);
	}
}
