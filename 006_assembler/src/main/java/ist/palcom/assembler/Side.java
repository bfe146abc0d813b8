/*
 * Parses a braced side definition and builds a Side from it. The definition holds an optional
 * meta-information line, then property, field and invokable declarations in that fixed order, each
 * on its own line. Methods among the invokables receive the module name as their selector prefix,
 * but primitives do not. generateProperties later expands each property into an extra field plus a
 * generated getter and setter, replacing the fields and invokables arrays.
 */
package ist.palcom.assembler;

import ist.palcom.bytecode.ISerializableInvokable;
import ist.palcom.bytecode.ISerializableLiteral;
import ist.palcom.bytecode.ISerializableMetaInfo;
import ist.palcom.bytecode.ISerializableSide;
import ist.palcom.bytecode.MetaInfoItem;

import java.util.ArrayList;
import java.util.Vector;

public class Side implements ISerializableSide {
	public static Side parse(Tokenizer tokens, String module_name)
		throws Exception
	{
		// Left brace
		tokens.consumeEOLs();
		// Line breaks before and after the brace are skipped.
		if (tokens.nextToken() != '{')
			throw new Exception(
				"Parse error: Expected '{', got " + tokens);
		tokens.consumeEOLs();

		// Meta-information
		ArrayList<ISerializableMetaInfo> meta_infoa =
			new ArrayList<ISerializableMetaInfo>();
		// At most one .metainfo line is read here, unlike the loop in Method; its two symbols
		// become one item.
		if(tokens.matches(".metainfo")) {
			meta_infoa.add(new
				MetaInfoItem(tokens.getSymbol(),
					tokens.getSymbol()));
			tokens.matchEOLs();
		}
		ISerializableMetaInfo[] meta_info =
			meta_infoa.toArray(new ISerializableMetaInfo[0]);

		// Parse parts
		//
		Property[] properties = parseProperties(tokens);
		// All .property lines must come before any .field line, and both must come before methods
		// and primitives, since each loop stops at the first directive it does not handle.
		String[] fields = parseFields(tokens);
		ISerializableInvokable[] invokables =
			parseInvokables(tokens, module_name);

		// Right brace
		//
		tokens.consumeEOLs();
		if (tokens.nextToken() != '}')
			throw new Exception(
				"Parse error: Expected '}', got " + tokens);

		// Return
		//
		return new Side(fields, properties, invokables, meta_info);
	}

	private static Property[] parseProperties(Tokenizer tokens)
		throws Exception
	{
		Vector<Property> v = new Vector<Property>();
		while (tokens.matches(".property"))
		{
			// The property keeps the line number at which its name was read.
			v.add(new Property(tokens.getString(),tokens.lineno()));
			tokens.matchEOLs();
		}
		return v.toArray(new Property[v.size()]);
	}

	private static String[] parseFields(Tokenizer tokens)
		throws Exception
	{
		Vector<String> v = new Vector<String>();
		while (tokens.matches(".field"))
		{
			v.add(tokens.getString());
			tokens.matchEOLs();
		}
		return v.toArray(new String[v.size()]);
	}

	/** Parse methods and primitives
	 */
	private static ISerializableInvokable[] parseInvokables(	Tokenizer tokens,
																	String module_name)
		throws Exception
	{
		Vector<ISerializableInvokable> v = new Vector<ISerializableInvokable>();
		boolean matched;
		// Methods and primitives may be interleaved in any order. The loop ends at the first line
		// that starts with neither directive and leaves that token pushed back for the
		// closing-brace check.
		do {
			matched = false;
			// matches consumes the directive, so it is pushed back, because Method.parse and
			// Primitive.parse each read it themselves.
			if (tokens.matches(".method")) {
				// Push back directive
				tokens.pushBack();

				// Parse method
				v.add(Method.parse(tokens, module_name));

				// Whitespace
				tokens.matchEOLs();

				matched = true;
			} else {
				// Parse primitive
				if (tokens.matches(".primitive")) {
					// Push back directive
					tokens.pushBack();

					// Parse primitive
					v.add(Primitive.parse(tokens));

					// Whitespace
					tokens.matchEOLs();

					matched = true;
				}
			}
		} while (matched);
		return v.toArray(
			new
				ISerializableInvokable[v.size()]);
	}

	// Side

	String[] fields;
	/**
	 * properties is kept after generateProperties runs, so a second call would append the property
	 * fields and accessors again.
	 */
	Property[] properties;
	ISerializableInvokable[] invokables;
	ISerializableMetaInfo[] meta_info;

	public Side(	String[] fields,
						Property[] properties,
						ISerializableInvokable[] invokables,
						ISerializableMetaInfo[] meta_info)
	{
		super();

		this.fields = fields;
		this.properties = properties;
		this.invokables = invokables;
		this.meta_info = meta_info;
	}

	// Accessors

	public String[] getFields()
	{
		return this.fields;
	}

	public ISerializableMetaInfo[] getMetaInfo() {
		return this.meta_info;
	}

	public ISerializableInvokable[] getInvokables()
	{
		return this.invokables;
	}

	/**
	 * Transforms all properties to equivalent fields, getters
	 * and setters.
	 */
	public void generateProperties() {
		// Create accumulators
		//
		Vector<String> enhanced_fields = new Vector<String>();
		// The rebuilt fields are the original fields followed by one field per property. The
		// rebuilt invokables put a getter and setter per property ahead of the original ones, so
		// properties x and y give x, x:, y, y:, then the parsed invokables.
		Vector<ISerializableInvokable> enhanced_invokables = new Vector<ISerializableInvokable>();

		// Old fields
		//
		for (int i = 0; i < this.fields.length; i++)
		{
			enhanced_fields.add(this.fields[i]);
		}

		// Properties
		//
		for (int i = 0; i < this.properties.length; i++)
		{
			enhanced_fields.add(this.properties[i].getName());
			this.generateAccessors(enhanced_invokables, this.properties[i]);
		}

		// Old invokables
		//
		for (int i = 0; i < this.invokables.length; i++)
		{
			enhanced_invokables.add(this.invokables[i]);
		}

		// Reassign fields and invokables
		//
		this.fields = enhanced_fields.toArray(new String[enhanced_fields.size()]);
		this.invokables = enhanced_invokables.toArray(
			new
				ISerializableInvokable[enhanced_invokables.size()]);
	}

	private void generateAccessors(Vector<ISerializableInvokable> enhanced_invokables,
										  Property property)
	{
		enhanced_invokables.add(this.generateGetter(property.getName()));
		enhanced_invokables.add(this.generateSetter(property.getName()));
	}

	private Method generateGetter(String name)
	{
		// The getter is named after the property and declares zero locals and a stack of one. Its
		// only literal, at index 0, is the property name as a symbol, and its body is opcode 4
		// with operand 0 followed by opcode 14, three bytes in all.
		ISerializableLiteral[] literals = new ISerializableLiteral[1];
		Vector<Byte> bytecodes = new Vector<Byte>();
		int maximum_expression_stack_size = 1;
		int number_of_locals = 0;
		int property_name = 0;

		literals[property_name] = new LiteralSymbol(name);
		bytecodes.add(new Byte((byte)4));
		bytecodes.add(new Byte((byte)property_name));
		bytecodes.add(new Byte((byte)14));

		byte[] bytecodes_b = new byte[bytecodes.size()];
		for(int i = 0; i < bytecodes_b.length; i++) {
			bytecodes_b[i] = bytecodes.elementAt(i).byteValue();
		}

		return new Method(name, number_of_locals,
			maximum_expression_stack_size, literals, bytecodes_b,
			new ISerializableMetaInfo[0]);
	}

	private Method generateSetter(String name)
	{
		ISerializableLiteral[] literals = new ISerializableLiteral[1];
		Vector<Byte> bytecodes = new Vector<Byte>();
		int maximum_expression_stack_size = 1;
		int number_of_locals = 0;
		int property_value = 0;

		literals[property_value] = new LiteralSymbol(name);
		// The setter body is nine bytes: opcode 3 with raw operands 1 and 0, opcode 11 with
		// literal index 0, opcode 3 with operands 0 and 0, then opcode 14. Each uses the same
		// operand layout parseBytecode writes for that opcode.
		bytecodes.add(new Byte((byte)3));
		bytecodes.add(new Byte((byte)1));
		bytecodes.add(new Byte((byte)0));
		bytecodes.add(new Byte((byte)11));
		bytecodes.add(new Byte((byte)property_value));
		bytecodes.add(new Byte((byte)3));
		bytecodes.add(new Byte((byte)0));
		bytecodes.add(new Byte((byte)0));
		bytecodes.add(new Byte((byte)14));

		byte[] bytecodes_b = new byte[bytecodes.size()];
		for(int i = 0; i < bytecodes_b.length; i++) {
			bytecodes_b[i] = bytecodes.elementAt(i).byteValue();
		}

		// The setter's signature is the property name plus ':', so x becomes x:, and neither
		// accessor gets the module prefix.
		return new Method(name + ":", number_of_locals,
			maximum_expression_stack_size, literals, bytecodes_b,
			new ISerializableMetaInfo[0]);
	}
}
