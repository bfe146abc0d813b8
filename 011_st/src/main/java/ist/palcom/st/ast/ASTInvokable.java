/*
 * Base for compilable methods; ASTClass.compileMethods calls setFields, inlineBlocks and then
 * compile on each one. By default it reports a null signature and is not primitive.
 */
package ist.palcom.st.ast;

import ist.palcom.bytecode.ISerializableInvokable;

import java.util.List;

public abstract class ASTInvokable extends ASTNode implements
		ISerializableInvokable {
	
	public String getSignature() {
		return null;
	}

	public boolean is_primitive() {
		return false;
	}
	
	public abstract void compile(int fileNameNumber);
	
	public abstract void inlineBlocks();

	public abstract void setFields(List fields, ASTBlock block);
}
