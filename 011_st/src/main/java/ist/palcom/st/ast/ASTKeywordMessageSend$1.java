/*
 * Declares an empty package-private class with no fields or methods.
 */
package ist.palcom.st.ast;

class ASTKeywordMessageSend$1 {

}
