package ist.palcom.resource.descriptor;

/**
 * The id of a device as the message layer uses it; two ids are equal when their texts are.
 */
public class DeviceID {
  private final String id;
  public DeviceID(String id) {
    this.id = id;
  }
  public String toString() {
    return id;
  }
  public boolean equals(Object o) {
    return o instanceof DeviceID && URN.safeEqual(((DeviceID)o).id, id);
  }
  public int hashCode() {
    return id == null ? 0 : id.hashCode();
  }
}
