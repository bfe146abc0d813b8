package ist.palcom.resource.descriptor;

/**
 * Base of the discovery replies; the tag names the kind.
 */
public abstract class Reply extends PRDData implements Cloneable {
  public void flushCache() {
    super.flushCache();
  }
  public Object clone() throws CloneNotSupportedException {
    Reply node = (Reply)super.clone();
    return node;
  }
}
