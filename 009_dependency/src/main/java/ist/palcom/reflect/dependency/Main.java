/*
 * Reads a PalCom component file, follows its "requires" meta-info entries transitively, and prints
 * the file path of every component reached. main parses the options into the static fields, splits
 * the component path into paths, then calls process, which goes through find, open and load and
 * recurses on each requirement. The shared components map records what is already loaded, so each
 * component is read once. Dissambler builds only Component and MetaInfo objects and returns null
 * for everything else, so only metadata is kept. paths must be set before process runs, because
 * find reads it.
 */
package ist.palcom.reflect.dependency;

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

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class Main {
	
	/**
	 * Keyed by each component's own "name" value with .prc/.pra removed; it doubles as the visited
	 * set, and as a HashMap it prints in no fixed order.
	 */
	public static Map<String, Component> components = new HashMap<String, Component>();
	public static String path;
	public static List<String> paths;
	public static boolean linebreaks = false;
	
	public static void usage(String error) {
		System.err.println("pal-dep: Palcom component dependency analyzer.");
		if (error != null) {
			System.err.println("\n*** error: " + error + "\n");
		}
		System.err.println("Usage: pal-dep <options> <palcom component (.prc) file>");
		System.err.println("  Options:");
		System.err.println("    --linebreaks");
		System.err.println("     -l");
		System.err.println("              Output on separate lines");
		System.err.println("     -cp path");
		System.err.println("              specify component path");
		System.err.println("    --version");
		System.err.println("              Display pal-dep version");
		System.err.println("    --help");
		System.err.println("     -h       Display usage information");
		// The exit status is 0 whether or not an error message was given.
		System.exit(0);
	}
	
	public static class Component implements ISerializableComponent {
		
		private ISerializableMetaInfo[] metainfo;
		private List<MetaInfo> info;
		private String name;
		private String path;
		private List<String> requires;
		
		public Component(ISerializableMetaInfo[] metainfo) {
			this.metainfo = metainfo;
			this.info = new LinkedList<MetaInfo>();
			for (int i=0; i<metainfo.length; i++) {
				this.info.add((MetaInfo)metainfo[i]);
			}
			// Uses the first "name" entry; a component with none makes next() throw
			// NoSuchElementException.
			this.name = Main.strip(this.lookup("name").iterator().next());
			this.requires = this.lookup("requires");
		}
		
		/**
		 * Collects the value of every entry whose key matches, in meta-info order; returns an
		 * empty list when none match.
		 */
		public List<String> lookup(String key) {
			List list = new LinkedList();
			Iterator iterator = info.iterator();
			while (iterator.hasNext()) {
				MetaInfo info = (MetaInfo)iterator.next();
				if (info.getKey().equals(key)) {
					list.add(info.getValue());
				}
			}
			return list;
		}
		
		public String getName() {
			return name;
		}
		
		public List<String> getRequires() {
			return requires;
		}
		
		public String getPath() {
			return path;
		}
		
		public void setPath(String path) {
			this.path = path;
		}
		
		/**
		 * Classes are not kept, since Dissambler builds none.
		 */
		public ISerializableClass[] getClasses() {
			return null;
		}
		
		public ISerializableMetaInfo[] getMetaInfo() {
			return metainfo;
		}
		
		public String toString() {
			StringBuffer buffer = new StringBuffer();
			buffer.append("component{");
			for (int i=0; i<metainfo.length; i++) {
				buffer.append(metainfo[i]);
			}
			buffer.append("}");
			return buffer.toString();
		}
	}
	
	public static class MetaInfo implements ISerializableMetaInfo {
		private String key;
		private String value;
		public MetaInfo(String key, String value) {
			this.key = key;
			this.value = value;
		}
		public String getKey() {
			return key;
		}
		public String getValue() {
			return value;
		}
		public String toString() {
			return "(" + key + ", " + "\"" + value + "\")";
		}
	}
	
	/**
	 * Returns null for every element except components and meta-info, so the deserialized
	 * component carries only its metadata.
	 */
	public static class Dissambler extends Deserializer {
		public Dissambler(InputStream stream) {
			super(stream);
		}
		public ISerializableArray createArray(ISerializableLiteral[] literals) {
			return null;
		}
		public ISerializableClass createClass(String name, String source, ISerializableSide side, ISerializableSide otherSide) {
			return null;
		}
		public ISerializableComponent createComponent(ISerializableMetaInfo[] infos, ISerializableClass[] classes) {
			return new Component(infos);
		}
		public ISerializableHashMap createHashMap(ISerializableLiteral[] literals) {
			return null;
		}
		public ISerializableInteger createInteger(int value) {
			return null;
		}
		public ISerializableMetaInfo createMetaInfo(String key, String value) {
			return new MetaInfo(key, value);
		}
		public ISerializableMethod createMethod(String name, int argCount, int localCount, ISerializableLiteral[] literals, byte[] code, ISerializableMetaInfo[] infos, boolean pub) {
			return null;
		}
		public ISerializablePrimitive createPrimitive(String name) {
			return null;
		}
		public ISerializableReal createReal(double value) {
			return null;
		}
		public ISerializableSide createSide(String[] names, ISerializableInvokable[] invokables, ISerializableMetaInfo[] infos) {
			return null;
		}
		public ISerializableString createString(String value) {
			return null;
		}
		public ISerializableSymbol createSymbol(String name) {
			return null;
		}
	}
	
	public static Component load(InputStream stream) {
		return (Component)new Dissambler(stream).deserializeComponent();
	}
	
	/**
	 * Tries location as given, then each paths entry joined with "/"; the first file that opens
	 * wins, and the stream is closed even if load throws. The stored path names the real file,
	 * adding ".gz" when only the compressed one exists; if nothing opens, the Exception message is
	 * location.
	 */
	public static Component find(String location) throws Exception {
		InputStream stream = open(location);
		if (stream != null) {
			Component component;
			try {
				component = load(stream);
			} finally {
				stream.close();
			}
			component.setPath(new File(location).exists() ? location : location + ".gz");
			return component;
		}
		Iterator iterator = paths.iterator();
		while (iterator.hasNext()) {
			String path = (String)iterator.next() + "/" + location;
			stream = open(path);
			if (stream != null) {
				Component component;
				try {
					component = load(stream);
				} finally {
					stream.close();
				}
				component.setPath(new File(path).exists() ? path : path + ".gz");
				return component;
			}
		}
		throw new Exception(location);
	}
	
	/**
	 * Prefers the exact name over name + ".gz" and returns null if neither exists or any I/O error
	 * occurs. The file contents, not the extension, decide whether to decompress.
	 */
	public static InputStream open(String location) {
		try {
			InputStream input = null;
			InputStream result = null;
			String name = null;
			if (new File(location).exists()) {
				name = location;
			} else {
				if (new File(location + ".gz").exists()) {
					name = location + ".gz";
				} else {
					return null;
				}
			}
			input = new FileInputStream(new File(name));
			// gzip header bytes
			int[] magicNumber = new int[]{0x1f, 0x8b, 0x08};
			int n0 = input.read();
			int n1 = input.read();
			int n2 = input.read();
			input.close();
			// The probe stream is already closed, so a fresh stream is opened and the deserializer
			// sees the file from its first byte; a file shorter than three bytes reads -1 and
			// opens uncompressed.
			if ((n0 == magicNumber[0]) && (n1 == magicNumber[1]) && (n2 == magicNumber[2])) {
				result = new GZIPInputStream(new FileInputStream(name));
			} else {
				result = new FileInputStream(new File(name));
			}
			return result;
			
		} catch (Exception exception) {
			return null;
		}
	}

	public static void process(String name) throws Exception {
		// The lookup uses the stripped argument, so "foo.prc" checks "foo".
		Component component = components.get(strip(name));
		if (component == null) {
			component = find(name);
			name = component.getName();
			// Registering the component before recursing ends cycles: if A requires B and B
			// requires A, the second visit of A finds it in the map.
			components.put(name, component);
			Iterator iterator = component.getRequires().iterator();
			while (iterator.hasNext()) {
				processRequire((String)iterator.next());
			}
		}
	}
	
	public static void processRequire(String require) throws Exception {
		// "x:foo" gives "foo"; with no colon, indexOf returns -1 and substring(0) keeps the whole
		// string.
		String component = require.substring(require.indexOf(':') + 1);
		process(component);
	}
	
	/**
	 * Only strings longer than four characters are trimmed, so "a.prc" becomes "a" while ".prc"
	 * stays unchanged.
	 */
	public static String strip(String string) {
		String processed = string;
		if (string.length() > 4) {
			String extension = string.substring(string.length() - 4);
			if (extension.equals(".prc") || extension.equals(".pra")) {
				processed = string.substring(0, string.length() - 4);
			}
		}
		return processed;
	}
	
	/**
	 * Splits recursively, keeping empty segments: "a:b" gives [a, b] and "" gives [""]. Without
	 * -cp, paths is therefore [""], and find tries "/" + location.
	 */
	public static List<String> split(String string, char delimiter) {
		int index = string.indexOf(delimiter);
		if (index != -1) {
			String first = string.substring(0, index);
			List<String> rest = split(string.substring(index + 1), delimiter);
			rest.add(0, first);
			return rest;
		} else {
			List<String> palette = new LinkedList<String>();
			palette.add(string);
			return palette;
		}
	}
	
	public static void main(String[] args) {
		if (args.length > 0) {
			try {
				path = "";
				int index = 0;
				// index counts the options, plus one for the -cp value, so args[index] is the
				// first argument after them; the file name must follow all options.
				for (int i=0; i<args.length; i++) {
					String arg = args[i];
					if (arg.startsWith("-")) {
						index++;
						if (arg.equals("-cp")) {
							index++;
							path = args[i+1];
						}
						if (arg.equals("-l") || arg.equals("--linebreaks")) {
							linebreaks = true;
						}
						if (arg.equals("-h") || arg.equals("--help")) {
							usage(null);
						}
						if (arg.equals("--version")) {
							// Prints to standard error and stops before any component is read.
							System.err.println(Version.asString());
							return;
						}
					}
				}
				// Uses the platform separator, ':' on Unix and ';' on Windows.
				char colon = System.getProperty("path.separator").charAt(0);
				paths = split(path, colon);
				String name = args[index];
				process(name);
				// Each path is followed by a space, or by a newline with -l, including after the
				// last one.
				Iterator iterator = components.values().iterator();
				while (iterator.hasNext()) {
					Component component = (Component)iterator.next();
					System.out.print(component.getPath());
					if (linebreaks) {
						System.out.print("\n");
					} else {
						System.out.print(" ");
					}
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
	}
}
