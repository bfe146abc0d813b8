package ist.palcom.resource.descriptor;

/**
 * A list of PRDSecondOrder entries in child slot 0; it is the list() of every entry below it.
 */
public abstract class PRDSecondOrderList extends PRDData implements Cloneable {
  public void flushCache() {
    super.flushCache();
  }
  public Object clone() throws CloneNotSupportedException {
    PRDSecondOrderList node = (PRDSecondOrderList)super.clone();
    return node;
  }
  public abstract List getPRDSecondOrderList();
  public PRDSecondOrderList Define_PRDSecondOrderList_list(ASTNode caller, ASTNode child) {
    return this;
  }
}
