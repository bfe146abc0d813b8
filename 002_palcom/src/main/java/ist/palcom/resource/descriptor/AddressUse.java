package ist.palcom.resource.descriptor;

/**
 * The parameter or variable whose value is the address an invoke is sent to.
 */
public class AddressUse extends NamedUse implements Cloneable {
  public AddressUse() {
  }
  public AddressUse(String p0) {
    setName(p0);
  }
}
