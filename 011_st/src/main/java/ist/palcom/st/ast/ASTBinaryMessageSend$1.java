/*
 * Empty package-private class with no members.
 */
package ist.palcom.st.ast;

class ASTBinaryMessageSend$1 {
}
