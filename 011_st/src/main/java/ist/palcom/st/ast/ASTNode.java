/*
 * Empty root type that patterns and variables extend; it adds no members.
 */
package ist.palcom.st.ast;

abstract class ASTNode {
}
