package ist.palcom.resource.descriptor;

/**
 * The value of a variable of the script's VariableList.
 */
public class VariableUse extends NamedUse implements Cloneable {
  public VariableUse() {
  }
  public VariableUse(String p0) {
    setName(p0);
  }
}
