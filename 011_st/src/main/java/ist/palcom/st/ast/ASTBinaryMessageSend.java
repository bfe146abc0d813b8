/*
 * Represents a binary message send with a receiver held by the superclass and one argument,
 * storing the selector with the language prefix applied and reading it back with a trailing colon.
 * The argument is exposed as a one-element argument list and, together with the receiver, as a
 * two-element subexpression view.
 */
package ist.palcom.st.ast;

import ist.palcom.st.Main;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ASTBinaryMessageSend extends ASTMessageSend {

  private String selector;
  private ASTExpression argument;
  private SubexpressionList subexpressionList;

  public ASTBinaryMessageSend(ASTExpression receiver, String selector,
                              ASTExpression argument, int line_number) {
    super(receiver, line_number);
    this.selector = Main.applyLanguagePrefix(selector);
    this.argument = argument;
    subexpressionList = new SubexpressionList();
  }

  /**
   * Builds a fresh list on each call, so changing the returned list does not alter this node.
   */
  public List get_arguments() {
    List arguments = new ArrayList();
    arguments.add(argument);

    return arguments;
  }

  public String get_selector() {
    return selector + ":";
  }

  /**
   * Replaces the receiver and argument with their inlined forms, while this node itself stays in
   * place.
   */
  public ASTExpression inlineBlocks() {
    receiver = receiver.inlineBlocks();
    argument = argument.inlineBlocks();
    return this;
  }

  public List<ASTExpression> getSubExpressions() {
    return subexpressionList;
  }

  /**
   * A live view: its size is always 2, index 0 reads the receiver field and any other index reads
   * the argument, so replacements made by inlineBlocks show through.
   */
  private class SubexpressionList extends AbstractList<ASTExpression> {
    public int size() { return 2; }
    public ASTExpression get(int i) {
      if (i == 0) { return receiver; }
      else { return argument; }
    }
  }
}
