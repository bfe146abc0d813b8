/*
 * Wraps an ASTBlock as an expression and also presents the compiled block as a serializable method
 * whose bytecode, literals and metadata come from that block. Tree passes such as renaming,
 * lifting, disambiguation and field setup are handed on to the block, and this expression's parent
 * becomes the block's context. Compiling either emits the block's body inline into the enclosing
 * code, or compiles the body under a new signature, pushes the block and then compiles any
 * assignments.
 */
package ist.palcom.st.ast;

import ist.palcom.bytecode.ISerializableLiteral;
import ist.palcom.bytecode.ISerializableMetaInfo;
import ist.palcom.bytecode.ISerializableMethod;

import java.util.List;

public class ASTBlockExpression extends ASTExpression implements ISerializableMethod {

  public ASTBlock block;

  public ASTBlockExpression(ASTBlock block) {
  	this.block = block;
  }

  public ASTExpression inlineBlocks() {
    block.inlineBlocks();
    return this;
  }

  public List<ASTExpression> getSubExpressions() {
    // Returns the block's own list, so callers see and share later changes to it.
    return block.expressions;
  }

  // A block that declares the variable itself shadows it and is left unchanged.
  public void renameVariable(ASTVariable old_var, ASTVariable new_var) {
    if (block.nonrecursiveHasVariableNamed(old_var)) return;
    block.renameVariable(old_var, new_var);
  }

  /**
   * Due to careful overriding of getSubExpressions, this method should
   * work as is.
   */
  public boolean subexpressionsHaveVariableNamed(ASTVariable var) {
    // A variable declared by this block itself also counts as a match, and is checked before the
    // expressions are searched.
    if (block.nonrecursiveHasVariableNamed(var)) return true;
    return super.subexpressionsHaveVariableNamed(var);
  }

  public void disambiguateVariables() { block.disambiguateVariables(); }

  public void liftLocals(boolean local_s_are_new_context) {
    block.liftLocals(local_s_are_new_context);
  }

  public void setFields(ASTBlock parent) {
    // The parent becomes the block's context, which links nested blocks into the lookup chain used
    // by push and pop.
    block.setFields(parent.fields, parent);
  }

  public void setContextOfSubblocks(ASTBlock parent) {
    // Sets only the context and leaves the field list untouched.
    block.context = parent;
  }

  // Code Generation
  public boolean compile(ASTBytecodeGenerator generator, ASTBlock context, boolean needs_value) {
    // In the precompilation pass only push_block is counted; the block body is compiled only in
    // the emitting pass, under a fresh signature.
    if (!generator.does_only_precompilation()) {
      block.compile(getSignature(), context.fileNameNumber);
    }

    generator.push_block(this, block.get_final_line_number());

    return compile_assignments(generator, context, needs_value);
  }

  public boolean compileInline(ASTBytecodeGenerator generator, ASTBlock context, boolean needs_value) {
    return block.compileAsInline(generator, context, needs_value);
  }

  // Interface ISerializableMethod
  public byte[] getBytecodes() { return block.getBytecodes(); }

  public int [] getLineNumbers() { return block.getLineNumbers(); }

  public String getSignature() {
    String signature = "$block method "+incBlockCount();
    // Each call takes a new number from the shared counter and adds one colon per argument after
    // the first, so the first block with three arguments gets "$block method 1::".
    for (int i = 1; i < block.arguments.size(); i++) signature += ":";
    return signature; 
  }

  public ISerializableLiteral[] getLiterals() { return block.getLiterals(); }

  public int getNumberOfLocals() { return block.getNumberOfLocals(); }

  public int getMaximumExpressionStackSize() { return block.getMaximumExpressionStackSize(); }

  /**
   * Shared by all instances and never reset, so the numbers keep rising across blocks.
   */
  private static int block_count = 0;
  private static int incBlockCount() {
    block_count++;
    return block_count;
  }

  public ISerializableMetaInfo[] getMetaInfo() {
    return block.getMetaInfo();
  }

  public boolean isInlinableBlock() {
    // Only a block that is not assigned to anything can be inlined.
    return assignments.size() == 0;
  }
}
