/*
 * An empty public class with no fields or methods.
 */
package ist.palcom.services;

public class AssemblyDisplayAccompliceService{
}
