/*
 * Rebuilds a serialized component by reading a byte stream front to back and handing each piece to
 * an abstract factory method, so a subclass decides what gets built. deserializeComponent checks
 * the magic number, then reads meta info and classes. Each class reads two sides, each side reads
 * its fields and invokables, and each method reads its literals, which nest through list and
 * literal. Every count and length is a big-endian int, read just before the items it counts.
 */
package ist.palcom.bytecode;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/**
 * Reads the layout described in Serializer and builds the result through the factories, which
 * may return null. Methods read as literals of another method are block methods.
 */
public abstract class Deserializer {
	private DataInputStream in;

	public Deserializer(InputStream in) {
		// Buffering lets the many small readInt and readByte calls share larger reads of the
		// underlying stream.
		this.in = new DataInputStream(new BufferedInputStream(in));
	}

	public abstract ISerializableComponent createComponent(ISerializableMetaInfo[] meta_info, ISerializableClass[] classes);
	public abstract ISerializableMetaInfo createMetaInfo(String key, String value);
	public abstract ISerializableClass createClass(String name, String nameOfSuperclass, ISerializableSide instanceSide, ISerializableSide classSide);
	public abstract ISerializableSide createSide(String[] fields, ISerializableInvokable[] invokables, ISerializableMetaInfo[] meta_info);
	public abstract ISerializablePrimitive createPrimitive(String signature);
	public abstract ISerializableMethod createMethod(String signature, int numberOfLocals, int maximumExpressionStackSize,
			ISerializableLiteral[] literals, byte[] bytecodes, ISerializableMetaInfo[] meta_info, boolean block_method);
	public abstract ISerializableInteger createInteger(int value);
	public abstract ISerializableReal createReal(double value);
	public abstract ISerializableSymbol createSymbol(String value);
	public abstract ISerializableString createString(String value);
	public abstract ISerializableArray createArray(ISerializableLiteral[] literals);
	public abstract ISerializableHashMap createHashMap(ISerializableLiteral[] literals);

	public ISerializableComponent deserializeComponent() {
		try {
			// Any other first four bytes stop the read before a factory is called.
			if (in.readInt() != Serializer.MAGIC)
				throw new IOException("Not a component file");
			ISerializableMetaInfo[] meta_info = metaInfo();
			ISerializableClass[] classes = new ISerializableClass[in.readInt()];
			for (int i = 0; i < classes.length; i++)
				classes[i] = createClass(string(), string(), side(), side());
			return createComponent(meta_info, classes);
		} catch (IOException e) {
			// Any IOException, including the EOFException of a stream that ends early, reaches the
			// caller unchecked.
			throw new UncheckedIOException(e);
		}
	}

	private String string() throws IOException {
		// Strings are length-prefixed UTF-8: "abc" is stored as 00 00 00 03 followed by its three
		// bytes.
		byte[] b = new byte[in.readInt()];
		in.readFully(b);
		return new String(b, StandardCharsets.UTF_8);
	}

	private ISerializableMetaInfo[] metaInfo() throws IOException {
		ISerializableMetaInfo[] items = new ISerializableMetaInfo[in.readInt()];
		for (int i = 0; i < items.length; i++)
			items[i] = createMetaInfo(string(), string());
		return items;
	}

	private ISerializableSide side() throws IOException {
		ISerializableMetaInfo[] meta_info = metaInfo();
		String[] fields = new String[in.readInt()];
		for (int i = 0; i < fields.length; i++)
			fields[i] = string();
		ISerializableInvokable[] invokables = new ISerializableInvokable[in.readInt()];
		// Any tag byte other than PRIMITIVE is taken as a method and read with block_method false.
		for (int i = 0; i < invokables.length; i++)
			invokables[i] = in.readByte() == Serializer.PRIMITIVE ? createPrimitive(string()) : method(false);
		return createSide(fields, invokables, meta_info);
	}

	private ISerializableMethod method(boolean block_method) throws IOException {
		String signature = string();
		int locals = in.readInt();
		int maxStack = in.readInt();
		ISerializableMetaInfo[] meta_info = metaInfo();
		// Literals come before the code and may themselves hold block methods, read by this same
		// method.
		ISerializableLiteral[] literals = list();
		byte[] code = new byte[in.readInt()];
		in.readFully(code);
		return createMethod(signature, locals, maxStack, literals, code, meta_info, block_method);
	}

	private ISerializableLiteral[] list() throws IOException {
		ISerializableLiteral[] literals = new ISerializableLiteral[in.readInt()];
		for (int i = 0; i < literals.length; i++)
			literals[i] = literal();
		return literals;
	}

	private ISerializableLiteral literal() throws IOException {
		// One tag byte picks the literal kind; ARRAY and HASHMAP recurse into list for their
		// elements.
		int tag = in.readByte();
		switch (tag) {
		case Serializer.INTEGER: return createInteger(in.readInt());
		case Serializer.REAL: return createReal(in.readDouble());
		case Serializer.SYMBOL: return createSymbol(string());
		case Serializer.STRING: return createString(string());
		case Serializer.ARRAY: return createArray(list());
		case Serializer.HASHMAP: return createHashMap(list());
		case Serializer.METHOD: return method(true);
		// An unknown tag aborts the whole read, since the length of what follows cannot be known.
		default: throw new IOException("Unknown literal tag " + tag);
		}
	}
}
