/*
 * Assembles one textual method definition into a Method value that holds a selector name, local
 * and stack sizes, a literal pool, bytecodes and meta-information. parse and parseBody read the
 * header directives. parseBlocks then turns nested .method definitions into pool literals, and
 * parseBytecodes reads instructions through parseBytecode and getLiteral, with all of them writing
 * into one shared LiteralPool. Each branch operand is first written as an index into a list of
 * label names. It is rewritten to a relative byte offset only after the whole body is read, so a
 * label may be used before it is defined.
 */
package ist.palcom.assembler;

import ist.palcom.bytecode.Bytecodes;
import ist.palcom.bytecode.ISerializableLiteral;
import ist.palcom.bytecode.ISerializableMetaInfo;
import ist.palcom.bytecode.ISerializableMethod;
import ist.palcom.bytecode.MetaInfoItem;

import java.io.StreamTokenizer;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class Method extends Literal implements ISerializableMethod {
	/**
	 * Consumes the .method directive and then parses the rest; nested blocks come back through
	 * here, so they get the same prefix.
	 */
	public static Method parse(Tokenizer tokens, String selectorName_prefix)
		throws Exception
	{
		tokens.matchString(".method");
		return parseBody(tokens, selectorName_prefix);
	}

	/**
	 * The name is read as a symbol, so source #foo with prefix P gives selector Pfoo, while #$foo
	 * stays $foo. After the name come a brace, any number of .metainfo lines, then .locals and
	 * .maxstacksize, in exactly this order.
	 */
	public static Method parseBody(Tokenizer tokens, String selectorName_prefix)
		throws Exception
	{
		// Identifier
		String selectorName = tokens.getSymbol();

		// Selector names starting with '$' are kept as they are
		//
		if(!selectorName.startsWith("$")) {
			// And if not, we prepend the module prefix
			//
			selectorName =
				selectorName_prefix
					+ selectorName;
		}
		
		// Left brace
		tokens.consumeEOLs();
		if (tokens.nextToken() != '{')
			throw new Exception(
				"Parser error: Expecting '{', got " + tokens);
		tokens.consumeEOLs();

		// Meta information
		ArrayList<ISerializableMetaInfo> meta_info =
			new ArrayList<ISerializableMetaInfo>();
		// Each .metainfo line carries two symbols and must end in at least one line break; the
		// loop accepts any number of them, including none.
		while(tokens.matches(".metainfo")) {
			meta_info.add(new
				MetaInfoItem(tokens.getSymbol(),
					tokens.getSymbol()));
			tokens.matchEOLs();
		}

		// Locals
		tokens.matchString(".locals");
		// getNumber truncates the parsed double, so 3.7 would give 3 locals.
		int number_of_locals = tokens.getNumber();
		tokens.matchEOLs();

		// Maximum stack size
		tokens.matchString(".maxstacksize");
		int maximum_expression_stack_size = tokens.getNumber();
		tokens.matchEOLs();

		// Construct literals and bytecodes
		//
		LiteralPool pool = new LiteralPool();

		// Parse sub-blocks
		//
		parseBlocks(tokens, selectorName_prefix, pool);

		// Parse bytecodes
		//
		byte[] bytecodes = parseBytecodes(tokens, selectorName_prefix, pool);

		// Right brace
		//
		tokens.consumeEOLs();
		// A word that parseBytecode did not recognise was pushed back, so it surfaces here as the
		// unexpected token in the error.
		if (tokens.nextToken() != '}')
			throw new Exception(
				"Parser error: Expecting '}', got " + tokens);

		// Return method
		//
		return new Method(
			selectorName,
			number_of_locals,
			maximum_expression_stack_size,
			pool.toLiteralArray(),
			bytecodes,
			meta_info.toArray(new ISerializableMetaInfo[0]));
	}

	/** Parse blocks, which are added to the literal pool */
	private static void parseBlocks(
		Tokenizer tokens,
		String selectorName_prefix,
		LiteralPool pool)
		throws Exception
	{
		// matches consumes .method on success, so it is pushed back for parse to read again. Each
		// nested block must be followed by at least one line break.
		while(tokens.matches(".method")) {
			// Push back ".method"
			//
			tokens.pushBack();

			// Parse block
			//
			Method method =
				parse(tokens, selectorName_prefix);

			// Add block to literal pool
			//
			pool.addMethod(method);
			
			// Whitespace
			//
			tokens.matchEOLs();
		}
	}

	/** Parse bytecodes */
	private static byte[] parseBytecodes(	Tokenizer tokens,
											String selectorName_prefix,
											LiteralPool pool)
		throws Exception
	{
		// v collects instruction bytes. labelrefs gives each distinct label name used by a branch
		// a stable index, and labels maps each defined label to the byte offset of the instruction
		// that follows it.
		Vector<Byte> v = new Vector<Byte>();
		Vector<String> labelrefs = new Vector<String>();
		Hashtable<String,Integer> labels = new Hashtable<String,Integer>();
		// Each instruction must be followed by at least one line break. The loop stops when
		// parseBytecode meets a non-word or an unknown word, which it leaves pushed back.
		while (parseBytecode(
					tokens,
					selectorName_prefix,
					v,
					pool,
					labelrefs,
					labels))
			tokens.matchEOLs();

		// Copy vector into byte array
		byte bytecodes[] = new byte[v.size()];
		for (int i = 0; i < bytecodes.length; i++)
			bytecodes[i] = v.elementAt(i).byteValue();

		// Resolve labels
		int bytecode_ptr = 0;
		// The walk steps one instruction at a time by get_bytecode_length, so it stays aligned
		// only while those lengths match the operand counts parseBytecode emits. Each branch is
		// taken to carry its two-byte operand right after the opcode.
		while (bytecode_ptr < bytecodes.length) {
			if(Bytecodes.is_branch_bytecode(bytecodes[bytecode_ptr])) {
				// Grab label reference, low byte first
				String labelName =
					labelrefs.elementAt((bytecodes[bytecode_ptr + 1] & 0xFF) | ((bytecodes[bytecode_ptr + 2] & 0xFF) << 8));

				// Label defined ?
				if(!labels.containsKey(labelName)) {
					throw new Exception(
						"Parser error: Label "
							+ labelName
							+ " is not defined");
				}

				// Get label address
				int label_addr = labels.get(labelName).intValue();

				// Replace first label reference byte with offset
				int byte_offset = label_addr - bytecode_ptr;
				// The offset is measured from the branch opcode itself and stored low byte first.
				// A branch at 5 to a label at 12 gives 7, written as 0x07 0x00; a branch at 10 to
				// a label at 2 gives -8, written as 0xF8 0xFF.
				bytecodes[bytecode_ptr + 1] = (byte)(byte_offset >> (0 * 8));
				bytecodes[bytecode_ptr + 2] = (byte)(byte_offset >> (1 * 8));
			}			

			// Increment pointer
			bytecode_ptr +=
				Bytecodes.get_bytecode_length(bytecodes[bytecode_ptr]);
		}

		return bytecodes;
	}

	// Parse a bytecode, and return true if a bytecode will be parsed
	//
	private static boolean parseBytecode(	Tokenizer tokens,
											String selectorName_prefix,
											Vector<Byte> bytecodes,
											LiteralPool pool,
											Vector<String> labelrefs,
											Hashtable<String,Integer> labels
										)
		throws Exception
	{
		// Bytecode type
		String bytecode_str = tokens.getStringOrNull();
		// getStringOrNull already consumed the token, typically the closing brace, so it is pushed
		// back for the caller.
		if (bytecode_str == null) {
			tokens.pushBack();
			return false;
		}

		// Labels
		while (bytecode_str.endsWith(":")) {
			// A word ending in ':' defines a label at the current byte count, so 'loop:' before
			// the instruction at byte 6 maps loop to 6. Several labels may precede one
			// instruction, and line breaks between them are skipped. A label must still be
			// followed by an instruction word, because getString throws on the closing brace.
			String label = bytecode_str.substring(0, bytecode_str.length() - 1);
			if (labels.containsKey(label)) {
				throw new Exception("Parser error: Label " + label + " already defined, at " + tokens);
			}
			labels.put(label, new Integer(bytecodes.size()));
			tokens.consumeEOLs();
			bytecode_str = tokens.getString();
		}
		// Opcodes are matched by their names in the Bytecodes table. Each branch appends the
		// opcode number followed by its operands, which are either raw bytes from getByte or a
		// one-byte literal pool index.
		if (bytecode_str.equals(Bytecodes.bytecodes[0].name))
			bytecodes.add(new Byte((byte) 0));
		else if (bytecode_str.equals(Bytecodes.bytecodes[1].name))
			bytecodes.add(new Byte((byte) 1));
		else if (bytecode_str.equals(Bytecodes.bytecodes[2].name)) {
			bytecodes.add(new Byte((byte) 2));
			// Two raw operand bytes, each from 0 to 255, are written in source order.
			bytecodes.add(new Byte(tokens.getByte()));
			bytecodes.add(new Byte(tokens.getByte()));
		} else if (bytecode_str.equals(Bytecodes.bytecodes[3].name)) {
			bytecodes.add(new Byte((byte) 3));
			bytecodes.add(new Byte(tokens.getByte()));
			bytecodes.add(new Byte(tokens.getByte()));
		} else if (bytecode_str.equals(Bytecodes.bytecodes[4].name)) {
			bytecodes.add(new Byte((byte) 4));
			// The operand is the pool's index for the named symbol, with the module prefix not
			// applied.
			bytecodes.add(new Byte(pool.indexOfSymbol(tokens.getSymbol())));
		} else if (bytecode_str.equals(Bytecodes.bytecodes[5].name)) {
			bytecodes.add(new Byte((byte) 5));
			// Looks a method up in the pool by name; blocks from parseBlocks are already in the
			// pool by this point.
			bytecodes.add(new Byte(pool.indexOfMethodNamed(tokens.getSymbol())));
		} else if (bytecode_str.equals(Bytecodes.bytecodes[6].name)) {
			bytecodes.add(new Byte((byte) 6));
			// getLiteral reads any literal form, including nested arrays and hash maps, and the
			// pool index of the result becomes the operand.
			Literal literal = getLiteral(tokens);
			bytecodes.add(new Byte(pool.indexOfLiteral(literal)));
		} else if (bytecode_str.equals(Bytecodes.bytecodes[7].name)) {
			bytecodes.add(new Byte((byte) 7));
			bytecodes.add(new Byte(pool.indexOfSymbol(tokens.getSymbol())));
		} else if (bytecode_str.equals(Bytecodes.bytecodes[8].name))
			bytecodes.add(new Byte((byte) 8));
		else if (bytecode_str.equals(Bytecodes.bytecodes[9].name)) {
			bytecodes.add(new Byte((byte) 9));
			bytecodes.add(new Byte(tokens.getByte()));
			bytecodes.add(new Byte(tokens.getByte()));
		} else if (bytecode_str.equals(Bytecodes.bytecodes[10].name)) {
			bytecodes.add(new Byte((byte) 10));
			bytecodes.add(new Byte(tokens.getByte()));
			bytecodes.add(new Byte(tokens.getByte()));
		} else if (bytecode_str.equals(Bytecodes.bytecodes[11].name)) {
			bytecodes.add(new Byte((byte) 11));
			bytecodes.add(new Byte(pool.indexOfSymbol(tokens.getSymbol())));
		} else if (bytecode_str.equals(Bytecodes.bytecodes[12].name)) {
			bytecodes.add(new Byte((byte) 12));
			// Unlike opcodes 4, 7, 11 and 19, this symbol always gets the module prefix, even when
			// it starts with '$'.
			bytecodes.add(new Byte(pool.indexOfSymbol(selectorName_prefix + tokens.getSymbol())));
		} else if (bytecode_str.equals(Bytecodes.bytecodes[13].name)) {
			bytecodes.add(new Byte((byte) 13));
			bytecodes.add(new Byte(pool.indexOfSymbol(selectorName_prefix + tokens.getSymbol())));
		} else if (bytecode_str.equals(Bytecodes.bytecodes[14].name))
			bytecodes.add(new Byte((byte) 14));
		else if (bytecode_str.equals(Bytecodes.bytecodes[15].name))
			bytecodes.add(new Byte((byte) 15));
		else if (bytecode_str.equals(Bytecodes.bytecodes[16].name))
		{	
			bytecodes.add(new Byte((byte) 16));
			// The operand written here is a placeholder: the label's index in labelrefs, low byte
			// first. parseBytecodes later overwrites both bytes with the relative offset.
			int offset = parseLabelReference(tokens, labelrefs);
			bytecodes.add(new Byte((byte)((offset >> 0) & 0xFF)));
			bytecodes.add(new Byte((byte)((offset >> 8) & 0xFF)));
		} else if (bytecode_str.equals(Bytecodes.bytecodes[17].name))
		{	
			bytecodes.add(new Byte((byte) 17));
			int offset = parseLabelReference(tokens, labelrefs);
			bytecodes.add(new Byte((byte)((offset >> 0) & 0xFF)));
			bytecodes.add(new Byte((byte)((offset >> 8) & 0xFF)));
		} else if (bytecode_str.equals(Bytecodes.bytecodes[20].name))
		{	
			// Uses the same placeholder encoding as opcode 16; opcodes 18 and 19 are matched after
			// this group.
			bytecodes.add(new Byte((byte) 20));
			int offset = parseLabelReference(tokens, labelrefs);
			bytecodes.add(new Byte((byte)((offset >> 0) & 0xFF)));
			bytecodes.add(new Byte((byte)((offset >> 8) & 0xFF)));
		} else if (bytecode_str.equals(Bytecodes.bytecodes[21].name))
		{	
			bytecodes.add(new Byte((byte) 21));
			int offset = parseLabelReference(tokens, labelrefs);
			bytecodes.add(new Byte((byte)((offset >> 0) & 0xFF)));
			bytecodes.add(new Byte((byte)((offset >> 8) & 0xFF)));
		} else if (bytecode_str.equals(Bytecodes.bytecodes[18].name))
			bytecodes.add(new Byte((byte) 18));
		else if (bytecode_str.equals(Bytecodes.bytecodes[19].name)) {
			bytecodes.add(new Byte((byte) 19));
			bytecodes.add(new Byte(pool.indexOfSymbol(tokens.getSymbol())));
		} else {
			// An unrecognised word also ends the list; it is pushed back, so the closing-brace
			// check reports it.
			tokens.pushBack();
			return false;
		}

		return true;
	}

	/**
	 * Reads one literal by token type: a number becomes an integer with any fraction dropped,
	 * #word becomes a symbol, &word a real, and any other bare word or double-quoted text a
	 * string; '(' starts an array and '{' a hash map. Line breaks are tokens, so an array or map
	 * must close on the line where it opens; otherwise the line break falls through to the final
	 * throw.
	 */
	private static Literal getLiteral(Tokenizer tokens)
		throws Exception
	{
		int type = tokens.nextToken();
		if (type == StreamTokenizer.TT_NUMBER)
			return new LiteralInteger((int)tokens.nval);
		if (type == StreamTokenizer.TT_WORD)
		{
			if (tokens.sval.startsWith("#"))
			{
				// Pushing back lets getSymbol reread the word and strip the '#'; this also covers
				// a lone # followed by quoted text.
				tokens.pushBack();
				return new LiteralSymbol(tokens.getSymbol());
			}
			if (tokens.sval.startsWith("&"))
			{
				tokens.pushBack();
				// getReal strips the '&' and parses the rest, so &2.5 gives 2.5.
				return new LiteralReal(tokens.getReal());
			}
			return new LiteralString(tokens.sval);
		}
		if (type == '"')
			return new LiteralString(tokens.sval);
		if (type == '(')
		{
			ArrayList<ISerializableLiteral> v = new ArrayList<ISerializableLiteral>();
			// Elements are read recursively until ')', so arrays may nest, and () yields an empty
			// array.
			while (tokens.nextToken() != ')')
			{
				tokens.pushBack();
				Literal literal = getLiteral(tokens);
				v.add(literal);
			}
			return new LiteralArray(v);
		}
		if (type == '{')
		{
			ArrayList<ISerializableLiteral> v = new ArrayList<ISerializableLiteral>();
			// Keys and values are stored flattened in one list, key then value, so {#a := 1}
			// becomes the list #a, 1.
			while (tokens.nextToken() != '}')
			{
				tokens.pushBack();
				Literal key = getLiteral(tokens);
				if (!((key instanceof LiteralInteger) || (key instanceof LiteralSymbol)))
					throw new Exception(
						"Parser error: keys in literal hash maps must be " + 
						"symbols or integers");
				// ':=' arrives as a single word because ':' and '=' are word characters in
				// Tokenizer.
				if (tokens.nextToken() != StreamTokenizer.TT_WORD || !tokens.sval.equals(":=")) 
					throw new Exception(
						"Parser error: Expecting := between keys and " + 
						"values in literal hash map");
				Literal value = getLiteral(tokens);
				v.add(key);
				v.add(value);
			}
			return new LiteralHashMap(v);
		}
		throw new Exception("Parser error: Expecting literal (string or number), got " + tokens);
	}

	/**
	 * Returns the label name's index in labelrefs and appends the name on first use, so every
	 * branch to the same label carries the same index.
	 */
	private static int parseLabelReference(Tokenizer tokens, Vector<String> labelrefs)
		throws Exception
	{
		// Grab label name
		String labelName = tokens.getString();

		// Find label reference
		int index = labelrefs.indexOf(labelName);

		// Insert new label reference if it doesn't exists
		if (index == -1) {
			labelrefs.add(labelName);
			index = labelrefs.indexOf(labelName);
		}
		if (index < Short.MIN_VALUE || index > Short.MAX_VALUE) {
			throw new Exception("Parser error: Label index (" + index + ") must fit in two bytes, at " + tokens);
		}
		return index;
	}

	// PAL Method

	private String signature;
	/**
	 * Holds the sizes declared by .locals and .maxstacksize, stored as read.
	 */
	private int number_of_locals;
	private int maximum_expression_stack_size;
	/**
	 * Pool contents in index order; bytecode operands that name literals index into this array.
	 */
	private ISerializableLiteral[] literals;
	/**
	 * In these stored bytecodes, branch operands are already relative byte offsets.
	 */
	private byte[] bytecodes;
	private ISerializableMetaInfo[] meta_info;

	public Method(	String signature,
					int number_of_locals,
					int maximum_expression_stack_size,
					ISerializableLiteral[] literals,
					byte[] bytecodes,
					ISerializableMetaInfo[] meta_info)
	{
		super();
		this.signature = signature;
		this.number_of_locals = number_of_locals;
		this.maximum_expression_stack_size = maximum_expression_stack_size;
		this.literals = literals;
		this.bytecodes = bytecodes;
		this.meta_info = meta_info;
	}

	public String getSignature()
	{
		return this.signature;
	}

	public int getNumberOfLocals()
	{
		return this.number_of_locals;
	}

	public int getMaximumExpressionStackSize()
	{
		return this.maximum_expression_stack_size;
	}

	/**
	 * The arrays are returned as held, so a caller that modifies one changes this method.
	 */
	public ISerializableLiteral[] getLiterals()
	{
		return this.literals;
	}

	public byte[] getBytecodes()
	{
		return this.bytecodes;
	}

	/**
	 * Equality looks only at the signature, so two methods with the same name but different bodies
	 * compare equal.
	 */
	public boolean equals(Object object) {
		return
			object instanceof Method &&
			this.signature.equals(((Method)object).getSignature());
	}

	public ISerializableMetaInfo[] getMetaInfo() {
		return this.meta_info;
	}
}
