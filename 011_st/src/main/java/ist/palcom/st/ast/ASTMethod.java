/*
 * Represents a method definition as a pattern plus a body block. Compilation, block inlining,
 * field binding and every serialized property (bytecodes, literals, locals, stack size and meta
 * info) are delegated to the block. The pattern's selector serves as the signature.
 */
package ist.palcom.st.ast;

import ist.palcom.bytecode.ISerializableLiteral;
import ist.palcom.bytecode.ISerializableMetaInfo;
import ist.palcom.bytecode.ISerializableMethod;

import java.util.ArrayList;
import java.util.List;

/*

         <method>       ::= <pattern> '[' <statements>? ']'
         <statements>   ::= <statement> | <statement> '.' <statements> |
                            <statement> '.'
*/

public class ASTMethod extends ASTInvokable implements ISerializableMethod {

	/**
	 * The block's arguments are self followed by the pattern's arguments, so self takes the first
	 * slot and a two-argument keyword method gets three.
	 */
	public ASTMethod(ASTPattern p, ASTBlock b, ASTAnnotation m){
		ArrayList<ASTVariable> s = new ArrayList();
		s.add(ASTVariable.create("self"));
		s.addAll(p.get_arguments());
		b.set_arguments(s);
		this.pattern = p;
		this.block = b;
		this.annotation = m;
	}

	/**
	 * This constructor leaves block and annotation null, so only getSignature and the pattern are
	 * usable on such an instance; the delegating methods need a block.
	 */
	public ASTMethod(ASTPattern p){
		this.pattern = p;
	}

	public void compile(int class_line_number){
		this.block.compile(this.pattern.get_selector(), class_line_number);
	}

	public void inlineBlocks(){
		this.block.inlineBlocks();
	}

	public void setFields(List fields, ASTBlock enclosingBlock){
		this.block.setFields(fields, enclosingBlock);
	}
	
	public byte[] getBytecodes(){
		return this.block.getBytecodes();
	}

	public String getSignature(){
		return this.pattern.get_selector();
	}

	public ISerializableLiteral[] getLiterals(){
		return this.block.getLiterals();
	}

	public int getNumberOfLocals(){
		return this.block.getNumberOfLocals();
	}

	public int getMaximumExpressionStackSize(){
		return this.block.getMaximumExpressionStackSize();
	}

	public ASTAnnotation getAnnotation(){
		return this.annotation;
	}

	public ISerializableMetaInfo[] getMetaInfo(){
		return this.block.getMetaInfo();
	}

	public ASTPattern pattern;
	public ASTBlock block;
	public ASTAnnotation annotation;

}
