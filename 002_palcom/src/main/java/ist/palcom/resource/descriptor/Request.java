package ist.palcom.resource.descriptor;

/**
 * Base of the discovery requests; the tag names the kind.
 */
public abstract class Request extends PRDData implements Cloneable {
  public void flushCache() {
    super.flushCache();
  }
  public Object clone() throws CloneNotSupportedException {
    Request node = (Request)super.clone();
    return node;
  }
}
