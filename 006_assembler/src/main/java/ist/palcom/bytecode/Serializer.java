package ist.palcom.bytecode;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/**
 * Writes a component (.prc) in the layout Deserializer reads. Numbers are big-endian (u8, s32,
 * f64 as DataOutputStream writes them); Str is an s32 byte count followed by that many UTF-8
 * bytes.
 * <pre>
 * Component := s32 0x50524331 ("PRC1") MetaInfos s32 n Class*
 * MetaInfos := s32 n (Str key, Str value)*          in the component's order
 * Class     := Str name, Str superclass, Side instance, Side class
 * Side      := MetaInfos, s32 n Str* (fields), s32 n Invokable*
 * Invokable := u8 7 Method | u8 8 Str signature (primitive)
 * Method    := Str signature, s32 locals, s32 max stack, MetaInfos, s32 n Literal*, s32 n byte*
 * Literal   := u8 1 s32 integer | u8 2 f64 real | u8 3 Str symbol | u8 4 Str string
 *            | u8 5 s32 n Literal* array | u8 6 s32 n Literal* hash map (key, value alternating)
 *            | u8 7 Method (block method)
 * </pre>
 * Every getter is called once per object, and the stream is flushed but not closed.
 */
public class Serializer {
	static final int INTEGER = 1, REAL = 2, SYMBOL = 3, STRING = 4, ARRAY = 5, HASHMAP = 6, METHOD = 7, PRIMITIVE = 8;
	static final int MAGIC = 0x50524331;

	private DataOutputStream out;

	public Serializer(OutputStream out) {
		this.out = new DataOutputStream(new BufferedOutputStream(out));
	}

	public void serializeComponent(ISerializableComponent component) {
		try {
			out.writeInt(MAGIC);
			metaInfo(component.getMetaInfo());
			ISerializableClass[] classes = component.getClasses();
			out.writeInt(classes.length);
			for (ISerializableClass c : classes) {
				string(c.getName());
				string(c.getNameOfSuperclass());
				side(c.getInstanceSide());
				side(c.getClassSide());
			}
			out.flush();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private void string(String s) throws IOException {
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		out.writeInt(b.length);
		out.write(b);
	}

	private void metaInfo(ISerializableMetaInfo[] items) throws IOException {
		out.writeInt(items.length);
		for (ISerializableMetaInfo m : items) {
			string(m.getKey());
			string(m.getValue());
		}
	}

	private void side(ISerializableSide side) throws IOException {
		metaInfo(side.getMetaInfo());
		String[] fields = side.getFields();
		out.writeInt(fields.length);
		for (String f : fields)
			string(f);
		ISerializableInvokable[] invokables = side.getInvokables();
		out.writeInt(invokables.length);
		for (ISerializableInvokable i : invokables) {
			if (i instanceof ISerializableMethod)
				literal(i);
			else {
				out.writeByte(PRIMITIVE);
				string(i.getSignature());
			}
		}
	}

	private void method(ISerializableMethod m) throws IOException {
		string(m.getSignature());
		out.writeInt(m.getNumberOfLocals());
		out.writeInt(m.getMaximumExpressionStackSize());
		metaInfo(m.getMetaInfo());
		list(m.getLiterals());
		byte[] code = m.getBytecodes();
		out.writeInt(code.length);
		out.write(code);
	}

	private void list(ISerializableLiteral[] literals) throws IOException {
		out.writeInt(literals.length);
		for (ISerializableLiteral l : literals)
			literal(l);
	}

	/** Hash maps before arrays and methods before other kinds, as a type may implement several. */
	private void literal(ISerializableLiteral l) throws IOException {
		if (l instanceof ISerializableHashMap) {
			out.writeByte(HASHMAP);
			list(((ISerializableHashMap) l).getList().toArray(new ISerializableLiteral[0]));
		} else if (l instanceof ISerializableArray) {
			out.writeByte(ARRAY);
			list(((ISerializableArray) l).getList().toArray(new ISerializableLiteral[0]));
		} else if (l instanceof ISerializableMethod) {
			out.writeByte(METHOD);
			method((ISerializableMethod) l);
		} else if (l instanceof ISerializableInteger) {
			out.writeByte(INTEGER);
			out.writeInt(((ISerializableInteger) l).getValue());
		} else if (l instanceof ISerializableReal) {
			out.writeByte(REAL);
			out.writeDouble(((ISerializableReal) l).getValue());
		} else if (l instanceof ISerializableString) {
			out.writeByte(STRING);
			string(((ISerializableString) l).getValue());
		} else {
			out.writeByte(SYMBOL);
			string(((ISerializableSymbol) l).getValue());
		}
	}
}
