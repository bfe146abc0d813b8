/*
 * Reads a component specification of the form `component <name> { ... }` and collects its entries
 * into sets. The constructor sets up a StreamTokenizer so that braces, underscores and slashes
 * count as word characters and '#' starts a comment. parse() then walks the tokens once. The
 * getters return what it gathered, so they are meaningful only after parse(). An unexpected token,
 * a non-word token or an I/O failure is raised as an Error that carries the tokenizer's line
 * number.
 */
package ist.palcom.st;

import java.io.IOException;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.util.HashSet;
import java.util.Set;

public class ComponentParser {
	private StreamTokenizer tokenizer;
	
	private String componentName;
	
	static public class Requires {
		private String fileName;
		private String componentName;
		
		public Requires(String fileName, String componentName) {
			this.fileName = fileName;
			this.componentName = componentName;
		}

		public String getFileName() {
			return fileName;
		}

		public String getComponentName() {
			return componentName;
		}
		
		public String toString() {
			return "requires<"+fileName+","+componentName+">";
		}

		public boolean equals(Object obj) {
			if (obj == null || !(obj instanceof Requires))
				return false;
			Requires r = (Requires) obj;
			return fileName.equals(r.fileName) && componentName.equals(r.componentName); 
		}

		public int hashCode() {
			return fileName.hashCode()+componentName.hashCode();
		}

	}
	
	private Set<String> classes = new HashSet<String>();
	private Set<Requires> requires = new HashSet<Requires>();
	private Set<String> consumes = new HashSet<String>();
	private Set<String> produces = new HashSet<String>();
	private String mainclass;

	public ComponentParser(Reader reader) {
		tokenizer = new StreamTokenizer(reader);
		
		/*
		 * Treat curly brackets as word characters
		 */
		tokenizer.wordChars('{','{');
		tokenizer.wordChars('}','}');
		// Underscore and slash join words, so a path such as lib/a_b reads as a single token.
		tokenizer.wordChars('_','_');
		tokenizer.commentChar('#');
		tokenizer.wordChars('/','/');
	}
	
	/**
	 * Entries may repeat in any order until "}". A repeated mainclass keeps the last value. End of
	 * input before "}" throws, because readString() rejects TT_EOF.
	 */
	public void parse() {
		readString("component");
		componentName = readString();
		readString("{");
		for (;;) {
			String token = readString(); 
			if (token.equals("}"))
				break;
			else if (token.equals("class")) {
				classes.add(readString());
			}
			else if (token.equals("requires")) {
				String fileName = readString();
				readString("as");
				requires.add(new Requires(fileName,readString()));
			}
			else if (token.equals("import")) {
				consumes.add(readString());
			}
			else if (token.equals("export")) {
				produces.add(readString());
			}
			else if (token.equals("mainclass")) {
				mainclass = readString();
			}
			else 
				throw new Error("Unexpected token at line "+
						tokenizer.lineno()+": "+token);
		}
	}
	
	public String getComponentName() {
		return componentName;
	}

	private String readString() {
		return readString(true);
	}

	/**
	 * Both bare words and double-quoted strings leave their text in sval. With assertIsString
	 * false, a number or EOF token returns null instead of throwing.
	 */
	private String readString(boolean assertIsString) {
		try {
			int ttype = tokenizer.nextToken();
			if (ttype == tokenizer.TT_WORD || ttype == '"')
				;
			else {
				if (assertIsString) 
					throw new Error(
						"Syntax error at line "+tokenizer.lineno()+", expected"+
							" string token, got "+tokenizer);
				else
					return null;
			}
		} 
		catch (IOException e) {
			throw new Error("IO error at line "+tokenizer.lineno()+": "+e);
		}
		if (tokenizer.sval == null)
			throw new Error("null word token, state: "+tokenizer);
		return tokenizer.sval;
	}

	/**
	 * A null from a non-word token also fails the equals test and is reported as a syntax error.
	 */
	private void readString(String string) {
		String token = readString(false); 
		if (!string.equals(token))
			throw new Error("Syntax error at line "+tokenizer.lineno()+", expected "+string+
					", got "+token+" ; "+tokenizer);		
	}

	/**
	 * The field itself is returned, so changes made by a caller show up in this parser's set.
	 */
	public Set getClasses() {
		return classes;
	}

	public Set getRequires() {
		return requires;
	}

	public Set getConsumes() {
		return consumes;
	}
	
	public Set getProduces() {
		return produces;
	}

	public String getMainClass() {
		return mainclass;
	}
}
