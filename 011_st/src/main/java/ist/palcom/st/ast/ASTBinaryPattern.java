/*
 * Binary method pattern: it holds a language-prefixed selector, read back with a trailing colon,
 * and returns its single parameter as a one-element argument list.
 */
package ist.palcom.st.ast;

import ist.palcom.st.Main;

import java.util.ArrayList;
import java.util.List;

public class ASTBinaryPattern extends ASTPattern {
  private String selector;
  private ASTVariable parameter;

  public ASTBinaryPattern(String selector, ASTVariable parameter) {
    this.selector = Main.applyLanguagePrefix(selector);
    this.parameter = parameter;
  }

  public String get_selector() {
    return selector + ":";
  }

  public List<ASTVariable> get_arguments() {
    List arguments = new ArrayList();
    arguments.add(parameter);

    return arguments;
  }
}
