package ist.palcom.resource.descriptor;

/**
 * A value given to a parameter of a command by an action of an event handler script.
 */
public abstract class Use extends PRDData implements Cloneable {
  protected boolean ci_visited = false;
  /**
   * The command info of the enclosing event handler clause, or null when the clause has none.
   */
  public CommandInfo ci() {
    if(ci_visited)
      throw new RuntimeException("Circular definition of attr: ci in class: ");
    ci_visited = true;
    CommandInfo ci_value = getParent().Define_CommandInfo_ci(this, null);
    ci_visited = false;
    return ci_value;
  }
}
