/*
 * Holds the body of a method or of a nested block: its locals, arguments and expressions, with
 * context pointing to the enclosing block, or null for a method. Front-end passes run over it
 * before code generation. setFields links the field list and the context chain through nested
 * blocks, liftLocals moves locals outward, disambiguateVariables renames shadowing names, and
 * inlineBlocks replaces expressions. compile then runs the expressions twice, once to size the
 * code and once to emit it. The results feed the getters and getMetaInfo, which encodes variable
 * names and a line-to-bytecode map.
 */
package ist.palcom.st.ast;

import ist.palcom.bytecode.ISerializableLiteral;
import ist.palcom.bytecode.ISerializableMetaInfo;
import ist.palcom.bytecode.MetaInfoItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ASTBlock extends ASTNode {

  /**
   * The position of a local is the slot index passed to push_local and pop_local, and
   * getNumberOfLocals reports the list's size.
   */
  public List<ASTVariable> locals = new ArrayList<ASTVariable>();
  public List<ASTExpression> expressions = new ArrayList<ASTExpression>();
  /**
   * The position of an argument is its slot index. getMetaInfo names only indices from 1 on, and
   * the block signature adds one colon per argument after the first.
   */
  public List<ASTVariable> arguments = new ArrayList<ASTVariable>();

  /**
   * Enclosing block. When it is null, compile treats this block as a method, and lookups that miss
   * here continue in the enclosing block.
   */
  public ASTBlock context;
  /**
   * Field symbols, consulted only in the outermost block of a context chain. setFields must have
   * set this list before push or pop reaches that block.
   */
  public List fields;
  public int fileNameNumber;

  public void set_line_number(int n) {
    line_number = n;
  }

  public void set_final_line_number(int n) {
    final_line_number = n;
  }

  public void set_initial_line_number(int n) {
    initial_line_number = n;
  }

  public int get_final_line_number() {
    return final_line_number;
  }

  public int get_initial_line_number() {
    return initial_line_number;
  }

  public void add_local(ASTVariable aLocal) {
    locals.add(aLocal);
  }

  public void add_expression(ASTExpression anExpression) {
    expressions.add(anExpression);
  }

  public void set_arguments(List<ASTVariable> arguments) {
    this.arguments = arguments;
  }

  /**
   * Returns true if this block or any block reached through context has the variable as a local or
   * argument. Matching uses the lists' indexOf, so ASTVariable equality decides.
   */
  public boolean hasVariableNamed(ASTVariable variable) {
    if(nonrecursiveHasVariableNamed(variable)) return true;
    if (context == null) return false;
    return context.hasVariableNamed(variable);
  }

  public boolean nonrecursiveHasVariableNamed(ASTVariable variable) {
    if (locals.indexOf(variable) != -1) return true;
    if (arguments.indexOf(variable) != -1) return true;
    return false;
  }

  /**
   * Moves every local into the enclosing block's locals and leaves this block with none, so
   * context must be set whenever locals is non-empty.
   */
  public void liftLocals(boolean local_s_are_new_context) {
    List lifted_name_uses = new ArrayList();

    // generate nil assignments for each
    if (local_s_are_new_context && locals.size() != 0) {
      // When the flag is set, a nil-reading expression is put first and given lifted_name_uses as
      // its assignments. The loop below then adds one use per lifted local, so locals a and b give
      // uses of a and b.
      ASTExpression expression = new ASTVariableExpression(
        new ASTVariableUse(ASTVariable.create("nil"), initial_line_number));
      expression.set_assignments(lifted_name_uses);
      expressions.add(0, expression);
    }

    for (Iterator it = locals.iterator(); it.hasNext();) {
      ASTVariable var = (ASTVariable) it.next();
      context.add_local(var);
      lifted_name_uses.add(new ASTVariableUse(var, initial_line_number));
    }
    locals.clear();
  }

  /**
   * Ensure that variables are uniquely named (at the block level)
   */
  public void disambiguateVariables() {
    // Disambiguate only blocks with contexts.  Methods have no context,
    // and so will be correct by definition.
    if (context == null) return;

    disambiguateVariables(locals);
    disambiguateVariables(arguments);
  }

  /**
   * Renames each variable that an enclosing block also declares, except the ":block self" entry,
   * and puts the new variable at the same index in the list.
   */
  private void disambiguateVariables(List<ASTVariable> variables) {
    for (int i = 0, len = variables.size(); i < len; i++) {
      ASTVariable orig_var = (variables.get(i));
      if(orig_var.get_name().equals(":block self")) continue;
      if(!context.hasVariableNamed(orig_var)) continue;

      // Picks the suffix by counting up. If no block in the chain has "x.local0", x becomes
      // "x.local0". If one does and one expression here mentions it, n rises by 1 for that
      // expression and by 1 more, giving "x.local2".
      int n = 0;
      ASTVariable new_var = ASTVariable.create(orig_var.get_name()+".local"+n);
      while(hasVariableNamed(new_var)) {
        for(Iterator j = expressions.iterator(); j.hasNext(); ) {
          ASTExpression expression = (ASTExpression) j.next();
          if(expression.subexpressionsHaveVariableNamed(new_var)) {
            n=n+1;
          }
        }
        n=n+1;
        new_var = ASTVariable.create(orig_var.get_name()+".local"+n);
      }

      renameVariable(orig_var, new_var);
      variables.set(i, new_var);
    }
  }

  public void disambiguateVariable(ASTVariable var) {
  }

  /**
   * Replaces the variable in the argument list when present and renames it inside every
   * expression; disambiguateVariables replaces the list entry itself.
   */
  public void renameVariable(ASTVariable from, ASTVariable to) {
    int index = locals.indexOf(from);
    int arg_index = arguments.indexOf(from);

    if (arg_index != -1) arguments.set(arg_index, to);
    for (Iterator i = expressions.iterator(); i.hasNext();) {
      ASTExpression expression = (ASTExpression) i.next();
      expression.renameVariable(from, to);
    }
  }

  /**
   * Lookup order is local, then argument, then the enclosing block with context_level one higher
   * per hop. At the outermost block the name resolves to a field if listed, otherwise to a global.
   * For example, a local at index 1 of the block two hops out emits push_local(1, 2, line).
   */
  public void push(ASTBytecodeGenerator generator, ASTVariable var, int context_level, int linenumber) {
    int index = locals.indexOf(var);
    int arg_index = arguments.indexOf(var);

    if (index != -1) {
      generator.push_local(index, context_level, linenumber);
    } else if (arg_index != -1) {
      generator.push_argument(arg_index, context_level, linenumber);
    } else if (context != null) {
      context.push(generator, var, context_level + 1, linenumber);
    } else {
      if (fields.indexOf(var.as_symbol()) != -1) {
        generator.push_field(var.as_symbol(), linenumber);
      } else {
        generator.push_global(var.as_symbol(), linenumber);
      }
    }
  }

  /**
   * Uses the same lookup order as push. At the outermost block only fields can be stored, and any
   * other name prints a message and emits no bytecode.
   */
  public void pop(ASTBytecodeGenerator generator, ASTVariableUse var, int context_level) {
    int index = locals.indexOf(var);
    int arg_index = arguments.indexOf(var);

    if (index != -1) {
      generator.pop_local(index, context_level, var.line_number);
    } else if (arg_index != -1) {
      generator.pop_argument(arg_index, context_level, var.line_number);
    } else if (context != null) {
      context.pop(generator, var, context_level + 1);
    } else {
      if (fields.indexOf(var.as_symbol()) != -1) {
        generator.pop_field(var.as_symbol());
      } else {
        System.out.println("Cannot store into global variable: " + var.get_name());
      }
    }
  }

  /**
   * Sets this block's field list and context, then passes itself to each expression. A nested
   * block expression hands on this block's fields and makes this block its context, so the whole
   * tree shares one field list.
   */
  public void setFields(List fields, ASTBlock context) {
    this.fields = fields;
    this.context = context;

    for (Iterator i = expressions.iterator(); i.hasNext();) {
      ASTExpression expression = (ASTExpression) i.next();
      expression.setFields(this);
    }
  }

  /**
   * Generates code in two passes over the same expressions: the first generator only counts
   * bytecodes and records labels, and the second receives this block and those labels. Method or
   * block form is chosen by whether context is null.
   */
  public void compile(String method_signature, int fileNameNumber) {
    this.fileNameNumber = fileNameNumber;

    // First pass only determines the number of bytecodes and the labels.
    ASTBytecodeGenerator size_generator = new ASTBytecodeGenerator(fileNameNumber);
    if (context == null) {
      compileAsMethod(size_generator, this);
    } else {
      compileAsBlock(size_generator, this);
    }

    // Both arrays are sized by the first pass. Line entries start at -1, so any index that
    // setBytecode never writes keeps that mark.
    bytecodes = new byte[size_generator.get_number_of_bytecodes()];
    line_numbers = new int[size_generator.get_number_of_bytecodes()];
    for( int i = 0; i < line_numbers.length; i++ ) {
      line_numbers[i] = -1;
    }

    ASTMethodGenerator generator = new ASTMethodGenerator(this, size_generator.labels());

    if (context == null) {
      compileAsMethod(generator, this);
    } else {
      compileAsBlock(generator, this);
    }

    constants = generator.get_constants();
    maximum_expression_stack_size = generator.get_maximum_stack_pointer();
  }

  /**
   * An empty block returns nil. Otherwise the last expression's value is returned with
   * return_local, unless it is an exit expression, which is compiled without a following return.
   */
  public void compileAsBlock(ASTBytecodeGenerator generator, ASTBlock block) {

    if (expressions.size() == 0) {
      generator.push_global(ASTSymbol.create("nil"), line_number);
      generator.return_local(final_line_number);
    } else {
      for (int i = 0; i < expressions.size(); i++) {
        ASTExpression expression = expressions.get(i);
        // Non-final expressions are compiled with true. A false result means a value remains, and
        // it is popped with line -3, which getMetaInfo reads as the line of the preceding
        // bytecode.
        if (i != expressions.size() - 1) {
          // non-terminal expression
          if (!expression.compile(generator, block, true)) generator.pop(-3);
        } else {
          // terminal expression
          if (!(expression instanceof ASTExitExpression)) {
            // Compiled with false so that its value stays on the stack for return_local.
            expression.compile(generator, block, false);
            generator.return_local(final_line_number);
          } else {
            expression.compile(generator, block, false);
          }
        }
      }
    }
  }

  /**
   * Works like compileAsBlock, but the method's result is self. An empty method returns self, and
   * after a final non-exit expression any leftover value is popped before self is pushed and
   * returned.
   */
  public void compileAsMethod(ASTBytecodeGenerator generator, ASTBlock block) {
    if (expressions.size() == 0) {
      push(generator, ASTVariable.create("self"), 0, line_number);
      generator.return_local(final_line_number);
    } else {
      for (int i = 0; i < expressions.size(); i++) {
        ASTExpression expression = expressions.get(i);
        if (i != expressions.size() - 1) {
          // non-terminal expression
          if (!expression.compile(generator, block, true)) generator.pop(-3);
        } else {
          // terminal expression
          if (!(expression instanceof ASTExitExpression)) {
            final boolean nothing_left = expression.compile(generator, block, true);
            if (!nothing_left) {
              // Discard the value left by the last expression.
              generator.pop(final_line_number);
            }
            push(generator, ASTVariable.create("self"), 0, final_line_number);
            generator.return_local(final_line_number);
          } else {
            expression.compile(generator, block, false);
          }
        }
      }
    }
  }

  /**
   * Compile the expressions inline into the containing block.  All but the
   * last statement are compiled as expression statements.  Returns true when
   * no value is left on the stack.
   */
  public boolean compileAsInline(ASTBytecodeGenerator generator, ASTBlock containing_block, boolean needsValue) {

    // Each direct subblock is given containing_block as its context, so variable lookups from
    // those subblocks go through the containing block instead of this one.
    for (Iterator i = expressions.iterator(); i.hasNext();) {
      ASTExpression expression = (ASTExpression) i.next();
      expression.setContextOfSubblocks(containing_block);
    }

    // With false, an empty body pushes nil and returns false, since a value was left; with true,
    // nothing is emitted.
    if (expressions.size() == 0) {
      if (!needsValue) {
        generator.push_global(ASTSymbol.create("nil"), line_number);
        return false;
      } else {
        return true;
      }
    }

    for (int i = 0; i < expressions.size(); i++) {
      ASTExpression expression = expressions.get(i);
      if (i != expressions.size() - 1) {
        // non-terminal expression
        if (!expression.compile(generator, containing_block, true)) generator.pop(-3);
      } else {
        // terminal expression
        if (!(expression instanceof ASTExitExpression)) {
          // The result is the final expression's own report of whether it left a value. An exit
          // expression leaves none, so true is returned after it.
          return expression.compile(generator, containing_block, needsValue);
        } else {
          expression.compile(generator, containing_block, false);
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Replaces each expression with its inlined form.
   */
  public void inlineBlocks() {
    // Builds a new list because each inlineBlocks call may return a different expression to stand
    // in place of the old one.
    List new_expressions = new ArrayList();
    for (Iterator i = expressions.iterator(); i.hasNext();) {
      ASTExpression expression = (ASTExpression) i.next();
      ASTExpression new_expression = expression.inlineBlocks();
      new_expressions.add(new_expression);
    }

    expressions = new_expressions;
  }

  /**
   * These hold the results of compile. The deepest stack use and the literal constants come from
   * the second generator, and setBytecode writes into bytecodes and line_numbers.
   */
  private int maximum_expression_stack_size;
  private List<ISerializableLiteral> constants;
  private byte[] bytecodes;
  private int[] line_numbers;
  /**
   * Each stays at -1 until set through its setter.
   */
  private int initial_line_number = -1;
  private int line_number = -1;
  private int final_line_number = -1;

  /**
   * Orders by line number, then by bytecode index, so sorting groups each line's bytecodes in
   * ascending order.
   */
  public static class LineNumberBytecodeIndexPair implements Comparable {
    public int line_number;
    public int bytecode_index;
    public LineNumberBytecodeIndexPair(final int line_number, final int bytecode_index) {
      this.line_number = line_number;
      this.bytecode_index = bytecode_index;
    }
    public int compareTo(final Object o) {
      final LineNumberBytecodeIndexPair that = (LineNumberBytecodeIndexPair) o;
      if( this.line_number == that.line_number ) {
        return this.bytecode_index - that.bytecode_index;
      } else {
        return this.line_number - that.line_number;
      }
    }
  }

  /**
   * Precondition: compile has allocated the arrays, and bytecode_number is below their length.
   */
  public void setBytecode(int bytecode_number, byte b, int l) {
    bytecodes[bytecode_number] = b;
    line_numbers[bytecode_number] = l;
  }

  public byte[] getBytecodes() {  return bytecodes; }

  public int[] getLineNumbers() {  return line_numbers; }

  public ISerializableLiteral[] getLiterals() {
    return constants.toArray(new ISerializableLiteral[constants.size()]);
  }

  public int getMaximumExpressionStackSize() { return maximum_expression_stack_size; }

  public int getNumberOfLocals() {return locals.size(); }

  /**
   * Returns metadata for the compiled block: "var.aN" names for arguments from index 1 on,
   * "var.lN" names for locals from 0 on, and, when there is code, an "ln" entry mapping source
   * lines to bytecode index ranges.
   */
  public ISerializableMetaInfo[] getMetaInfo() {
    final ArrayList meta_info = new ArrayList();
    final LineNumberBytecodeIndexPair[] pairs= new LineNumberBytecodeIndexPair[line_numbers.length];

    for(int i=1, len=arguments.size(); i < len; i++) {
      ASTVariable var = arguments.get(i);
      meta_info.add(new MetaInfoItem("var.a"+i, var.get_name()));
    }

    for(int i=0, len=locals.size(); i < len; i++) {
      ASTVariable var = locals.get(i);
      meta_info.add(new MetaInfoItem("var.l"+i, var.get_name()));
    }

    // Assign "pop"s the same linenumbers as the expression preceding it.
    int last_line_number = -1;
    // Replaces each -3 with the last line seen before it; a -3 at index 0 becomes -1.
    for( int i = 0; i < line_numbers.length; i++ ) {
      int l = line_numbers[i];
      if( l == -3 ) {
        l = last_line_number;
      } else {
        last_line_number = l;
      }
      pairs[i] = new LineNumberBytecodeIndexPair(l, i);
    }

    Arrays.sort(pairs);

  // The map is skipped when there are no bytecodes, or when the highest line after sorting is 0.
  if(pairs.length != 0 && pairs[pairs.length - 1].line_number != 0) {
    int last_in_range = -2;
    int primary_last_line = -2;
    int ranges_last_line = -100;
    int range_start = -2;
    String ranges = "";
    String multibyte = "";
    // Writes one entry per line, joined by ";". Each entry is "line=start-end", with ",start-end"
    // added after each gap, and the "line=" part is left out when the line is one more than the
    // last one written. For example, lines [5,5,6,6,5] sort to (5,0),(5,1),(5,4),(6,2),(6,3) and
    // give "5=0-1,4-4;2-3".
    for(int i=0; i < pairs.length; i++) {
      LineNumberBytecodeIndexPair pair = pairs[i];

      if (pair.line_number != primary_last_line) { // new line number
        if (primary_last_line == -2) { // first time
          primary_last_line = pair.line_number;
          range_start = pair.bytecode_index;
          multibyte = "" + pair.bytecode_index + "-";
        } else {
          // Write out previous line info.
          multibyte = multibyte + last_in_range;
          if (!ranges.equals("")) ranges = ranges + ";";
          if (primary_last_line == ranges_last_line + 1) ranges = ranges + multibyte;
          else ranges = ranges + primary_last_line + "=" + multibyte;
          ranges_last_line = primary_last_line;


          primary_last_line = pair.line_number;
          range_start = pair.bytecode_index;
          // When a new line's first bytecode directly follows the previous line's last one, the
          // start is left out, so lines [5,6] give "5=0-0;1".
          if(pair.bytecode_index != (last_in_range + 1)) {
            multibyte = "" + pair.bytecode_index + "-"; // a new range started.
          } else { multibyte = ""; }
        }

      } else {

        // Seen before, but contiguous?
        if(pair.bytecode_index != (last_in_range + 1)) {
          // No, not contiguous.  We need to tabulate...
          multibyte += last_in_range + "," + pair.bytecode_index + "-";
        }
      }
      last_in_range = pair.bytecode_index;
    }

    if(pairs.length != 0) {
      multibyte = multibyte + last_in_range;
      if (!ranges.equals("")) ranges = ranges + ";";
      if (primary_last_line == ranges_last_line + 1) ranges = ranges + multibyte;
      else ranges = ranges + primary_last_line + "=" + multibyte;
    }
    // The entry is prefixed with the file name number recorded by compile, so file 3 gives
    // "3:5=0-1,4-4;2-3".
    meta_info.add(new MetaInfoItem("ln", "" + fileNameNumber + ":" + ranges));
  }

    return (ISerializableMetaInfo[]) meta_info.toArray(new ISerializableMetaInfo[0]);
  }

}
