/*
 * Ties a command parameter's description, its ParamInfo, to a value held as raw bytes. When values
 * are packed, setDataRefsAndAddDataToList records in the ParamInfo where the bytes were put in a
 * shared list. setDataAccordingToDataRefs later reads them back from an array by that index, so
 * both must see the parameters in the same order.
 */
package ist.palcom.resource.descriptor;

import java.util.ArrayList;

/**
 * A parameter of a command: slot 0 holds its ParamInfo, the token Data its current value.
 */
public class Param extends ControlItem implements Cloneable {
  public void flushCache() {
    super.flushCache();
  }
  public Object clone() throws CloneNotSupportedException {
    Param node = (Param)super.clone();
    return node;
  }
  public ASTNode copy() {
    try {
      Param node = (Param)clone();
      if(children != null) node.children = children.clone();
      return node;
    } catch (CloneNotSupportedException e) {
    }
    System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
    return null;
  }
  public ASTNode fullCopy() {
    Param res = (Param)copy();
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
  public Param(String id, String type) {
    this(new ParamInfo(id, type));
  }
  public Param(String id, String type, byte[] data) {
    this(new ParamInfo(id, type));
    setData(data);
  }
  public Param(ParamInfo p0) {
    setChild(p0, 0);
  }
  /** A leaf in trees that show it (its info is not shown). */
  public Object[] getChildArray() {
    return null;
  }
  public String getType() {
    return getInfo().getType();
  }
  public int getDataRef() {
    return getInfo().getDataRef();
  }
  public void setDataRefsAndAddDataToList(ArrayList dataList) {
    // With no value the ref is -1 and nothing is added. Otherwise the ref is the next index: for
    // example, a list holding 2 entries gives ref 2, and the bytes go to index 2.
    if(getData() == null) {
      getInfo().setDataRef(-1);
    } else {
      getInfo().setDataRef(dataList.size());
      dataList.add(getData());
    }
  }
  public void setDataAccordingToDataRefs(byte[][] data) {
    int ref = getDataRef();
    // A ref of -1, or one at or past the array's end, gives null instead of an exception.
    setData(ref >= 0 && ref < data.length ? data[ref] : null);
  }
  protected int numChildren() {
    return 1;
  }
  public void setInfo(ParamInfo node) {
    setChild(node, 0);
  }
  public ParamInfo getInfo() {
    return (ParamInfo)getChild(0);
  }
  public ParamInfo getInfoNoTransform() {
    return (ParamInfo)getChildNoTransform(0);
  }
  private byte[] tokenbyte_Data;
  public void setData(byte[] value) {
    tokenbyte_Data = value;
  }
  public byte[] getData() {
    return tokenbyte_Data;
  }
  /** The label in the browser: the ID, with the value last set when it is text. */
  public String getBrowserLabel() {
    // String.valueOf keeps a null type from failing the check. The bytes are decoded with the
    // platform's default charset.
    return getData() == null || !String.valueOf(getType()).startsWith("text") ? getID() : getID() + " = " + new String(getData());
  }
}
