package ist.palcom.resource.descriptor;

import ist.palcom.assemblies.SemanticError;

import java.util.ArrayList;

/**
 * The value of the named parameter of the command that started the event handler clause.
 */
public class ParamUse extends NamedUse implements Cloneable {
  public ParamUse() {
  }
  public ParamUse(String p0) {
    setName(p0);
  }
  /**
   * One TYPE_ERROR when the clause declares its command and that command has no parameter of
   * this name.
   */
  public ArrayList getErrorList() {
    ArrayList l = new ArrayList();
    CommandInfo ci = ci();
    if(ci != null && ci.lookupParam(getName()) == null)
      l.add(new SemanticError(SemanticError.TYPE_ERROR, "Unknown parameter " + getName() + " of command " + ci.getID(), this));
    return l;
  }
}
