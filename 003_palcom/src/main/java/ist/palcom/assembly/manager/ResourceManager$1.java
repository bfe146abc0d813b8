/*
 * A package-private class with no members or behaviour.
 */
package ist.palcom.assembly.manager;

class ResourceManager$1 {}
